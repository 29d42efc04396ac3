/*
 * Quartz job that pulls requirement changes for the repository carried by its trigger, using the
 * plugin's single shared handler.
 */
package com.ibm.rdm.common.jrs.changehandler.reqpro;

import com.ibm.rdm.common.jrs.changenotifier.JRSCronTrigger;
import com.ibm.rdm.repository.client.Repository;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReqProRetrieveRequirementJob implements Job {

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		// The cast fails with a ClassCastException unless the job is scheduled by a
		// JRSCronTrigger.
		Repository repository = ((JRSCronTrigger)context.getTrigger()).getRepository();
		// If an earlier pull still holds the handler's semaphore, run returns at once without
		// pulling.
		ReqProEventsPlugin.getDefault().reqProRetrieveRequirementHandler.run(repository);
	}

}
