package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changenotifier.JRSCronTrigger;
import com.ibm.rdm.repository.client.Repository;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This class is used to trigger regeneraing the resource cache
 */
public class ResourceCacheListener implements Job {

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		
		// The trigger must be a JRSCronTrigger, or the cast throws ClassCastException.
		// shouldRefresh is passed through unchanged, so the handler decides whether to refresh.
		Repository repository = ((JRSCronTrigger)context.getTrigger()).getRepository();

		//delegate to a helper that will run events as we want them to
		ChangeHandlerPlugin.getDefault().extendedResourceChangeHandler.run(repository, ((JRSCronTrigger)context.getTrigger()).shouldRefresh());
	}

}
