// Stand-in for the ReqPro integration layer (outside product): its messages.
package com.ibm.rdm.integration.common;

public class Messages {
	public static String Operation_failed = "The ReqPro operation failed with HTTP status ";
}
