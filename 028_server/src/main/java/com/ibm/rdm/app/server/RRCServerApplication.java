/*
 * Runs a headless server application that reads connection settings from a properties file,
 * connects to a JRS repository as a functional user, and then starts change notifiers. start
 * parses the launch arguments to locate the properties file, then calls getRepository until it
 * yields a repository validated for administrator rights, retrying every ten seconds with the
 * property cache cleared. getProperty loads the file lazily into rrcServerProperties, so
 * propertiesFile must be set before any lookup. Once connected, a ReqPro notifier thread and a
 * JRSChangeNotifier with five listener tasks start, and start blocks until the ReqPro thread ends.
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
import com.ibm.rdm.repository.client.utils.RepositoryList;
import com.ibm.rdm.repository.client.utils.RepositoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

public class RRCServerApplication implements IApplication {

	protected Repository repository;
	/**
	 * Lazy cache of the properties file; null means the next getProperty call re-reads the file.
	 */
	protected Properties rrcServerProperties;
	protected URL propertiesFile;

	public static final String JRS_URL = "JRS_URL"; //$NON-NLS-1$
	public static final String JRS_FUNCTIONAL_USER = "JRS_FUNCTIONAL_USER"; //$NON-NLS-1$
	public static final String JRS_FUNCTIONAL_PSWD = "JRS_FUNCTIONAL_PSWD"; //$NON-NLS-1$
	public static final String PUSH_TO_REQPRO_INTERVAL = "PUSH_TO_REQPRO_INTERVAL"; //$NON-NLS-1$
	public static final String PULL_FROM_REQPRO_INTERVAL = "PULL_FROM_REQPRO_INTERVAL"; //$NON-NLS-1$

	public static final String PROPERTIES_FILE = "rrc_server.properties"; //$NON-NLS-1$

	public static final String APP_ARGS = "application.args"; //$NON-NLS-1$
	public static final String RRC_SERVER_PROP_PATH_ARG = "-rrcserverprop"; //$NON-NLS-1$
	public static final String RRC_SERVER_REFRESH_ARG = "-refresh"; //$NON-NLS-1$
	/**
	 * Static, set by "-refresh" and passed to every addTask call; once set it stays true for the
	 * life of the class.
	 */
	private static boolean refresh = false;

	/**
	 * Starts the ReqPro and JRS change notifiers
	 */
	@SuppressWarnings("unchecked") //$NON-NLS-1$
	public Object start(IApplicationContext context) throws Exception {

		// check if the application arguments contains the path to the properties file
		Map arguments = context.getArguments();
		// The raw launch arguments sit under APP_ARGS as a String array; a value of any other type
		// is ignored.
		String rrcServerPropertiesPathStr = null;
		if ((arguments != null) && arguments.get(APP_ARGS) != null
				&& arguments.get(APP_ARGS) instanceof String[]) {
			String[] rrcArgs = (String[]) arguments.get(APP_ARGS);
			for (int i = 0; i < rrcArgs.length; i++) {
				String arg = rrcArgs[i];
				if (arg != null) {
					// For "-rrcserverprop /srv/rrc" the path becomes "/srv/rrc"; a flag given as
					// the last argument has no value and is ignored, and a later occurrence
					// overrides an earlier one.
					if (RRC_SERVER_PROP_PATH_ARG.equals(arg)) {
						if (i + 1 < rrcArgs.length)
							rrcServerPropertiesPathStr = rrcArgs[i + 1];
					} else if (RRC_SERVER_REFRESH_ARG.equals(arg)) {
						refresh = true;
					}
				}
			}
		}
		// If the launcher path property is also unset, the File constructor with a null parent
		// resolves rrc_server.properties against the working directory.
		if (rrcServerPropertiesPathStr == null) // default in osgi.launcherPath
			rrcServerPropertiesPathStr = System.getProperty("osgi.launcherPath"); //$NON-NLS-1$

		// First open up the properties file
		propertiesFile = new File(rrcServerPropertiesPathStr, PROPERTIES_FILE).toURL();
		// Converts to a local file URL so getProperty can open its path with a FileInputStream.
		propertiesFile = FileLocator.toFileURL(propertiesFile);
		
		// connect to the server
		getRepository();
		// getRepository returns null without caching on URL, connection or role failures, so this
		// loops until a valid administrator connection exists.
		while (repository == null) {
			// wait
			Thread.sleep(10 * 1000L); // 10 sec
			// Clearing the cache makes the next getProperty re-read the file, so corrected
			// credentials take effect on the next attempt.
			rrcServerProperties = null; // refresh
			getRepository();
		}
		
		// start reqpro change notifier thread
	    ReqProChangeNotifier reqproChangeNotifier = new ReqProChangeNotifier(ReqProEventsPlugin.getDefault().eventQueue, toIntValue(getProperty(RRCServerApplication.PUSH_TO_REQPRO_INTERVAL)));
		Thread reqProNotifierThread = new Thread(reqproChangeNotifier);
		reqProNotifierThread.start();

		// add JRS listeners
		JRSChangeNotifier notifier = new JRSChangeNotifier();

		// add new listeners here
		notifier.addTask(getRepository(), 5, ResourceCacheListener.class, refresh); // very frequency
		// Each getRepository call here returns the cached instance; the fixed intervals are used
		// as given, while the two ReqPro tasks read theirs from the file, falling back to 30.
		notifier.addTask(getRepository(), 300, TagCacheListener.class, refresh); // medium frequency
		
		notifier.addTask(getRepository(), toIntValue(getProperty(RRCServerApplication.PUSH_TO_REQPRO_INTERVAL)), ManagedRequirementListener.class, refresh);
		notifier.addTask(getRepository(), toIntValue(getProperty(RRCServerApplication.PULL_FROM_REQPRO_INTERVAL)), ReqProRetrieveRequirementJob.class, refresh);

		notifier.addTask(getRepository(), 30, RecentEventListener.class, refresh); // very frequent
		// add new listeners here
		
		notifier.start();
		
		// Blocks until the ReqPro notifier thread finishes; the JRS tasks are not waited on.
		reqProNotifierThread.join();
		
		return EXIT_OK;
	}

	/**
	 * Does nothing; the application ends only when start returns.
	 */
	public void stop() {
	}

	@SuppressWarnings("unchecked") //$NON-NLS-1$
	public Repository getRepository() {
		if (this.repository == null)
			try {
				// A missing JRS_URL property makes new URL(null) throw MalformedURLException,
				// which is printed below, and the method returns null.
				URL repoURL = new URL(getProperty(RRCServerApplication.JRS_URL));
				// Escapes the user id for use in a URL path, so a space becomes %20.
				String userid = URIUtil.encodePath(getProperty(RRCServerApplication.JRS_FUNCTIONAL_USER));
				Repository repository = Factory.createRepository(getProperty(RRCServerApplication.JRS_URL),
						userid, repoURL);
				repository.setPassword(getProperty(RRCServerApplication.JRS_FUNCTIONAL_PSWD));
				if ((repository != null) && (repository.getUrl() != null)) {
					repository.setVersionCompatible(true);

					// validate against header
					RepositoryList.getInstance().addRepository(repository);
					try {
						RepositoryClient.INSTANCE.read(repository.getRootProjectUrl(), new Token[1], true);
						
						Repository.Role role = RepositoryUtil.getInstance().getRDMRole(repository, repository.getUserId());
						// A null role or one without administrator rights prints a message and
						// returns null without caching, so the retry loop in start continues.
						if( role==null) {
							System.out.println(NLS.bind(Messages.RRCServerApplication_0,
									getProperty(RRCServerApplication.JRS_URL)));
							
							return null;
						} else if (!role.includesRole(Repository.Role.ADMINISTRATOR)) {
							System.out.println(NLS.bind(Messages.RRCServerApplication_1,
									getProperty(RRCServerApplication.JRS_URL)));
							
							return null;
						}
					} catch (IOException e) {
						// A failed read of the root project is handled the same way: message
						// printed, null returned.
						System.out.println(NLS.bind(Messages.RRCServerApplication_2, 
								getProperty(RRCServerApplication.JRS_URL)));
						return null;							
					} finally {
						RepositoryList.getInstance().removeRepository(repository.getName());
					}
					
					// Cached only after every check passes, so later calls return it without
					// reconnecting.
					this.repository = repository;
					RepositoryList.getInstance().addRepository(repository);
				}
				if (this.repository == null) {
					// The failure message gets the URL before the user and the success message the
					// user before the URL, so each message's placeholders must follow that order.
					System.out.println(NLS.bind(Messages.RRCServerApplication_3,
									new String[] {getProperty(RRCServerApplication.JRS_URL),
										getProperty(RRCServerApplication.JRS_FUNCTIONAL_USER)}));
				} else {
					System.out.println(NLS.bind(Messages.RRCServerApplication_4, 
							new String[] {getProperty(RRCServerApplication.JRS_FUNCTIONAL_USER),
								getProperty(RRCServerApplication.JRS_URL)}));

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
		// If opening or reading throws IOException, the Properties object stays empty and every
		// lookup returns null until the cache is cleared; the stream is closed even when load
		// fails.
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
		// Null or non-numeric input keeps 30: "120" gives 120, while "2m" or a missing property
		// gives 30.
		int intVal = 30;
		try {
			intVal = Integer.valueOf(s);
		} catch (NumberFormatException nfe) {
			// keep the default value
		}
		return intVal;
	}
}
