package com.ibm.rdm.common.jrs.changenotifier;

import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.repository.client.Repository;

import org.quartz.CronExpression;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class JRSChangeNotifier {
	Scheduler scheduler;
	
	/**
	 * If the scheduler cannot be created, the failure is only logged and scheduler stays null, so
	 * start, stop and addTask then throw NullPointerException.
	 */
	public JRSChangeNotifier(){
		try {
			this.initialize();
		} catch (SchedulerException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		}
	}
	
	/**
	 * Adds a scheduled task to the task list and initializes it
	 * 
	 * @param seconds interval between the job checking for change
	 * @param jobClass changes notification implementor
	 * @param refresh whether the job should refresh
	 * 
	 * @throws SchedulerException
	 */
	public void addTask(Repository repository, int seconds,  Class jobClass, boolean refresh) throws SchedulerException{
		// Job and trigger names come from the job class's simple name and the repository instance,
		// so the same class can be scheduled for different repositories.
		String suffix = jobClass.getSimpleName() + " " + System.identityHashCode(repository);
		JobDetail jobDetail = new JobDetail("jobDetail " + suffix,
				"jobDetailGroup " + suffix,
				jobClass);
	    
		/* Override CronTrigger with repository */
		JRSCronTrigger cronTrigger = new JRSCronTrigger("cronTrigger " + suffix , "triggerGroup " + suffix, repository, refresh) ;

		CronExpression cexp = getCronExpression(seconds);
	    
		// A null expression means this method sets no expression on the trigger before scheduling.
		if (cexp != null) cronTrigger.setCronExpression(cexp);
		    
		scheduler.scheduleJob(jobDetail, cronTrigger);
	}
	
	/**
	 * Returns a cron expression based on seconds. For the time being this only recognizes cron expression that work
	 * within the minute clock or that are greater than 60.
	 * 
	 * @param seconds
	 * @return CronExpression 
	 */
	protected CronExpression getCronExpression(int seconds){
		try {
			// 0 to 59 seconds become a step in the seconds field, e.g. 15 gives "0/15 * * * * ?".
			// Negative values return null.
			if (seconds < 60 && seconds > -1){
				/* fire every given number of seconds */
				return new CronExpression("0/" + seconds + " * * * * ?");
			}
			else if (seconds > 59){
				// Only whole minutes are kept, e.g. 150 seconds gives 2, so the job fires every
				// two minutes.
				int minutes = seconds / 60;
				/* fire every given number of whole minutes */
				return new CronExpression("0 0/" + minutes + " * * * ?");	
			}
			else
				return null;
		} catch (Exception e) {
			// Any failure to build the expression yields null rather than an exception.
			return null;
		}
	}
	
	protected void initialize() throws SchedulerException{
		SchedulerFactory schedulerFactory = new StdSchedulerFactory();
		
		scheduler = schedulerFactory.getScheduler();
	}
	
	public void start() throws SchedulerException {
		this.scheduler.start();
	}
	public void stop() throws SchedulerException {
		// false: shut down without waiting for running jobs to finish.
		this.scheduler.shutdown(false);
	}
}
