package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.BuilderSupport;
import com.ibm.dltj.builder.Constants;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.attributes.AttributeInfo;
import com.ibm.dltj.builder.codegen.compiler.CodeClassLoader;
import com.ibm.dltj.builder.codegen.compiler.JavaCompiler;
import com.ibm.dltj.builder.codegen.compiler.JavaCompilerFactory;
import com.ibm.dltj.builder.types.AnnotationTypeData;
import com.ibm.dltj.builder.uima.UimaFeature;
import com.ibm.dltj.builder.util.JarUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;

/**
 * Compile and add an auto-generated gloss.
 * <p>
 * This class adds generated gloss classes to the dictionary JAR, as well as
 * registering them with the {@link BuilderSupport}.
 */
class AutoGlossBuilder {

  /**
   * Set of used variable names, to make sure there are no collisions.
   */
  private final Set<String> _variableNames = new TreeSet<>();

  /**
   * Loader that understands loading code loaded via bytes (which we can then add
   * to a JAR file).
   */
  private final CodeClassLoader _classLoader = new CodeClassLoader(getClass().getClassLoader());


  /**
   * Fields and contents share one name space, and _variableNames is never cleared, so a name
   * already used by an earlier gloss from this builder is also rejected.
   */
  private void checkGlossInfo(GlossBuildInfo buildInfo) throws BuildStopException {
    for (MemberInfo info : buildInfo.getFields().values()) {
      checkVariableName(info);
    }
    for (MemberInfo info : buildInfo.getContents().values()) {
      checkVariableName(info);
    }
  }

  /**
   * Records the name after checking it, so the first use passes and any later use with the same
   * name stops the build.
   */
  private void checkVariableName(MemberInfo info) throws BuildStopException {
    String varName = info.getVariableName();
    if (_variableNames.contains(varName)) {
      Log.logError("error.dupvarname", varName);
      throw new BuildStopException();
    }
    _variableNames.add(varName);
  }


  /**
   * Compile and register an auto-generated gloss.
   * <p>
   * This method compiles the generated gloss class, adding it to the dictionary and
   * registering it with {@link BuilderSupport}. This also makes sure that the gloss
   * classes will be added to the generated dictionary JAR file(s).
   * @param buildInfo Build information about the gloss (also used to write it).
   * @param context Current build context.
   * @param support the builder support class.
   * @return The generated gloss class.
   */
  public Class<?> compileGloss(GlossBuildInfo buildInfo, BuildContext context, BuilderSupport support) throws BuildStopException, DLTException {
    // Checked before anything is written, so a duplicate name stops the build before a source file
    // or JAR entry is made.
    checkGlossInfo(buildInfo);
    IGlossSourceWriter glossSource = buildInfo.getSourceWriter();

    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.compilegloss", glossSource.getGlossName());
    }

    // Location of the generated source file
    File dir = context.getSourceDir();
    String className = glossSource.getGlossName().getClassName();
    File sourceFile = new File(dir, className + ".java");


    // The source has to be on disk before the compile step, which is given only its path.
    int typeCode = writeGloss(glossSource, sourceFile, context);

    JavaCompiler compiler = JavaCompilerFactory.getCompiler();
    int rc = compiler.compile(sourceFile.getPath(), context);
    if (rc != 0) {
      Log.logError("error.compile");
      throw new BuildStopException();
    }
    // Reads the class file from the same directory as the source, so the compiler must write its
    // output there.
    byte classData[] = CodeClassLoader.getClassData(new File(dir, className + ".class"));

    // Adds the bytes to the JARs before loading, so the JARs get exactly the bytes that are loaded
    // and registered.
    addToJar(context, className, classData);

