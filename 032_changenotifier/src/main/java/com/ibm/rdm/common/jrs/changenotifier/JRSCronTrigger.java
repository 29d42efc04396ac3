/*
 * Quartz cron trigger that carries the repository to poll and a refresh flag, so each scheduled
 * job run can read both from its own trigger.
 */
package com.ibm.rdm.common.jrs.changenotifier;

import com.ibm.rdm.repository.client.Repository;

import org.quartz.CronTrigger;

public class JRSCronTrigger extends CronTrigger{
	private static final long serialVersionUID = 1L;

	/* The repository to retrieve change events from */
	protected Repository repository;
	/**
	 * Set only by the constructor and read through shouldRefresh.
	 */
	protected boolean refresh;
	
	public JRSCronTrigger(String name, String group, Repository repository, boolean refresh) {
		super(name, group);
		this.repository = repository;
		this.refresh = refresh;
	}
	
	public Repository getRepository(){
		return repository;
	}
	
	public boolean shouldRefresh()
	{
	  return refresh;
	}
}
