package com.ibm.rdm.common.jrs.changenotifier;

import java.net.URL;
import java.nio.file.Path;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.spi.TriggerFiredBundle;

import com.ibm.rdm.app.server.host.RRCServerHost;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.impl.Factory;
import com.ibm.rdm.repository.client.impl.StandInRepositoryTool;
import com.ibm.rdm.repository.client.utils.RepositoryList;

/** Test helper: a fresh stand-in repository in a folder, the program's bundles started, a logged-in repository. */
public class JrsFixture {
	public static final String URL = "http://localhost:9443/jazz/";
	private static boolean hostStarted;

	/** A repository folder with rrcadmin (administrator, in no team) and alice (author, in team Alpha). */
	public static Repository open(Path dir, String... contributions) throws Exception {
		System.setProperty("jrs.standin.dir", dir.toString());
		seed("user", "rrcadmin", "rrcadmin", "ADMINISTRATOR");
		seed("user", "alice", "pw", "AUTHOR");
		seed("member", "Alpha", "alice", "AUTHOR");
		if (!hostStarted || contributions.length > 0) RRCServerHost.startHost(contributions);
		hostStarted = true;
		RepositoryList.getInstance().removeRepository(URL);
		Repository repository = Factory.createRepository(URL, "rrcadmin", new URL(URL));
		repository.setPassword("rrcadmin");
		RepositoryList.getInstance().addRepository(repository);
		return repository;
	}

	/** A command of the stand-in repository tool, written as alice. */
	public static void seed(String... args) {
		System.setProperty("standin.user", "alice");
		StandInRepositoryTool.main(args);
	}

	/** The context Quartz hands a job fired by a JRSCronTrigger at the given time. */
	public static JobExecutionContext fire(Job job, Repository repository, boolean refresh, Date fireTime) {
		JRSCronTrigger trigger = new JRSCronTrigger("t", "g", repository, refresh);
		JobDetail detail = new JobDetail("j", "g", job.getClass());
		return new JobExecutionContext(null, new TriggerFiredBundle(detail, trigger, null, false, fireTime, fireTime, null, null), job);
	}
}