    @SuppressWarnings("unchecked")
    Class<? extends Gloss> glossClass = (Class<? extends Gloss>) _classLoader.loadClass(glossSource.getGlossName().getName(), classData);
    // When the dictionary goes into the generation JAR, the class bytes are left out of the
    // registration; otherwise they are passed with it.
    if (context.isDictionaryInGenJar()) {
      support.registerGloss(typeCode, glossClass, null);
    }
    else {
      support.registerGloss(typeCode, glossClass, classData);
    }
    return glossClass;
  }

  private void addToJar(BuildContext context, String glossName, byte[] classData) throws BuildStopException {
    // If there is a generation JAR file, then add the gloss class
    // to the jar file.
    try {
      JarOutputStream jarStream = context.getGenJarStream();
      if (jarStream != null) {
        JarUtil.addToJar(classData, jarStream, Constants.JAR_PATH + glossName + ".class");
      }
      // getUimaPear() is called every time and must not return null; either stream may be null,
      // and each non-null one gets the same entry path.
      JarOutputStream pearStream = context.getUimaPear().getPearGlossJarStream();
      if (pearStream != null) {
        JarUtil.addToJar(classData, pearStream, Constants.JAR_PATH + glossName + ".class");
      }
    } catch (IOException e) {
      Log.logError("error.ioe", e.getMessage());
      throw new BuildStopException();
    }
  }

  private int writeGloss(IGlossSourceWriter glossSource, File sourceFile, BuildContext context) throws BuildStopException {
    int typeCode = 0;    
    try {
      Writer writer = null;
      try {
        // One writer receives the source file and the generation and PEAR JAR streams, and it is
        // closed in finally even when writing fails.
        writer = new JarAndFileWriter(new FileWriter(sourceFile), context.getGenJarStream(), context.getUimaPear().getPearStream(),
            glossSource.getGlossName().getClassName());

        glossSource.write(writer);
        // Parsed only after a successful write; a non-numeric type code throws
        // NumberFormatException, which is not turned into BuildStopException.
        typeCode = Integer.parseInt(glossSource.getTypeCode());
      } finally {
        if (writer != null) {
          writer.close();
        }
      }
    } catch (IOException e) {
      Log.logError("error.ioe", e.getMessage());
      throw new BuildStopException();
    }
    return typeCode;
  }

  /**
   * Make a gloss classname from the element name.
   * @param name of element.
   */
  public static String getGlossName(String name) {
    if (name.startsWith("com.ibm.dltj.gloss.user")) {
      // Names in the user gloss package are returned without the package prefix.
      return name.substring("com.ibm.dltj.gloss.user".length() + 1);
    }
    
    // The name must be non-empty, and a leading underscore must be followed by at least one
    // character. For example, "_word" gives "WordGloss" and "word" gives "WordGloss".
    StringBuilder buff = new StringBuilder("Gloss".length() + name.length());
    int index = 0;
    if (name.charAt(0) == '_') {
      index = 1;
    }
    buff.append(Character.toUpperCase(name.charAt(index)));
    buff.append(name.substring(index + 1));
    buff.append("Gloss");
    return buff.toString();
  }


  private static abstract class BaseInfo implements MemberInfo {
    private final boolean _multiple;

    BaseInfo(boolean multiple) {
      _multiple = multiple;
    }

    @Override
    public boolean isMultiple() {
      return _multiple;
    }
  }

  /**
   * Implementation of gloss info for an element.
   */
  static class ElementInfo extends BaseInfo {
    private final AnnotationTypeData _typeData;

    ElementInfo(AnnotationTypeData typeData, boolean multiple) {
      super(multiple);
      _typeData = typeData;
    }

    @Override
    public MemberType getMemberType() {
      return _typeData.getMemberType();
    }

    @Override
    public UimaFeature getUimaFeature() {
      return _typeData.getUimaFeature();
    }

    @Override
    public String getVariableName() {
      // The field name wins over the element name, and an underscore is prefixed, so "pos" gives
      // "_pos".
      String name = _typeData.getFieldName() != null ? _typeData.getFieldName() : _typeData.getElName();
      StringBuilder buff = new StringBuilder(name.length() + 1);
      buff.append('_');
      buff.append(name);
      return buff.toString();
    }
  }

  /**
   * Implementation of gloss info for an attribute.
   */
  static class AttributeMemberInfo extends BaseInfo {
    private final AttributeInfo _attr;

    AttributeMemberInfo(AttributeInfo attr, boolean multiple) {
      super(multiple);
      _attr = attr;
    }

    @Override
    public MemberType getMemberType() {
      return _attr.getMemberType();
    }

    @Override
    public UimaFeature getUimaFeature() {
      return _attr.getUimaFeature();
    }

    @Override
    public String getVariableName() {
      // Same rule as for elements: the field name is preferred and an underscore is prefixed.
      String name = _attr.getFieldName() != null ? _attr.getFieldName() : _attr.getElName();
      StringBuilder buff = new StringBuilder(name.length() + 1);
      buff.append('_');
      buff.append(name);
      return buff.toString();
    }
  }
}
