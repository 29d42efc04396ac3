/*
 * Activates the bundle by recording the shared instance and launching a daemon ServerEngineThread,
 * so bundle start is not held up by connecting. The thread finds a properties file through the
 * com.ibm.team.server.configURL system property, requires URL, user and password entries, then
 * retries getRepository every ten seconds until an authenticated administrator connection exists.
 * It then starts a daemon ReqPro notifier thread and a JRSChangeNotifier with five listener tasks;
 * the notifier is kept in a static field so the bundle stop method can stop it. Messages go
 * through log, which writes to the plugin log and optionally to standard output.
 */
package com.ibm.rdm.app.server;

import com.ibm.rdm.common.jrs.changehandler.recentevents.RecentEventListener;
import com.ibm.rdm.common.jrs.changehandler.reqpro.ManagedRequirementListener;
import com.ibm.rdm.common.jrs.changehandler.reqpro.ReqProChangeNotifier;
import com.ibm.rdm.common.jrs.changehandler.reqpro.ReqProEventsPlugin;
import com.ibm.rdm.common.jrs.changehandler.reqpro.ReqProRetrieveRequirementJob;
import com.ibm.rdm.common.jrs.changehandler.resourcecache.ResourceCacheListener;
import com.ibm.rdm.common.jrs.changehandler.resourcecache.TagCacheListener;
import com.ibm.rdm.common.jrs.changenotifier.JRSChangeNotifier;
import com.ibm.rdm.repository.client.Repository;
import com.ibm.rdm.repository.client.RepositoryClient;
import com.ibm.rdm.repository.client.Token;
import com.ibm.rdm.repository.client.impl.Factory;
import com.ibm.rdm.repository.client.impl.PasswordUtils;
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.repository.client.utils.RepositoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class RRCServerPlugin extends Plugin {

	// The shared instance
	private static RRCServerPlugin plugin;
	
	public static final String JRS_URL = "com.ibm.rrc.app.server.url"; //$NON-NLS-1$
	public static final String JRS_FUNCTIONAL_USER = "com.ibm.rrc.app.server.functionalUser"; //$NON-NLS-1$
	public static final String JRS_FUNCTIONAL_PSWD = "com.ibm.rrc.app.server.functionalPassword"; //$NON-NLS-1$
	public static final String PUSH_TO_REQPRO_INTERVAL = "PUSH_TO_REQPRO_INTERVAL"; //$NON-NLS-1$
	public static final String PULL_FROM_REQPRO_INTERVAL = "PULL_FROM_REQPRO_INTERVAL"; //$NON-NLS-1$

	public static final String RRC_SERVER_ENGINE_PROP = "com.ibm.team.server.configURL"; // the name of the property defines the configuration file for the server engine //$NON-NLS-1$

	/**
	 * Never changed in this class, so every task is added with refresh false.
	 */
	private static boolean refresh = false;

	/**
	 * Static so the bundle stop method can reach the notifier created on the worker thread; it
	 * stays null until that thread finishes setup.
	 */
	protected static JRSChangeNotifier notifier;	
	/**
	 * Start JRS change notifiers (ReqPro and JRS)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the thread starts, because log and getPluginId read it through getDefault.
		plugin = this;
		
		// launch the change notifiers on a daemon thread
        ServerEngineThread serverEngineThread = new ServerEngineThread();
        serverEngineThread.start();
	}

	/**
	 * Stop the JRS Change notifiers 
	 */
	public void stop(BundleContext context) throws Exception {
		// Covers the cases where the worker thread ended early or has not yet created the
		// notifier; the ReqPro thread is not stopped here.
		if (notifier != null) 
			notifier.stop();
		super.stop(context);
	}

	static class ServerEngineThread extends Thread {
		protected Repository repository;
		protected Properties rrcServerProperties;
		protected URL propertiesFile;
		
		public ServerEngineThread() {
			// Daemon, so a thread still waiting in the retry loop does not keep the JVM alive.
			setDaemon(true);
		}

		public void run() {
			try {
				// The value is parsed as a URL, e.g. "file:/srv/rrc/rrc.properties", whose path
				// part getProperty then opens.
				String propertiesFilePath = System.getProperty(RRC_SERVER_ENGINE_PROP);
				boolean isPropertiesValid = false;
				if (propertiesFilePath != null) {
					propertiesFile = new URL(propertiesFilePath);
					String url = getProperty(RRCServerPlugin.JRS_URL);
					String user = getProperty(RRCServerPlugin.JRS_FUNCTIONAL_USER);
					String password = getProperty(RRCServerPlugin.JRS_FUNCTIONAL_PSWD);
					// Properties cannot be null, but password can be an empty string.
					if (url != null && user != null && password != null) {
						log(getPluginId(), MessageFormat.format(Messages.RRCServerPlugin_7,
								user,url), true);
						isPropertiesValid = true;
					}
				}
				// A missing system property or any of the three entries absent logs message 6 with
				// the path, which may be null, and ends the thread without connecting.
				if (!isPropertiesValid) {
					log(getPluginId(), 
							MessageFormat.format(Messages.RRCServerPlugin_6, propertiesFilePath),true);
					return;
				}
					
				// connect to the server
				getRepository();
				// Retries every ten seconds with the property cache cleared, so credentials
				// corrected in the file are used on the next attempt.
				while (repository == null) {
					// wait
					Thread.sleep(10 * 1000L); // 10 sec
					rrcServerProperties = null; // refresh
					getRepository();
				}
				
				// start reqpro change notifier thread
			    ReqProChangeNotifier reqproChangeNotifier = new ReqProChangeNotifier(ReqProEventsPlugin.getDefault().eventQueue, toIntValue(getProperty(RRCServerPlugin.PUSH_TO_REQPRO_INTERVAL)));
				Thread reqProNotifierThread = new Thread(reqproChangeNotifier);
				reqProNotifierThread.setDaemon(true); // make sure it will die when RRC shuts down
				reqProNotifierThread.start();

				// add JRS listeners
				notifier = new JRSChangeNotifier();
				
				// add new listeners here
				notifier.addTask(getRepository(), 5, ResourceCacheListener.class, refresh); // very frequency
				// Each call returns the cached repository; the two ReqPro tasks take intervals
				// from the file, defaulting to 30.
				notifier.addTask(getRepository(), 300, TagCacheListener.class, refresh); // medium frequency
				
				notifier.addTask(getRepository(), toIntValue(getProperty(RRCServerPlugin.PUSH_TO_REQPRO_INTERVAL)), ManagedRequirementListener.class, refresh);
				notifier.addTask(getRepository(), toIntValue(getProperty(RRCServerPlugin.PULL_FROM_REQPRO_INTERVAL)), ReqProRetrieveRequirementJob.class, refresh);

				notifier.addTask(getRepository(), 30, RecentEventListener.class, refresh); // very frequent
				// add new listeners here
				
				notifier.start();
			} catch (Exception e) {
				// Any exception, such as an interrupted sleep or a malformed property URL, is
				// logged and ends the thread.
				log(getPluginId(), e.toString(), true);
			}
		}

		public Repository getRepository() {
			if (this.repository == null)
				try {
					URL repoURL = new URL(getProperty(RRCServerPlugin.JRS_URL));
					String userid = URIUtil.encodePath(getProperty(RRCServerPlugin.JRS_FUNCTIONAL_USER));
					Repository repository = Factory.createRepository(getProperty(RRCServerPlugin.JRS_URL),
							userid, repoURL);
					String password = getProperty(RRCServerPlugin.JRS_FUNCTIONAL_PSWD);
					// a password in braces is stored encrypted
					if (password != null && password.indexOf("{") == 0 && password.indexOf("}") == password.length()-1) { //$NON-NLS-1$ //$NON-NLS-2$
						// Only a value whose first "{" is at index 0 and whose first "}" is its
						// last character is decrypted: "{abc}" passes "abc" to decrypt, while
						// "{a}b}" is used as is; if decrypt throws, the braced string is kept.
						String encodedPassword = password.substring(1,password.length()-1);
						try {
							password = PasswordUtils.decrypt(encodedPassword);
						}catch(Exception e) {
							
						}
					}
					repository.setPassword(password);
					if ((repository != null) && (repository.getUrl() != null)) {
						repository.setVersionCompatible(true);


						
						// validate against header
				        boolean authenticate = RepositoryClient.INSTANCE.authenticate(repository);
				        // Authentication is checked before the repository is registered; a
				        // rejected user logs message 0 with URL and user and returns null so run
				        // retries.
				        if (!authenticate) {
							log(getPluginId(), 
									NLS.bind(Messages.RRCServerPlugin_0,
											new String[] {repoURL.toString(), userid}), true);
							return null;
				        }
						
						// Registered only for the read and role lookup; the finally block removes
						// it on every path, and it is added again only after the checks pass.
						RepositoryList.getInstance().addRepository(repository);
						try {
							RepositoryClient.INSTANCE.read(repository.getRootProjectUrl(), new Token[1], true);
							
							Repository.Role role = RepositoryUtil.getInstance().getRDMRole(repository, repository.getUserId());
							// A missing or non-administrator role, or a failed read, logs a
							// message naming the user and returns null without caching.
							if( role==null) {
								log(getPluginId(), 
										NLS.bind(Messages.RRCServerPlugin_1,
												userid), true);
								return null;
							} else if (!role.includesRole(Repository.Role.ADMINISTRATOR)) {
								log(getPluginId(), 
										NLS.bind(Messages.RRCServerPlugin_2,
												userid), true);
								return null;
							}
						} catch (IOException e) {
							log(getPluginId(), 
									NLS.bind(Messages.RRCServerPlugin_3,
											userid), true);
							return null;							
						} finally {
							RepositoryList.getInstance().removeRepository(repository.getName());
						}
						
						// Cached only after all checks pass, so later calls return it without
						// reconnecting.
						this.repository = repository;
						RepositoryList.getInstance().addRepository(repository);
					}
					if (this.repository == null) {
						// The failure message gets URL then user and the success message user then
						// URL, so each message's placeholders must follow that order.
						log(getPluginId(), NLS.bind(Messages.RRCServerPlugin_4,
										 new String[] {repoURL.toString(), userid}), true);
					} else {
						log(getPluginId(), NLS.bind(Messages.RRCServerPlugin_5,
								new String[] {userid, repoURL.toString()}), true);

						// initialize the Server Title/Version from Server Engine
						repository.getServiceDocument().setServerVersion();
					}
					return repository;

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (URIException e) {
					e.printStackTrace();
				}
			return this.repository;
		}

		private String getProperty(String key) {
			// propertiesFile must already be set, as run does; an IOException leaves the
			// Properties empty so every lookup returns null until run clears the cache.
			if (rrcServerProperties == null) {
				try {
					// Open up the properties file
					String fileName = propertiesFile.getFile();
					File file = new File(fileName);

					rrcServerProperties = new Properties();
					FileInputStream in = new FileInputStream(file);
					try {
						rrcServerProperties.load(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
				}
			}
			return rrcServerProperties.getProperty(key);
		}
		
		private int toIntValue(String s)  {
			// Null or non-numeric input keeps 30: "120" gives 120, while "2m" or a missing
			// property gives 30.
			int intVal = 30;
			try {
				intVal = Integer.valueOf(s);
			} catch (NumberFormatException nfe) {
				// keep the default value
			}
			return intVal;
		}
	}
	
	
	/** Error / Status handling */
	public static void log (String pluginID, String s) {
		// Writes to the plugin log only, never to standard output.
		log(pluginID, s, false);
	}
	public static void log (String pluginID, String s, boolean dupToSysout) {
		// Before start sets the shared instance, getDefault is null and the message reaches only
		// standard output, and only when dupToSysout is true.
		if (getDefault() != null) {
			// Every message, whatever its content, is recorded with OK severity.
			IStatus msg = new Status(IStatus.OK, pluginID, s);
			getDefault().getLog().log(msg);
		}
		if (dupToSysout)
			System.out.println(s);		
	}

	public static String getPluginId() {
		// Needs the shared instance, so it may be called only after start has run.
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance 
	 */
	public static RRCServerPlugin getDefault() {
		return plugin;
	}
}
