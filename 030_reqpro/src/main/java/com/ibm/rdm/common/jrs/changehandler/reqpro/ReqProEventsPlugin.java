package com.ibm.rdm.common.jrs.changehandler.reqpro;

import com.ibm.rdm.common.jrs.changenotifier.ChangeEventParser;
import com.ibm.rdm.repository.client.Project;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.util.URI;
import org.osgi.framework.BundleContext;

/**
 * The ReqProEventsPlugin. This plugin is used
 * for requirement composer change event retrieval on the RequirementPro project
 * integration.
 * 
 */
public class ReqProEventsPlugin extends Plugin {

    /**
     * The ID of the plug-in.
     */
    public static final String PLUGIN_ID = "ReqProRetrieveEventsPlugin"; //$NON-NLS-1$

    /**
     * Comparator for sorting events
     */

    class ResultsComparator implements Comparator<ChangeEventParser.Results> {

		/**
		 * Orders results by retrieval date so the oldest batch is taken first. Results with equal
		 * dates have no defined order between them.
		 */
		public ResultsComparator() {}

		public int compare(ChangeEventParser.Results o1, ChangeEventParser.Results o2) {
			return o1.getDateRetrieved().compareTo(o2.getDateRetrieved());
		}


    }

    public ReqProRetrieveRequirementHandler reqProRetrieveRequirementHandler = new ReqProRetrieveRequirementHandler();


    // The shared instance
	private static ReqProEventsPlugin plugin;

	// push to ReqPro parameters
    public static int push_interval;
    /**
     * Static, so the count is shared by every instance. With saveInterval 10, the 10th, 20th, 30th
     * and later multiples of 10 calls return true.
     */
    private static int intervalCount;
    private final static int saveInterval = 10;

    /**
     * the queue of change events being waited on for processing to 
     * reqPro
     */
    public final BlockingQueue<ChangeEventParser.Results> eventQueue;

	// cash of in memory revision timestamps
	HashMap<Project, String> timestamps = new HashMap<Project, String>();
	
	// cash of in memory etags
	HashMap<URI, String> etagMap = new HashMap<URI, String>(); 

    public ReqProEventsPlugin() {

		final ResultsComparator resultsComparator = new ResultsComparator();
		// 5 is only the initial capacity. PriorityBlockingQueue grows as needed, so add never
		// blocks or fails for lack of space.
		eventQueue = new PriorityBlockingQueue<ChangeEventParser.Results>(5, resultsComparator);
    }

    /**
     * Adding results to the event queue.
     * 
     * @param results
     */
    public void addToQueue(ChangeEventParser.Results results) { eventQueue.add(results); }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;        
    }
    
    public void stop(BundleContext context) throws Exception {
    
		// From here on, getDefault returns null, so addToQueue callers and getPluginId must run
		// only between start and stop.
		plugin = null;
		super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static ReqProEventsPlugin getDefault() {
        return plugin;
    }

    /**
     * setPushToReqProInterval-- once this is set by the job scheduler, it can
     *     be used in other places.
     * @param value
     */
    public static void setPushToReqProInterval (int value) {
        // Written by the ReqProChangeNotifier constructor and read in seconds by
        // ManagedRequirementListener.
        push_interval = value;
    }
    
    /**
     * checkInterval - returns true once every ten calls.
     */
    public boolean checkInterval () {
        
        intervalCount++;
        if (intervalCount == saveInterval) {
            intervalCount = 0;
            return true;
        }
        
        return false;
    }
    
    
    /**
     * returns the plugin id   
     */
    public static String getPluginId () {
        return getDefault().getBundle().getSymbolicName();
    }
}
