package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changehandler.resourcecache.internal.Debug;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventEntry;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.work.Work;
import com.ibm.rdm.repository.client.work.WorkJob;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Processes all queued items for one resource as a single batch of events.
 */
public class ExtendedResourceChangeProcessorJob extends WorkJob<ExtendedResourceChangeWorkItem>
{
	/**
	 * The work ID must be a URL string; if it is not, the job returns false without processing.
	 */
	@Override
	public boolean run(Work<ExtendedResourceChangeWorkItem> work) {
		
		List<ExtendedResourceChangeWorkItem> items = work.getItems();
		List<ChangeEventEntry> events = new ArrayList<ChangeEventEntry>();		
		for (ExtendedResourceChangeWorkItem item : items)
		{
			events.addAll(item.getEvents());
		}
		
		URL resourceUrl = null;
		try {
			resourceUrl = new URL(work.getID());
			ExtendedResourceChangeProcessor.getInstance().handleChangeEvents(resourceUrl, events);
			return true;
		} catch (MalformedURLException e) {
			return false;
		} catch (ExtendedResourceChangeProcessor.ExtendedResourceRetryException e) {			
			RDMPlatform.log(ChangeHandlerPlugin.getPluginId(), NLS.bind(Messages.ExtendedResourceChangeProcessorJob_0, new String[]{e.getMessage(), work.getID()}), null, IStatus.INFO);
			for (ExtendedResourceChangeWorkItem item : items)
			{
				//it is correct that we are incrementing the retry count
				//because if it failed we should reduce the number of retries
				//so if we retry again we will be at 2
				//and if we fail again we will be increased to be 3
				item.increseRetryCount();				
				
				if(item.shouldRetry())
				{
					if(Debug.TRACE_RESOURCES) Tracing.message(this.getClass().getSimpleName() + " Retrying ( " + item.retryCount + ") work related to " + work.getID() + "Change events:\r\n" +ChangeEventUtil.getInstance().getChangeEventSummary(item.events)); //$NON-NLS-1$
					
					ChangeHandlerPlugin.getDefault().workManager.addWork(work.getID(), item);
				}
			}
		
			return true;
		}
	
	}

}
