package com.ibm.smarts.ca.api;

import com.ibm.smarts.core.util.RequestContext;
import com.ibm.smarts.store.api.provider.IStoreProvider;
import com.ibm.smarts.store.impl.ModuleStore;
import com.ibm.smarts.system.KnowledgeDiscoveryService;
import com.ibm.smarts.system.SmartsSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Stand-in for the product's embedded analytics system. Its store holds modules as
 * {@code <id>.json} files in the folder the setting {@code smarts.store.dir} names (none: an
 * empty store).
 */
public class SmartsCaSystem extends SmartsSystem<SmartsCaSystem> {

	public static final String STORE_DIR = "smarts.store.dir";

	private static volatile SmartsCaSystem running;

	private final Properties config;
	private final KnowledgeDiscoveryService kds = new KnowledgeDiscoveryService();
	private ModuleStore store;

	private SmartsCaSystem(Properties config) {
		this.config = config;
	}

	public static SmartsCaSystem with(Properties config) {
		return new SmartsCaSystem(config);
	}

	/** The system last initialized in this process, or null. */
	public static SmartsCaSystem running() {
		return running;
	}

	@Override
	public synchronized void componentInitialize(RequestContext rc) {
		long start = System.currentTimeMillis();
		String dir = config.getProperty(STORE_DIR);
		Path folder = dir == null ? null : Paths.get(dir);
		if (folder != null && !Files.isDirectory(folder)) {
			throw new IllegalStateException(STORE_DIR + " is no folder: " + dir);
		}
		store = new ModuleStore(folder);
		running = this;
		rc.requestMetrics.put("SmartsCaSystem.initialize", System.currentTimeMillis() - start);
	}

	@Override
	public IStoreProvider getStoreProvider() {
		return store;
	}

	@Override
	public KnowledgeDiscoveryService getKnowledgeDiscoveryService() {
		return kds;
	}
}
