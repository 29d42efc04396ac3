/*
 * Reads the analysis engine's configuration parameters once, at construction, into typed fields
 * that the getters expose. The constructor runs readSettingsFromConfig, where each loader fetches
 * one parameter by its Setting name through readConfigParameterForSetting and applies a default.
 * logSettings then writes the results, but only when a logger was supplied. Loop settings are
 * packed into a LoopConfig. TolerateMissingTypes is the exception: it is read from the context on
 * every call and never cached.
 */
package com.ibm.talent.jfst.config;

import com.ibm.talent.jfst.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.uima.UimaContext;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Handles settings read from the AE's parameters
 */
public class GlobalConfig {

	/**
	 * Each constant carries the exact parameter name looked up in the UIMA context, so the string
	 * must match the descriptor's parameter name.
	 */
	public enum Setting {
		SofaNames("SofaNames"), FstMaxLevel("FstMaxLevel"), FstMaxGrammarName("FstMaxGrammarName"), FstMaxGrammarRuleFile("FstMaxGrammarRuleFile"), FstLimitLoops(
				"FstLimitLoops"), FstMaxLoopsCount("FstMaxLoopsCount"), LongTextParameters("LongTextParameters"), IdFeature(
				"IdFeature"), Focus("Focus"), TolerateMissingTypes("TolerateMissingTypes"), NameSpace("NameSpace"), MapAnnotationNames(
				"MapAnnotationNames"), RecursiveEngine("RecursiveEngine");

		private final String name;

		Setting(String n) {
			this.name = n;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Compared case-insensitively against FstMaxGrammarName; a match disables every grammar.
	 */
	static final String NOT_TO_RUN = "NONE";

	static final String UIMA_TT_NAMESPACE = "uima.tt.";

	/**
	 * Stored in fstMaxLevel when FstMaxGrammarName is NONE, in place of any FstMaxLevel value.
	 */
	static final int NO_GRAMMARS_RUN_LEVEL = -1;

	private final UimaContext context;

	private final Logger logger;

	Map<Setting, Object> configSettings;

	private String[] sofaNames;

	private int fstMaxLevel;

	private Pattern maxGrammarNamePattern;

	private String maxGrammarRuleFile;

	private String longTextParameters;

	private String idFeature;

	private String[] focusAnnoNames;

	private String defaultNamespace;

	private Map<String, String> descriptorSymbolToTypeMap;

	private LoopConfig loopConfig;

	private boolean legacyRecursiveEngine = false;

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2006, 2013.\n\n";
	}

	/**
	 * Reads a Boolean parameter straight from the given context and returns defaultValue when it
	 * is absent; the cast throws ClassCastException if the parameter holds another type.
	 */
	protected static boolean secureGetConfigParameterValue(UimaContext context, String aConfigSetting, boolean defaultValue) {
		Boolean paramValue = (Boolean) context.getConfigParameterValue(aConfigSetting);
		if (paramValue != null) {
			return paramValue.booleanValue();
		} else {
			return defaultValue;
		}
	}

	/**
	 * Constructor for the configuration handler class.
	 */
	public GlobalConfig(UimaContext anAEContext) {
		this(anAEContext, null);
	}

	/**
	 * Settings must be loaded before logging because logSettings reads every field; a null logger
	 * skips all logging.
	 */
	public GlobalConfig(UimaContext anAEContext, Logger aLogger) {
		super();
		this.context = anAEContext;
		this.logger = aLogger;
		readSettingsFromConfig();
		logSettings();
	}

	private void logSettings() {
		if (logger != null) {
			logger.log(Level.CONFIG, Messages.getMessage("annotator.readconfig_start"));
			logger.log(Level.CONFIG, Messages.getFormattedMessage("config.fst_max_level", fstMaxLevel));
			logger.log(Level.FINE, Messages.getFormattedMessage("config.long_text_parm", longTextParameters));

			if (maxGrammarNamePattern != null) {
				logger.log(Level.FINE, Messages.getFormattedMessage("config.fst_max_grammar_name", maxGrammarNamePattern.pattern()));
			}

			logger.log(Level.FINE, Messages.getFormattedMessage("config.fst_max_grammar_rule_file", maxGrammarRuleFile));

			logger.log(Level.FINE, Messages.getFormattedMessage("config.idfeature", idFeature));
			logger.log(Level.CONFIG, Messages.getFormattedMessage("config.namespace", defaultNamespace));

			// loopConfig and descriptorSymbolToTypeMap are created unconditionally during loading,
			// so they are non-null by this point.
			loopConfig.logConfiguration(logger);
			logDescriptorMappings();
			logFocusStrings();
			logger.log(Level.CONFIG, Messages.getMessage("annotator.readconfig_end"));
		}
	}

