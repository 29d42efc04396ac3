/*
 * Quartz job that, on each firing, fetches the repository's change events for a window ending at
 * the fire time and adds them to the plugin's event queue for the push thread. Fetch failures are
 * logged, not rethrown.
 */
package com.ibm.rdm.common.jrs.changehandler.reqpro;

import com.ibm.rdm.common.jrs.changenotifier.ChangeEventException;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventParser;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.common.jrs.changenotifier.JRSCronTrigger;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.repository.client.Repository;

import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ManagedRequirementListener implements Job {

    public void execute(JobExecutionContext context) throws JobExecutionException {

        // The cast fails if this job is scheduled with any trigger other than a JRSCronTrigger,
        // which is what supplies the repository.
        JRSCronTrigger jrsCronTrigger = (JRSCronTrigger)context.getTrigger();
        Repository repo = jrsCronTrigger.getRepository();
        
        Date fireTime = context.getFireTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(fireTime);
        // The window starts push_interval seconds before the fire time: with a fire time T and an
        // interval of 30, events since T-30s are fetched.
        cal.add(Calendar.SECOND, -1 * ReqProEventsPlugin.push_interval);
        
        try {
            ChangeEventParser.Results crResults = ChangeEventUtil.getInstance().getChangeEventsSinceDate(repo, cal.getTime());
            ReqProEventsPlugin.getDefault().addToQueue(crResults);
        } catch (ChangeEventException e) {
            RDMPlatform.log(ReqProEventsPlugin.getPluginId(), e);
        }
    }
    
}
