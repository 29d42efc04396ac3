// Does the host's part for the requirements server helper (028-032) where no Equinox runtime is assembled: starts
// the program's bundle activators, builds the extension registry from the bundle's plugin.xml (plus handler
// contributions named by -Dhandlers=a,b), then runs RRCServerApplication with the command-line arguments as the
// Equinox launcher hands them over.  ./run com.ibm.rdm.app.server.host.RRCServerHost -rrcserverprop <dir> [-refresh]
package com.ibm.rdm.app.server.host;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ibm.rdm.app.server.RRCServerApplication;
import com.ibm.rdm.common.jrs.changehandler.recentevents.RecentEventsHandlerPlugin;
import com.ibm.rdm.common.jrs.changehandler.reqpro.ReqProEventsPlugin;
import com.ibm.rdm.common.jrs.changehandler.resourcecache.ChangeHandlerPlugin;
import com.ibm.rdm.common.jrs.changenotifier.ChangeNotifierPlugin;

public class RRCServerHost {

	/** Starts an activator as the framework does, with a context whose bundle has the given symbolic name. */
	public static void startBundle(Plugin activator, String symbolicName) throws Exception {
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] {Bundle.class},
				(p, m, a) -> m.getName().equals("getSymbolicName") ? symbolicName : m.getName().equals("getState") ? Bundle.ACTIVE : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] {BundleContext.class},
				(p, m, a) -> m.getName().equals("getBundle") ? bundle : null);
		activator.start(context);
	}

	/** Starts the bundles and the extension registry holding plugin.xml and the given extra contributions. */
	public static void startHost(String... contributions) throws Exception {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			Object token = new Object();
			registry = RegistryFactory.createRegistry(null, token, null);
			final IExtensionRegistry created = registry;
			RegistryFactory.setDefaultRegistryProvider(() -> created);
			try (InputStream in = RRCServerHost.class.getResourceAsStream("/com/ibm/rdm/app/server/plugin.xml")) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(ChangeNotifierPlugin.PLUGIN_ID), false, "plugin.xml", null, token);
			}
		}
		for (String xml : contributions) {
			registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
					ContributorFactorySimple.createContributor("handler" + xml.hashCode()), false, "handlers", null, null);
		}
		startBundle(new ChangeNotifierPlugin(), ChangeNotifierPlugin.PLUGIN_ID);
		startBundle(new RecentEventsHandlerPlugin(), RecentEventsHandlerPlugin.PLUGIN_ID);
		startBundle(new ChangeHandlerPlugin(), "com.ibm.rdm.common.jrs.changehandler.resourcecache");
		startBundle(new ReqProEventsPlugin(), "com.ibm.rdm.common.jrs.changehandler.reqpro");
	}

	/** The context the launcher gives an application: the command-line arguments under application.args. */
	public static IApplicationContext context(String[] args) {
		Map<String, Object> arguments = new HashMap<String, Object>();
		arguments.put(IApplicationContext.APPLICATION_ARGS, args);
		return (IApplicationContext) Proxy.newProxyInstance(IApplicationContext.class.getClassLoader(), new Class<?>[] {IApplicationContext.class},
				(p, m, a) -> m.getName().equals("getArguments") ? arguments : null);
	}

	public static void main(String[] args) throws Exception {
		String handlers = System.getProperty("handlers");
		java.util.List<String> contributions = new java.util.ArrayList<String>();
		if (handlers != null) for (String h : handlers.split(",")) {
			contributions.add("<plugin><extension point=\"" + ChangeNotifierPlugin.PLUGIN_ID + ".composerJRSChangeNotificationHandler\"><handler class=\"" + h + "\"/></extension></plugin>");
		}
		startHost(contributions.toArray(new String[0]));
		Object exit = new RRCServerApplication().start(context(args));
		System.out.println("application ended: " + exit);
		System.exit(0);
	}
}
