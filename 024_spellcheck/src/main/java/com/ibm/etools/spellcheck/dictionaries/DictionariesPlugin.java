package com.ibm.etools.spellcheck.dictionaries;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The spell-check dictionaries: the folder "dic" of the bundle that holds this class, with one
 * .dic file per language (made with com.ibm.dltj.Dictionary).
 */
public class DictionariesPlugin extends Plugin {

	private static DictionariesPlugin plugin;

	public DictionariesPlugin() {
		plugin = this;
	}

	public static synchronized DictionariesPlugin getDefault() {
		if (plugin == null) new DictionariesPlugin();
		return plugin;
	}

	/** The folder of the .dic files, or null when it cannot be found. */
	public IPath getDictionaryIPath() {
		Bundle bundle = FrameworkUtil.getBundle(DictionariesPlugin.class);
		if (bundle == null) return null;
		URL url = FileLocator.find(bundle, new Path("dic"), null);
		if (url == null) return null;
		try {
			return new Path(new File(FileLocator.toFileURL(url).getPath()).getAbsolutePath());
		} catch (IOException e) {
			return null;
		}
	}
}
