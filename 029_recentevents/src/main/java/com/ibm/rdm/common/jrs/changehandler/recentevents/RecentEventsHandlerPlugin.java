/*
 * Bundle activator that owns the shared change handler and caches two timestamps of the
 * recent-events feed. The local one lives only in memory; the server one is stored as a plain-text
 * resource at a fixed path under the repository URL. start publishes the instance through
 * getDefault and stop clears it, so callers may use it only while the bundle is active. Each
 * timestamp has its own lock, so local and server calls never block each other. The server value
 * is fetched lazily on first request, then served from memory until the setter replaces it.
 */
package com.ibm.rdm.common.jrs.changehandler.recentevents;

import com.ibm.rdm.common.jrs.changehandler.recentevents.internal.Debug;
import com.ibm.rdm.core.RDMPlatform;
import com.ibm.rdm.core.Tracing;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.utils.DateFormatUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class RecentEventsHandlerPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.rdm.common.jrs.changehandler.recentevents"; //$NON-NLS-1$

	private static RecentEventsHandlerPlugin plugin;

	public static final int interval = 30;
	public RecentEventsChangeHandler recentEventChangeHandler = new RecentEventsChangeHandler();

	/**
	 * Resolved with java.net.URL relative rules, so a repository URL without a trailing slash has
	 * its last path segment replaced by this path.
	 */
	private static final String TIME_STAMP_URL = "resources/rdm/recentEventsTimestamp";
	private Date localRecentEventsResourceLastTimestamp;
	private Object localRecentEventsLastTimestampLock = new Object();
	private Date serverRecentEventsLastTimestamp;
	private Object serverRecentEventsLastTimestampLock = new Object();

	/**
	 * Used both to write and to parse the stored text, with Z giving a numeric zone offset, so a
	 * value round-trips only if both sides use this exact pattern.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RecentEventsHandlerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Get the currently active plugin ID.
	 */
	public static String getPluginId() {
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Retrieves the local timestamp of the most recent data from recent events feed
	 */
	public Date getLocalRecentEventsTimestamp() {
		// Locking here, not just in the setter, makes a value written on one thread visible to
		// readers on others.
		synchronized(localRecentEventsLastTimestampLock) {
			return localRecentEventsResourceLastTimestamp;
		}
	}
	/**
	 * Sets the local timestamp of the most recent data from recent events feed
	 */
	public void setLocalRecentEventsTimestamp(Date timestamp) {
		synchronized(localRecentEventsLastTimestampLock) {
			localRecentEventsResourceLastTimestamp = timestamp;
		}
	}

	/**
	 * Retrieves the server timestamp of the most recent data from recent events feed
	 */
	public Date getServerRecentEventsTimestamp(Repository repository) {
		synchronized(serverRecentEventsLastTimestampLock) {
			// Null means not loaded yet; a failed read leaves it null, so the next call tries the
			// server again.
			if (serverRecentEventsLastTimestamp == null) {//pull value from the server
				InputStreamReader reader = null;
				BufferedReader bufferedReader = null;
				URL timestampURL = null;
				try {
					try {
						timestampURL = new URL(repository.getUrl(), TIME_STAMP_URL);
					} catch (MalformedURLException e) {
						// This path returns null without logging, so the later
						// MalformedURLException handler is never reached from here.
						return null;
					}
					if (timestampURL != null) {
						// Holder filled by read; its content is not used here.
						Token[] token = new Token[1];
						InputStream istream= RepositoryClient.INSTANCE.read(timestampURL, token, true); 
						reader = new InputStreamReader(istream);
						bufferedReader = new BufferedReader(reader);
						// Only the first line of the resource is taken as the timestamp.
						String date = bufferedReader.readLine();
						serverRecentEventsLastTimestamp = DateFormatUtil
						.parse(SERVER_DATE_FORMAT, date, Locale.US);
						// Trace check: formatting the parsed date again should reproduce the text
						// read, which exposes pattern or zone mismatches.
						if (Debug.TRACE_RESOURCES){
							String parsedTime = DateFormatUtil.format(SERVER_DATE_FORMAT, serverRecentEventsLastTimestamp, Locale.US);
							if (!date.equals(parsedTime))
								Tracing.message("******* Problem detected: Timestamp read "+date+" parsed as "+parsedTime);
						}
					}
				} catch (MalformedURLException e) {
					RDMPlatform.log(getPluginId(), e);
				} catch (IOException e) {
					RDMPlatform.log(getPluginId(), e);
				} finally {
					// Closing either reader also closes the stream from the repository; each close
					// has its own catch so one failure doesn't skip the other.
					try {
						if (reader != null)
							reader.close();
					} catch (IOException e) {
						RDMPlatform.log(getPluginId(), e);
					}
					try {
						if (bufferedReader != null)
							bufferedReader.close();
					} catch (IOException e) {
						RDMPlatform.log(getPluginId(), e);
					}					
				}
			}
			// Can be null after a failed read, so callers must handle null.
			return serverRecentEventsLastTimestamp;
		}
	}

	/**
	 * Sets the server timestamp of the most recent data from recent events feed
	 */
	public void setServerRecentEventsTimestamp(Repository repository, Date timestamp) {
		synchronized (serverRecentEventsLastTimestampLock) {
			InputStream contents = null;
			try {
				// A null timestamp skips the write entirely but still clears the cache below.
				if (timestamp != null) {
					URL timestampURL;
					timestampURL = new URL(repository.getUrl(), TIME_STAMP_URL);
					StringBuffer date = new StringBuffer(DateFormatUtil.format(
							SERVER_DATE_FORMAT, timestamp, Locale.US));
					if (Debug.TRACE_RESOURCES)
						Tracing.message("Timestamp updated "
								+ date.toString());
					// Platform default charset; with this numeric pattern and Locale.US the text
					// is plain ASCII.
					contents = new ByteArrayInputStream(date.toString()
							.getBytes());
					// An empty cache is taken to mean the resource does not exist yet, so it is
					// created; otherwise the existing resource is overwritten.
					if (serverRecentEventsLastTimestamp == null)
						RepositoryClient.INSTANCE.create(timestampURL, "text/plain", contents, true);
					else
						RepositoryClient.INSTANCE.update(timestampURL, "text/plain", contents, null, true);
				}
			} catch (MalformedURLException e) {
				RDMPlatform.log(getPluginId(), e);
			} catch (IOException e) {
				RDMPlatform.log(getPluginId(), e);
				return;
			} finally {
				try {
					if (contents != null)
						contents.close();
				} catch (IOException e) {
					RDMPlatform.log(getPluginId(), e);
				}
			}
			// The cache keeps its old value if the write failed with an I/O error; otherwise it takes
			// the new value, and a null timestamp clears it, forcing a server read next time.
			serverRecentEventsLastTimestamp = timestamp;
		}
	}
	

}
