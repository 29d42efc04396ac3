/*
 * Eclipse plug-in activator that keeps the shared instance and the bundle context. It also holds
 * static registries of annotators, parsing rules and dictionaries. start() fills these from three
 * extension points, keying each entry by its name attribute, so the maps stay empty until the
 * plug-in has started. The static helpers turn a workspace path into a file, refresh a workspace
 * folder, and copy a bundle entry into a workspace folder. importResource depends on getDefault,
 * which is set in the constructor.
 */
package com.ibm.watson.lw.util.plugin;

import com.ibm.watson.lw.util.plugin.tools.annotators.Annotator;
import com.ibm.watson.lw.util.plugin.tools.dictionaries.Dictionary;
import com.ibm.watson.lw.util.plugin.tools.parsingrules.ParsingRules;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class LwUtilPlugin extends AbstractUIPlugin {
	
	// The bundle context
	private static BundleContext context;
	// The shared instance
	private static LwUtilPlugin plugin;
	// The annotators
	private static Map<String,Annotator> annotators = new HashMap<String,Annotator>();
	
	/**
	 * Parsing rule sets from the parsingRules extension point, keyed by name.
	 */
	private static Map<String,ParsingRules> parsingRules = new HashMap<String,ParsingRules>();
	
	/**
	 * Dictionaries from the dictionaries extension point, keyed by name.
	 */
	private static Map<String,Dictionary> dictionaries = new HashMap<String,Dictionary>();
	
	/**
	 * The constructor
	 */
	public LwUtilPlugin() {
		// The framework creates this instance, and storing it here is what makes getDefault
		// non-null.
		plugin = this;
	}

	public static BundleContext getContext() {
		return context;
	}
	
	/**
	 * The map itself is returned, so a change made by one caller is seen by every other caller.
	 */
	public static Map<String,ParsingRules> getParsingRules() {
		return parsingRules;
	}
	
	public static Map<String,Annotator> getAnnotators() {
		return annotators;
	}
	public static Map<String,Dictionary> getDictionaries() {
		return dictionaries;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static LwUtilPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Converts a workspace path into a java.io.File object
	 * @param path
	 */
	public static File getFile(String path) {
		// The path is always resolved as a folder handle, even when it names a file. The file
		// comes from that handle's filesystem location.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().getFolder(Path.fromPortableString(path));
		return resource.getLocation().toFile();
	}
	
	/**
	 * Refreshes a resource and all its members
	 * @param path
	 */
	public static void refreshResource(String path) {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().getFolder(Path.fromPortableString(path));
		try {
			// DEPTH_INFINITE syncs the folder and every descendant with the file system.
			resource.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			// ignore errors
		}
	}

	/**
	 * Imports a resource into the workspace
	 * @param src
	 * @param environmentFolder
	 * @throws IOException 
	 * @throws CoreException 
	 */
	public static void importResource(String src,IFolder environmentFolder) throws IOException, CoreException {
		// A null or empty source path returns without touching the folder.
		if (src==null || src.length()<=0) return;
		URL url = getDefault().getBundle().getEntry(src);
		InputStream is = url.openConnection().getInputStream();
		String name = url.getFile();
		// The target name is the text after the last '/', so "/data/x.txt" becomes "x.txt". With
		// no '/', lastIndexOf gives -1, so the whole string is kept.
		name = name.substring(name.lastIndexOf('/')+1);
		IFile dest = environmentFolder.getFile(name);
		// An existing file is replaced with force and keep-history set. Otherwise a new file is
		// created.
		if (dest.exists()) {
			dest.setContents(is, true, true, null);
		} else {
			dest.create(is, true, null);
		}
		
	}
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Kept in a static field so getContext can hand it out without an instance.
		LwUtilPlugin.context = context;
		// load the extension point
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Each "annotator" element becomes an Annotator. Its "resource" children are added to that
		// Annotator's resource list.
		IExtensionPoint ep = registry.getExtensionPoint("com.ibm.watson.langware.customAnnotators");
		IExtension[] extensions = ep.getExtensions();
		for (IExtension ext : extensions) {
			IConfigurationElement[] ae = ext.getConfigurationElements();
			for (IConfigurationElement e : ae) {
				// process the elements
				if (e.getName().equals("annotator")) {
					String desc = e.getAttribute("descriptor");
					String name = e.getAttribute("name");
					String documentation = e.getAttribute("documentation");
					Annotator a = new Annotator(name,desc,documentation);
					IConfigurationElement resources[] = e.getChildren("resource");
					for (IConfigurationElement r : resources) {
						String res = r.getAttribute("resource");
						a.getResources().add(res);
					}
					// Entries are keyed by name, so a later extension with the same name replaces
					// an earlier one. The same holds for parsing rules and dictionaries.
					annotators.put(name,a);
				}
			}
		}
		
		ep = registry.getExtensionPoint("com.ibm.watson.langware.parsingRules");
		extensions = ep.getExtensions();
		for (IExtension ext : extensions) {
			IConfigurationElement[] ae = ext.getConfigurationElements();
			for (IConfigurationElement e : ae) {
				// process the elements
				if (e.getName().equals("parsingrules")) {
					String types = e.getAttribute("types");
					String name = e.getAttribute("name");
					String documentation = e.getAttribute("documentation");
					String jar = e.getAttribute("jar");
					parsingRules.put(name,new ParsingRules(name,jar,documentation,types));
				}
			}
		}
		
		ep = registry.getExtensionPoint("com.ibm.watson.langware.dictionaries");
		extensions = ep.getExtensions();
		for (IExtension ext : extensions) {
			IConfigurationElement[] ae = ext.getConfigurationElements();
			for (IConfigurationElement e : ae) {
				// process the elements
				if (e.getName().equals("dictionary")) {
					String types = e.getAttribute("types");
					String name = e.getAttribute("name");
					String documentation = e.getAttribute("documentation");
					String dic = e.getAttribute("dic");
					dictionaries.put(name,new Dictionary(name,dic,documentation,types));
				}
			}
		}

	}

}