	private void logDescriptorMappings() {
		Set<Map.Entry<String, String>> mapEntries = descriptorSymbolToTypeMap.entrySet();
		for (Entry<String, String> entry : mapEntries) {
			logger.log(Level.FINE, Messages.getFormattedMessage("info.grammar_mapping", entry.getKey(), entry.getValue()));
		}
	}

	private void logFocusStrings() {
		if (focusAnnoNames != null) {
			for (String focusString : focusAnnoNames) {
				logger.log(Level.FINE, Messages.getFormattedMessage("info.focus", focusString));
			}
		}
	}

	/**
	 * Reads configuration from the AE.
	 */
	private void readSettingsFromConfig() {
		loadSofaSetting();
		loadCorrectFstMaxLevelAndMaxGrammar();
		loadMaxGrammarRuleFile();
		loadLongTextParameters();
		loadIdFeature();
		loadFocusAnnoNames();
		loadDefaultNamespace();
		loadDescriptorSymbolToTypeMap();
		loadLoopConfigSettings();
		loadRecursiveEngineSetting();
	}

	private void loadSofaSetting() {
		sofaNames = readConfigParameterForSetting(Setting.SofaNames, String[].class);
		// An empty array is turned into null, so callers test only one "no sofas" case.
		if ((sofaNames != null) && (sofaNames.length < 1)) {
			sofaNames = null;
		}
	}

	private void loadCorrectFstMaxLevelAndMaxGrammar() {
		String grammarName = readConfigParameterForSetting(Setting.FstMaxGrammarName, String.class);
		// For "none" in any case, FstMaxLevel is never read and the pattern stays null.
		if (shouldNotRunAnyGrammars(grammarName)) {
			maxGrammarNamePattern = null;
			// Process none of the grammars
			fstMaxLevel = NO_GRAMMARS_RUN_LEVEL;
		} else {
			loadFstMaxLevel();
			loadMaxGrammarNamePattern(grammarName);
		}
	}

	private boolean shouldNotRunAnyGrammars(String grammarName) {
		return ((grammarName != null) && NOT_TO_RUN.equalsIgnoreCase(grammarName));
	}

	private void loadFstMaxLevel() {
		Integer maxLevel = readConfigParameterForSetting(Setting.FstMaxLevel, Integer.class);
		// If the setting wasn't found in the descriptors, then we use the
		// nominal value
		// Otherwise, we use the max level given in the descriptors. If there
		// aren't any descriptors,
		// we use the nominal value to run 0 grammars.
		if (maxLevel == null) {
			// An absent FstMaxLevel gives level 0.
			fstMaxLevel = 0;
		} else {
			fstMaxLevel = maxLevel.intValue();
		}
	}

	private void loadMaxGrammarNamePattern(String grammarName) {
		// A null or empty name leaves maxGrammarNamePattern at its default null.
		if ((grammarName != null) && (grammarName.length() > 0)) {
			maxGrammarNamePattern = compilePattern(grammarName);
		}
	}

	private Pattern compilePattern(String regexPattern) {
		Pattern maxPattern;
		try {
			maxPattern = Pattern.compile(regexPattern);
		} catch (PatternSyntaxException e) {
			// An invalid regex yields null, which is indistinguishable from an absent, empty or
			// NONE grammar name.
			maxPattern = null;
		}
		return maxPattern;
	}

	private void loadMaxGrammarRuleFile() {
		maxGrammarRuleFile = readConfigParameterForSetting(Setting.FstMaxGrammarRuleFile, String.class);
	}

	private void loadLongTextParameters() {
		longTextParameters = readConfigParameterForSetting(Setting.LongTextParameters, String.class);
		if (longTextParameters == null) {
			// Defaults to an empty string so that logging and callers always get a non-null value.
			longTextParameters = "";
		}
	}

	private void loadIdFeature() {
		idFeature = readConfigParameterForSetting(Setting.IdFeature, String.class);
	}

