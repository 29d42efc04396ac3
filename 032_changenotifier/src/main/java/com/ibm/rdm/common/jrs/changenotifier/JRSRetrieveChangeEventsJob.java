package com.ibm.rdm.common.jrs.changenotifier;

import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.query.JRSResultsParser;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Retrieves change events that have occurred in the last time increment.
 */
public class JRSRetrieveChangeEventsJob implements Job {
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// The cast holds only when the job is scheduled with a JRSCronTrigger, as addTask does.
		// Any other trigger throws ClassCastException.
		JRSCronTrigger jrsCronTrigger = (JRSCronTrigger) context.getTrigger();
		Repository repository = jrsCronTrigger.repository;
		Date fireTime = context.getFireTime();//age of repository change events to grab
		/* query for change events modified since the previous fire time */
		Date previousFireTime = context.getPreviousFireTime();
		Calendar startTime = Calendar.getInstance();
		startTime.setTime(previousFireTime != null ? previousFireTime : fireTime);
		// The window starts at the previous fire time; on the first fire it is one minute before
		// the fire time, e.g. a 10:05:00 fire asks for changes since 10:04:00.
		if (previousFireTime == null) {
			startTime.add(Calendar.MINUTE, -1);
		}
		// The US locale keeps the digits and the zone offset, such as +0000, in ASCII inside the
		// query; the offset's sign is escaped (%2B), or the query would read it as a space.
		String dateString = DateFormatUtil.format(DATE_FORMAT, startTime.getTime(), Locale.US).replace("+", "%2B");
		
		// %23 is an encoded '#', so each property URI stays whole as a query key.
		final String baseURLString = repository.getRootProjectUrl().toString() + "/query?http://www.w3.org/1999/02/22-rdf-syntax-ns%23about=/jazz/projects/rdm/change-events/*&http://jazz.net/xmlns/properties/v0.6%23resource-modified-since=" + dateString;	
		System.out.println("Change event url: " + baseURLString);
		try {			
			URL changeEventRequestURL = new URL(baseURLString);
			
			Token[] tokens = new Token[1];
			InputStream is = RepositoryClient.INSTANCE.read(changeEventRequestURL, tokens);
			Node results = JRSResultsParser.read(is);
					
			ChangeEventParser.Results myresults = new ChangeEventParser.Results();
			myresults.repositoryURL = repository.getUrl();
			ChangeEventParser.parseFeed(results, myresults);
			
			ArrayList<ChangeEventEntry> entries = new ArrayList<ChangeEventEntry>();
			Iterator<ChangeEventEntry> it = myresults.entries.iterator();
			while (it.hasNext()){
				ChangeEventEntry entry = it.next();
				URL changeEventLink = entry.getChangeEventURL();
				
				is = RepositoryClient.INSTANCE.read(changeEventLink, tokens, true);
				results = JRSResultsParser.read(is);
				// A fresh Results object per entry keeps earlier entries' data out of this parse.
				myresults = new ChangeEventParser.Results();
				myresults.repositoryURL = repository.getUrl();
				ChangeEventEntry realEntry = new ChangeEventEntry();
				ChangeEventParser.parseEntry(realEntry, results, myresults);
				entries.add(realEntry);
				System.out.println("Resources changed: " + realEntry.getResourceURI().toString());	
			}

			// Every handler gets the same list, even when it is empty. Changes one handler makes
			// to the list are seen by the handlers after it.
			ArrayList<IChangeNotificationHandler> handlers = ChangeNotifierPlugin.getDefault().getChangeNotificationHandlers();
			for (IChangeNotificationHandler h : handlers) {
				if (h.shouldFilter(entries) == false){
					h.handleChangeEvents(entries);
				}
			}
		} catch (MalformedURLException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		} catch (IOException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		} catch (SAXException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		} catch (ParserConfigurationException e) {
			RDMPlatform.log(ChangeNotifierPlugin.getPluginId(), e);
		}
	}
}
