/*
 * Checks how getCronExpression turns an interval in seconds into a Quartz cron expression, with
 * the notifier stopped in finally.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class JRSChangeNotifierTest {

	@Test
	void intervalsBecomeSecondOrWholeMinuteSteps() throws Exception {
		JRSChangeNotifier notifier = new JRSChangeNotifier();
		try {
			assertEquals("0/5 * * * * ?", notifier.getCronExpression(5).getCronExpression());
			assertEquals("0/30 * * * * ?", notifier.getCronExpression(30).getCronExpression());
			assertEquals("0 0/5 * * * ?", notifier.getCronExpression(300).getCronExpression());
			// 150 s is 2.5 minutes and gives a step of 2 minutes; 300 s gives 5, while 5 and 30
			// stay steps in seconds.
			assertEquals("0 0/2 * * * ?", notifier.getCronExpression(150).getCronExpression());
			assertNull(notifier.getCronExpression(-1));
		} finally {
			notifier.stop();
		}
	}
}
