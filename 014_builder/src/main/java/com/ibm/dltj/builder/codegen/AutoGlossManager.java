package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.BuilderSupport;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.types.TypeInfoManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Main entry into auto-generated gloss support. Callers only have to call
 * {@link #buildGlosses(BuildContext, BuilderSupport, TypeInfoManager)} to build
 * all of the gloss data.
 */
public class AutoGlossManager {

  /**
   * Mapping of gloss names to their generated gloss classes.
   */
  private final Map<GlossName, Class<?>> _glossClassMap = new TreeMap<>();

  /**
   * Singleton instance.
   */
  private static final AutoGlossManager s_instance = new AutoGlossManager();



  /**
   * Return the singleton instance of the manager.
   */
  public static AutoGlossManager getDefault() {
    return s_instance;
  }

  private AutoGlossManager() {
  }

  /**
   * Build auto-generated gloss data.
   */
  public void buildGlosses(BuildContext context, BuilderSupport support, TypeInfoManager typeInfoManager) throws BuildStopException, DLTException {
    // The singleton outlives a build, so the map is cleared so that lookups never return classes
    // from an earlier build.
    _glossClassMap.clear();
    // The assembler gets the live map rather than a copy. TreeMap needs GlossName keys that are
    // mutually comparable.
    GlossAssembler assembler = new GlossAssembler(context, support, typeInfoManager, _glossClassMap);
    assembler.assembleGlossData();
    assembler.buildDataGlosses();
  }

  /**
   * Get an auto-generated gloss class.
   * @param glossName the gloss name of the class.
   * @return The class or {@code null} if it is not found.
   */
  public Class<?> getGlossClass(GlossName glossName) {
    return _glossClassMap.get(glossName);
  }
}
