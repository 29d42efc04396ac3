package com.ibm.rdm.common.jrs.changehandler.resourcecache;

import com.ibm.rdm.common.jrs.changehandler.resourcecache.internal.Debug;
import com.ibm.rdm.common.jrs.changenotifier.ChangeEventUtil;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;
import com.ibm.rdm.repository.client.work.WorkManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ChangeHandlerPlugin extends Plugin {

	/**
	 * Z gives a numeric zone offset such as -0500, and the literal T separates date and time.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"; //$NON-NLS-1$

	public static final String PLUGIN_ID = "com.ibm.rdm.common.jrs.changehandler"; //$NON-NLS-1$

	private static ChangeHandlerPlugin plugin;
	
	/**
	 * Allows extended resource change events to be handled
	 */
	public ExtendedResourceChangeHandler extendedResourceChangeHandler = new ExtendedResourceChangeHandler();
	
	/**
	 * The interval in seconds between polls for extended resource change events
	 */
	public static final int ExtendedResourceInterval = 5;

	/**
	 * The interval in ms between updates to the server's extended resource timestamp
	 */
	public static final int ExtendedResourceTimestampUpdateInterval = 20*60*1000;  // 20 minutes

	
	/**
	 * The interval in seconds between polls for public tag changes
	 */
	public static final int PublicTagcountInterval = 300;

	/**
	 * Track the last request we completed against the server.
	 */
	private Date localExtendedResourceLastTimestamp;
	/**
	 * Local and server timestamps use separate locks, so a slow server read does not block the
	 * local getter or setter.
	 */
	private Object localExtendedLastTimestampLock = new Object();
	private Date serverExtendedResourceLastTimestamp;
	private Object serverExtendedLastTimestampLock = new Object();
	
	public WorkManager<ExtendedResourceChangeWorkItem> workManager;
	private Job updateExtendedResourceTimestampJob;

	
	public ChangeHandlerPlugin() {
		super();
		try {
			// Five processor jobs take work items from the same work manager.
			workManager = new WorkManager<ExtendedResourceChangeWorkItem>();
			workManager.addWorkJob(new ExtendedResourceChangeProcessorJob());
			workManager.addWorkJob(new ExtendedResourceChangeProcessorJob());
			workManager.addWorkJob(new ExtendedResourceChangeProcessorJob());
			workManager.addWorkJob(new ExtendedResourceChangeProcessorJob());
			workManager.addWorkJob(new ExtendedResourceChangeProcessorJob());
		} catch (InstantiationException e) {
			RDMPlatform.log(getPluginId(), e);
		} catch (IllegalAccessException e) {
			RDMPlatform.log(getPluginId(), e);			
		}
	}

	/**
	 * Depends on getDefault, which is null before start and after stop.
	 */
	public static String getPluginId () {
		return getDefault().getBundle().getSymbolicName();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is published only after the superclass has started.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		synchronized( serverExtendedLastTimestampLock ) {
			if( updateExtendedResourceTimestampJob != null ) {
				updateExtendedResourceTimestampJob.cancel();
			}
		}
		// Cleared before the superclass stops, so getDefault returns null while shutdown is in
		// progress.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ChangeHandlerPlugin getDefault() {
		return plugin;
	}
	
	public Date getLocalExtendedResourceTimestamp() {
		synchronized( localExtendedLastTimestampLock ) {
			return localExtendedResourceLastTimestamp;
		}
	}
	
	public void setLocalExtendedResourceTimestamp( Date newDate ) {
		synchronized( localExtendedLastTimestampLock ) {
			localExtendedResourceLastTimestamp = newDate;
		}
	}
	
	public Date getServerExtendedResourceTimestamp( Repository rep ) {
		synchronized( serverExtendedLastTimestampLock ) {
			// Once a timestamp has been parsed it is cached and the server is not read again. The
			// read happens while holding the lock, so concurrent callers wait on the network call.
			if( serverExtendedResourceLastTimestamp == null ) {
				// Only the first call that finds no cached value creates the update job, bound to
				// that call's repository.
				if( updateExtendedResourceTimestampJob == null ) {
					updateExtendedResourceTimestampJob = new UpdateExtendedResourceTimestampJob( rep, workManager );
					updateExtendedResourceTimestampJob.schedule( ExtendedResourceTimestampUpdateInterval );  // 20 minutes
				}
				InputStreamReader isr = null; 
				BufferedReader br = null;  
				URL url = null;
				try {
					url = new URL( rep.getUrl(), "resources/rdm/extendedResourceTimestamp" ); //$NON-NLS-1$
				} catch (MalformedURLException e) {
					// Returns without caching, so the next call tries again.
					return null;
				}
				if( url != null ) {
					Token[] tokenHolder = new Token[1];
					try {
						isr = new InputStreamReader( RepositoryClient.INSTANCE.read(url, tokenHolder, true) );
						br = new BufferedReader( isr );
						String dateString = br.readLine();
						try {
							br.readLine();
						} catch (IOException e) {
							if( isr != null ) {
								try {
									isr.close();
								} catch (IOException e1) {
									RDMPlatform.log(getPluginId(), e1);
								}
							}
							if( br != null ) {
								try {
									br.close();
								} catch (IOException e1) {
									RDMPlatform.log(getPluginId(), e1);
								}
							}
						}
						// An empty response leaves the cache null, so a later call reads the
						// server again.
						if( dateString != null ) {
							serverExtendedResourceLastTimestamp = DateFormatUtil.parse(SERVER_DATE_FORMAT, dateString, Locale.US);
						}
						if ( Debug.TRACE_RESOURCES && dateString != null ) {
							// Check that the parsed timestamp formats back to the string that was read
							String anotherDateString = DateFormatUtil.format(SERVER_DATE_FORMAT, serverExtendedResourceLastTimestamp, Locale.US);
							if( !dateString.equals( anotherDateString ) ) {
								Tracing.message( "******* Problem detected: Timestamp read " + dateString + " parsed as " + anotherDateString );  //$NON-NLS-1$//$NON-NLS-2$
							}
						}
					} catch (MalformedURLException e) {
						RDMPlatform.log(getPluginId(), e);
					} catch (IOException e) {
						RDMPlatform.log(getPluginId(), e);
					} finally {
						if( isr != null ) {
							try {
								isr.close();
							} catch (IOException e) {
								RDMPlatform.log(getPluginId(), e);
							}
						}
						if( br != null ) {
							try {
								br.close();
							} catch (IOException e) {
								RDMPlatform.log(getPluginId(), e);
							}
						}
					}
				}
			}
			return serverExtendedResourceLastTimestamp;
		}
	}

	static class UpdateExtendedResourceTimestampJob extends Job {

		Repository repository;
		WorkManager<ExtendedResourceChangeWorkItem> workManager;

		/**
		 * Job that periodically writes the local extended resource timestamp
		 * to the server once the work manager is idle.
		 * 
		 * @param repository
		 * @param workManager
		 */
		public UpdateExtendedResourceTimestampJob(Repository repository,
				WorkManager<ExtendedResourceChangeWorkItem> workManager) {
			super( "UpdateWorkJob" ); //$NON-NLS-1$
			this.repository = repository;
			this.workManager = workManager;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			Date lastTimestamp = null;
			InputStream is = null;

			// Hopefully we are in the middle of doing something, so
			// lets see if we can find a "quiet moment" to schedule
			// our update, but eventually we need to update
			try {

				final int maxAttempts = 20;
				// Spreads a two-minute wait over the attempts: 120000 / 20 = 6000 ms between
				// checks of the work manager.
				final int sleepMS = 120000 / maxAttempts;

				for( int i =0; i < maxAttempts; i++ ) {

					// The local timestamp is read before the emptiness check, so the value kept on
					// break was taken while the queue was empty.
					ChangeHandlerPlugin activePlugin = ChangeHandlerPlugin.getDefault();
					if( activePlugin == null ) {
						break;
					}
					lastTimestamp = activePlugin.getLocalExtendedResourceTimestamp();

					// NOTE: This is a slightly suspect timestamp - because some of the
					// updates may not have been processed, but we hope that by the time
					// we get to this point that the bits are already there
					if( workManager.isEmpty() )	{
						break;
					}
					// Clears the value so that if the queue never empties within the 20 attempts,
					// nothing is written this round.
					lastTimestamp = null;

					try {
						Thread.sleep(sleepMS);
					} catch (InterruptedException e) {
						// An interrupt ends the wait with lastTimestamp already null, so no update
						// is sent.
						break;
					}

				}

				// Hopefully lastTimestamp was set, so
				// this does something useful
				if( lastTimestamp != null ) {
					URL url = new URL( repository.getUrl(), "resources/rdm/extendedResourceTimestamp" );	 //$NON-NLS-1$
					StringBuffer buf = new StringBuffer( DateFormatUtil.format( SERVER_DATE_FORMAT, lastTimestamp, Locale.US));

					if ( Debug.TRACE_RESOURCES ) {
						Tracing.message( "Timestamp updated " + buf.toString() ); //$NON-NLS-1$
					}

					is = new ByteArrayInputStream( buf.toString().getBytes() );
					// The functional user is added to every project before each timestamp write.
					ChangeEventUtil.getInstance().addFunctionalUserToAllProjects(repository);
					try {
						// The HEAD request probes whether the resource exists; any IOException
						// from it or from the update falls through to create.
						RepositoryClient.INSTANCE.head(url);
						RepositoryClient.INSTANCE.update( url, "text/plain", is, null, true );   //$NON-NLS-1$
					} catch( IOException ee ) {
						is = new ByteArrayInputStream( buf.toString().getBytes() );
						RepositoryClient.INSTANCE.create(url, "text/plain", is, true );  //$NON-NLS-1$
					}	
				}

			} catch (MalformedURLException e) {
				RDMPlatform.log(getPluginId(), e);
			} catch (IOException e) {
				RDMPlatform.log(getPluginId(), e);
			}finally{
				if( is != null ) {
					try {
						is.close();
					} catch (IOException e) {
						RDMPlatform.log(getPluginId(), e);
					}
				}
				
			}
			
			// Reschedules while the plugin runs, whatever happened above, so the job repeats every
			// 20 minutes until the plugin stops.
			if( ChangeHandlerPlugin.getDefault() != null ) {
				schedule( ExtendedResourceTimestampUpdateInterval );	
			}
			return Status.OK_STATUS;
		}
	
	}

}
