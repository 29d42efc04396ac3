/*
 * Quartz job that, on each firing, takes the repository from the trigger that fired it and runs
 * the plugin's single shared recent-events change handler against that repository.
 */
package com.ibm.rdm.common.jrs.changehandler.recentevents;

import com.ibm.rdm.common.jrs.changenotifier.JRSCronTrigger;
import com.ibm.rdm.repository.client.Repository;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This is called periodically by the quartz timer to run RecentEventsChangeHandler
 *
 */
public class RecentEventListener implements Job {
	
    /* (non-Javadoc)
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {        
        // The cast throws ClassCastException if this job is scheduled with any other trigger type.
        JRSCronTrigger trigger = (JRSCronTrigger)context.getTrigger();
        Repository repository = trigger.getRepository();
        // getDefault is null before the bundle starts and after it stops, so a firing then ends in
        // a NullPointerException.
        RecentEventsHandlerPlugin.getDefault().recentEventChangeHandler.run(repository);
    }

}
