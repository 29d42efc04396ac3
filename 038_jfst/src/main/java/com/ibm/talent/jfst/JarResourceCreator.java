/*
 * Loads two files from a jar-packaged resource, a rule-to-type mapping file and a cascade
 * manifest, whose paths are the values of the attributes "LanguageWare-JFST-Type-Mappings" and
 * "LanguageWare-JFST-Cascade" in the jar manifest's main section. getJar opens the jar from the
 * configured resource URI through the input/output loader on first use and caches it, so
 * loadRuleBundleMappings and getManifestReader read the same JarFile. A missing mappings entry
 * yields null, while a missing cascade entry is an error. Every IOException is rethrown as
 * JFSTAEProcessException "error.jar.load" carrying the jar name or URI.
 */
package com.ibm.talent.jfst;

import com.ibm.talent.jfst.config.ManifestReader;
import com.ibm.talent.jfst.type.RuleMappings;
import com.ibm.talent.jfst.type.TypeMapStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarResourceCreator
extends ResourceCreator {
	/**
	 * Cached result of getJar; null until the loader first returns a jar.
	 */
	private JarFile jar = null;

	public JarResourceCreator(ResourceCreatorConfig resourceConfig)
			throws JFSTAEProcessException {
		super(resourceConfig);
	}

	protected JarResourceCreator(ResourceCreatorConfig resourceConfig,
			InputOutputLoader inputOutputLoader) throws JFSTAEProcessException {
		super(resourceConfig, inputOutputLoader);
	}

	protected TypeMapStore loadRuleBundleMappings() throws JFSTAEProcessException {
		// The local variable shadows the field; it is filled through getJar so the jar is opened
		// on demand.
		JarFile jar = getJar();
		if (jar == null) {
			return null;
		}

		return loadMappingsFromJar(jar);
	}

	private TypeMapStore loadMappingsFromJar(JarFile jar) throws JFSTAEProcessException {
		BufferedReader mappingsFileReader = getRuleMappingsFileFromJar(jar);

		if (mappingsFileReader != null) {
			// RuleMappings parses the file into a symbol-to-type map, and TypeMapStore then
			// resolves those type names against the configured type system.
			RuleMappings mappings = new RuleMappings(mappingsFileReader, this.resourceConfig.getLogger());
			Map<String, String> mapMappings = mappings.getSymbolToTypeMappings();

			TypeMapStore typeMapStore = new TypeMapStore(mapMappings);
			typeMapStore.loadTypesFromTypeSystem(this.resourceConfig
					.getTypeSystem());
			return typeMapStore;
		}

		return null;
	}

	private BufferedReader getRuleMappingsFileFromJar(JarFile jar)
			throws JFSTAEProcessException {
		try {
			Manifest jarManifest = jar.getManifest();
			String mappingsFilePath = readJarManifest(jarManifest,
					"LanguageWare-JFST-Type-Mappings");

			// Type mappings are optional, so a jar without the attribute simply has no
			// TypeMapStore.
			if (mappingsFilePath == null) {
				return null;
			}

			return this.inputOutputLoader.loadFileStreamReaderFromJar(
					mappingsFilePath, jar);
		} catch (IOException e) {
			// Failures from reading the manifest and from opening the entry both land here and are
			// reported under the jar's name.
			throw new JFSTAEProcessException("error.jar.load", jar.getName());
		}
	}

	protected ManifestReader getManifestReader() throws JFSTAEProcessException {
		BufferedReader cascadeFileReader = getCascadeManifestFromJar(getJar());
		ManifestReader reader = new ManifestReader(cascadeFileReader);
		reader.setLogger(this.resourceConfig.getLogger());

		// The source URL comes from the resource URI; a MalformedURLException during conversion
		// becomes "error.cascade_manifest.in".
		reader.setSourceUrl(getSourceUrlString());
		ensureMaxGrammarPatternSetIfNeeded(reader);
		return reader;
	}

	private BufferedReader getCascadeManifestFromJar(JarFile jar)
			throws JFSTAEProcessException {
		try {
			Manifest jarManifest = jar.getManifest();
			String cascadeManifestPath = readJarManifest(jarManifest,
					"LanguageWare-JFST-Cascade");

			// Unlike the mappings file, the cascade manifest is required, so its absence closes
			// the jar and raises an error instead of returning null.
			if (cascadeManifestPath == null) {
				jar.close();
				throw new JFSTAEProcessException(
						"error.jar.cascade_manifest.load", jar.getName()
								+ ": Unspecified manifest name");
			}

			return this.inputOutputLoader.loadFileStreamReaderFromJar(
					cascadeManifestPath, jar);
		} catch (IOException e) {
			throw new JFSTAEProcessException("error.jar.load", jar.getName());
		}
	}

	/**
	 * Scans the main attributes and compares each key's string form exactly with findKey,
	 * returning the first matching value; a jar without a manifest, or without the key, gives
	 * null.
	 */
	private String readJarManifest(Manifest jarManifest, String findKey) {
		if (jarManifest == null) {
			return null;
		}

		Set<Map.Entry<Object, Object>> manifestEntries = jarManifest
				.getMainAttributes().entrySet();

		for (Map.Entry<Object, Object> entry : manifestEntries) {
			if (((Attributes.Name) entry.getKey()).toString().equals(findKey)) {
				return (String) entry.getValue();
			}
		}

		return null;
	}

	private String getSourceUrlString() throws JFSTAEProcessException {
		URI uri = this.resourceConfig.getResourceUri();

		try {
			return getUriAsString(uri);
		} catch (MalformedURLException mue) {
			throw new JFSTAEProcessException("error.cascade_manifest.in", uri == null ? "null"
					: uri.toString());
		}
	}

	/**
	 * Opens the jar lazily and only once; later calls return the cached instance without touching
	 * the URI again.
	 */
	protected JarFile getJar() throws JFSTAEProcessException {
		if (this.jar == null) {
			URI jarUri = this.resourceConfig.getResourceUri();

			try {
				this.jar = this.inputOutputLoader.loadJarFile(jarUri);
			} catch (IOException ioe) {
				throw new JFSTAEProcessException("error.jar.load", jarUri == null ? "null"
						: jarUri.toString());
			}
		}

		return this.jar;
	}
}