	private void loadFocusAnnoNames() {
		focusAnnoNames = readConfigParameterForSetting(Setting.Focus, String[].class);
	}

	private void loadDefaultNamespace() {
		defaultNamespace = readConfigParameterForSetting(Setting.NameSpace, String.class);

		if (defaultNamespace == null) {
			defaultNamespace = UIMA_TT_NAMESPACE;
		}
		// Ensures a trailing dot: "my.ns" becomes "my.ns.", and an absent setting gives
		// "uima.tt.", which is unchanged.
		if (!defaultNamespace.endsWith(".")) {
			defaultNamespace = defaultNamespace + '.';
		}
	}

	private void loadDescriptorSymbolToTypeMap() {
		descriptorSymbolToTypeMap = new HashMap<String, String>();
		String[] descrmapping = readConfigParameterForSetting(Setting.MapAnnotationNames, String[].class);
		if (descrmapping != null) {
			for (int i = 0; i < descrmapping.length; i++) {
				// Each entry is split at its first comma. For example,
				// "Person,uima.tt.PersonAnnotation" maps key "Person" to
				// "uima.tt.PersonAnnotation". A later entry with the same symbol replaces the
				// earlier one.
				int ic = descrmapping[i].indexOf(',');
				String symbol = descrmapping[i].substring(0, ic);
				String TTtype = descrmapping[i].substring(ic + 1);
				descriptorSymbolToTypeMap.put(symbol, TTtype);
			}
		}
	}

	private void loadLoopConfigSettings() {
		String limitLoops = readConfigParameterForSetting(Setting.FstLimitLoops, String.class);
		Integer maxLoops = readConfigParameterForSetting(Setting.FstMaxLoopsCount, Integer.class);
		// Nulls are passed through unchanged; LoopConfig keeps its own defaults for any missing
		// value.
		loopConfig = new LoopConfig(limitLoops, maxLoops);
	}

	private void loadRecursiveEngineSetting() {
		Boolean useLegacy = readConfigParameterForSetting(Setting.RecursiveEngine, Boolean.class);

		if (useLegacy != null) {
			this.legacyRecursiveEngine = useLegacy.booleanValue();
		} else {
			// An absent RecursiveEngine parameter means the legacy engine is not used.
			this.legacyRecursiveEngine = false;
		}
	}

	private <T> T readConfigParameterForSetting(Setting setting, Class<T> expectedType) {
		String parameterName = setting.getName();
		// The cast is unchecked because the Class argument only fixes T for the compiler. A
		// parameter of another type therefore fails with ClassCastException where the caller
		// assigns the result, not here.
		return (T) context.getConfigParameterValue(parameterName);
	}

	// Getters follow

	public String[] getSofaNames() {
		return sofaNames;
	}

	public int getFstMaxLevel() {
		return fstMaxLevel;
	}

	public Pattern getMaxGrammarNamePattern() {
		return maxGrammarNamePattern;
	}

	public String getMaxGrammarRuleFile() {
		return maxGrammarRuleFile;
	}

	public String getLongTextParameters() {
		return longTextParameters;
	}

	public String getIdFeature() {
		return idFeature;
	}

	public String[] getFocusAnnoNames() {
		return focusAnnoNames;
	}

	/**
	 * True only for a non-null array with at least one element; getFocusAnnoNames may still return
	 * null.
	 */
	public boolean hasFocusAnnoNames() {
		// Return true if meaningful names are present in the array
		return ((focusAnnoNames != null) && (focusAnnoNames.length > 0));
	}

	public boolean shouldTolerateMissingTypes() {
		// Defaults to true when the parameter is absent. Unlike the other settings, the value is
		// queried from the context on every call.
		boolean missingTypeToleranced = true;
		Boolean tolerateSetting = readConfigParameterForSetting(Setting.TolerateMissingTypes, Boolean.class);
		if (tolerateSetting != null) {
			missingTypeToleranced = tolerateSetting.booleanValue();
		}
		return missingTypeToleranced;
	}

	public String getDefaultNamespace() {
		return defaultNamespace;
	}

	public Map<String, String> getDescriptorSymbolToTypeMap() {
		return descriptorSymbolToTypeMap;
	}

	public LoopConfig getLoopConfig() {
		return loopConfig;
	}

	public boolean useLegacyRecursiveEngine() {
		return legacyRecursiveEngine;
	}

	public UimaContext getUimaContext() {
		return context;
	}
}
