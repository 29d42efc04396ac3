package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.format.BuildFormat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.xml.sax.SAXException;

/**
 * Dictionary builder as an Ant task.
 * <p>
 * Example:
 * <pre>
 * &lt;target name="dict" 
 *         depends="classes"&gt;
 *   &lt;taskdef resource="com/ibm/dltj/builder/ant/builder.properties"/&gt;
 *   &lt;dictbuild input="data/rawdict.xml" 
 *           dictionary="gen/mydict.dict.xml" 
 *           schema="com/ibm/builder/lgwschema.xml"
 *           stylesheet="com/ibm/builder/lgwstyle.xsl"
 *           language="en_US"
 *           version="8.2.0.0"
 *           copyright="Copyright 2008 (c)"/&gt;
 * &lt;/target&gt;
 * </pre>
 * </p>
 */
public class DictionaryBuilderAnt extends Task {
  /**
   * One builder per task object. Ant calls the attribute setters below, which write into its
   * context before execute().
   */
  private final DictionaryBuilder _builder = new DictionaryBuilder();
  private Path _classPath;
  /**
   * Set when a log file is given, so execute() does not send output to the Ant log instead.
   */
  private boolean _setLog = false;
  private final List<FileSet> _supportDictionaries = new ArrayList<FileSet>();
  private final List<FileSet> _oovDictionaries = new ArrayList<FileSet>();
  
  /**
   * Executes the Ant task.
   * @throws BuildException
   */
  @Override
  public void execute() throws BuildException {
    try {
      // Without a log attribute, builder output goes to this task's Ant log at INFO level.
      if (!_setLog) Log.setLog(new LogStream());
      
      BuildContext context = _builder.getBuildContext();
      // File sets are expanded only when the task runs, against the project's base directory.
      context.setSupportDictionaries(getFiles(_supportDictionaries));
      context.setOOVDictionaries(getFiles(_oovDictionaries));
      // Only a classpath given to the task replaces one from a config file.
      if (_classPath != null) {
        context.setClassPath(_classPath.toString());
      }
      
      _builder.build();
      
    } catch (TransformerConfigurationException e) {
      throw new BuildException(e);
    } catch (DLTException e) {
      throw new BuildException(e);
    } catch (ParserConfigurationException e) {
      throw new BuildException(e);
    } catch (IOException e) {
      throw new BuildException(e);
    } catch (SAXException e) {
      throw new BuildException(e);
    } finally {
      // The context is cleared after every run, whether it succeeded or failed.
      _builder.reset();
    }
  }
  
  // ==============================================================================
  // Attributes exported as Ant task settings.
  
  /**
   * Sets the operation of the builder (create, update, etc.)
   * @param value operation of the builder
   * @throws BuildStopException
   */
  public void setOperation(BuildOperation.AntAttribute value) throws BuildStopException {
    _builder.getBuildContext().setOperation(value.getValue());
  }

  /**
   * Sets the format of the dictionary to create.
   * @param value dictionary format
   * @throws BuildStopException
   */
  public void setFormat(BuildFormat.AntAttribute value) throws BuildStopException {
    _builder.getBuildContext().setFormat(value.getValue());
  }

  /**
   * Sets the release compatibility of the dictionary to create.
   * @param value release compatibility
   * @throws BuildStopException
   */
  public void setReleasecompatibility(ReleaseCompatibility.AntAttribute value) throws BuildStopException {
    _builder.getBuildContext().setReleaseCompatibility(value.getValue());
  }

  /**
   * Sets the output dictionary file name.
   * @param value output dictionary
   */
  public void setDictionary(File value) {
    // Ant resolves File attributes against the project base directory before this is called.
    _builder.getBuildContext().setOutFileName(value.getPath());
  }

  /**
   * Sets the input file for building the dictionary.
   * @param value input dictionary description
   */
  public void setInput(File value) {
    _builder.getBuildContext().setInFileName(value.getPath());
  }

  /**
   * Sets the schema file
   * @param schema XML schema file to use
   */
  public void setSchema(File schema) {
    _builder.getBuildContext().setSchema(schema.getPath());
  }
  
  /** Sets the language
   * @param lang name of the language (e.g., "fr", "fr_CA")
   * @throws BuildStopException 
   */
  public void setLanguage(String lang) throws BuildStopException {
    _builder.getBuildContext().setLocale(lang);
  }

  /**
   * Sets the log file
   * @param log name of log
   */
  public void setLog(File log) {
    // Marks the log as set so execute() keeps this file rather than the Ant log.
    Log.setLog(log.getPath());
    _setLog = true;
  }

  /**
   * Sets the version of the built dictionary
   * @param ver version string
   */
  public void setVersion(String ver) {
    _builder.getBuildContext().setVersion(ver);
  }

  /**
   * Sets the copyright string for the built dictionary
   * @param copy copyright string
   * @throws BuildStopException 
   */
  public void setCopyright(String copy) throws BuildStopException {
    _builder.getBuildContext().setCopyright(copy);
  }

  /**
   * Sets the description of the built dictionary
   * @param desc description string
   */
  public void setDescription(String desc) {
    _builder.getBuildContext().setDescription(desc);
  }

  /**
   * Sets the XSL stylesheet to run dictionary creation from
   * @param sheet XSL Style sheet
   */
  public void setStylesheet(File sheet) {
    _builder.getBuildContext().setStyleSheet(sheet.getPath());
  }

  /**
   * Controls multiword processing
   * @param value multiword/single word processing
   */
  public void setMultiword(boolean value) {
    _builder.getBuildContext().setMultiWord(value);
  }

  /**
   * Sets the normalization to use on dictionary keys.
   * @param norm normalization operation
   * @throws BuildStopException if the normalization is invalid
   */
  public void setNormalization(Normalization.AntAttribute norm) throws BuildStopException {
    _builder.getBuildContext().setNormalization(norm.getValue());
  }

  /**
   * Sets the source directory for this build
   * @param dir source directory overriding the input directory if set
   * @throws BuildStopException
   */
  public void setSourcedir(File dir) throws BuildStopException {
    _builder.getBuildContext().setSourceDir(dir.getPath());
  }
  
  /**
   * Sets the name of the jar containing generated Java code
   * @param jar name of the jar to create
   */
  public void setGenjar(File jar) {
    _builder.getBuildContext().setGenJar(jar.getPath());
  }
  
  /**
   * @deprecated use {@link #setGenjar(File)} instead.
   * @param jar
   */
  @Deprecated
  public void setSourcejar(File jar) {
    // Same effect as setGenjar.
    _builder.getBuildContext().setGenJar(jar.getPath());
  }

  /**
   * Turn on/off of dictionary embedding into the generated jar. This parameter is
   * ignored if <code>genjar</code> is not set.
   * @param value true or false
   */
  public void setDictionaryingenjar(boolean value) {
    _builder.getBuildContext().setDictionaryInGenJar(value);
  }
  
  /**
   * Sets the name of a jar to load existing classes from
   * @param jar name of class jar file to load
   */
  public void setLoadjar(File jar) {
    _builder.getBuildContext().setLoadJar(jar.getPath());
  }

  /**
   * Sets an XML configuration file to use in this build
   * @param xml configuration file
   */
  public void setConfig(File xml) {
    // The config file is read at once into the context, so its values and other attributes
    // overwrite one another in the order they are applied.
    _builder.readXMLParameters(xml.getPath());
  }
  
  /**
   * Sets the type of build (UIMA type instances, Java objects, both, etc.
   * @param buildType specification string of the build types
   */
  public void setBuildtype(String buildType) {
    _builder.getBuildContext().setBuildType(buildType);
  }

  /**
   * Sets additional capabilities to omit
   */
  public void setOmit(String omit) {
    _builder.getBuildContext().setOmit(omit);
  }

  /**
   * Sets the location of a single-namespace XML schema file
   * @param schemaLoc location of the schema file
   */
  public void setNonsschema(File schemaLoc) {
    _builder.getBuildContext().setNoNameSpaceSchema(schemaLoc.getPath());
  }

  /**
   * Sets the location(s) of external schema schemas
   * @param loc schema locations
   */
  public void setExtschema(String loc) {
    _builder.getBuildContext().setExternalSchema(loc);
  }

  /**
   * Sets the tracing level of this build operation. True generates a lot
   * of messages.
   * @param trace true to log all messages
   */
  public void setTrace(boolean trace) {
    // Once logging is OFF, trace cannot switch it back on, so logging="false" always wins
    // whichever attribute is set first.
    if (Log.getLevel() == Level.OFF) return;
    
    if (trace) {
      Log.setLevel(Level.ALL);
    } else {
      // trace="false" sets INFO rather than keeping the current level.
      Log.setLevel(Level.INFO);
    }
  }
  
  /**
   * Sets logging on or off, overriding any log file specified.
   * @param logging turns on (true) and off (false) logging
   */
  public void setLogging(boolean logging) {
    // true leaves the current level unchanged; only false has an effect.
    if (!logging) Log.setLevel(Level.OFF);
  }
  
  /**
   * Sets processing interval for progress events
   * @param interval interval for progress events (entries)
   */
  public void setProcessedinterval(int interval) {
    _builder.getBuildContext().setProcessInterval(interval);
  }
  
  /**
   * Sets specific UIMA type system descriptor to use in UIMA processing
   * @param value type system descriptor
   */
  public void setUimatypesystem(File value) {
    _builder.getBuildContext().setUimaTypeSystem(value.getPath());
  }
  
  /**
   * Sets UIMA pear output file for a UIMA build.
   * @param value UIMA PEAR file name
   */
  public void setUimapear(File value) throws IOException {
    _builder.getBuildContext().setUimaPearFile(value);
  }

  /**
   * Sets UIMA pear unique identifier for a UIMA build.
   *
   * @param id a string containing a unique identifier referencing the dictionary
   */
  public void setUimapearid(String id) {
    _builder.getBuildContext().setUimaPearId(id);
  }

  /**
   * Sets whether the dictionary content can be edited.
   * @param value true to make the dictionary editable
   */
  public void setEditable(boolean value) {
    _builder.getBuildContext().setEditable(value);
  }
  
  /**
   * Sets whether the dictionary generated should be viewable via bdview
   * @param value true to make the dictionarty viewable by bdview
   */
  public void setViewable(boolean value) {
    _builder.getBuildContext().setViewable(value);
  }
  
  /**
   * Sets whether old FSA method should be used (for testing)
   * @param value true for old FSA method, false for new
   */
  public void setFsaold(boolean value) {
    _builder.getBuildContext().setFsaOld(value);
  }
  
  /**
   * Sets if record processing should continue after a fatal error.
   * @param value true to continue processing the dictionary
   */
  public void setContinueonfatalerror(boolean value) {
    _builder.getBuildContext().setContinueOnFatalError(value);
  }
  
  /**
   * Sets the canonical form of keywords - lower, upper, or first character upper
   * @param value casing: upper, lower, first character upper
   * @throws BuildStopException if the value is unknown 
   */
  public void setCase(Case.AntAttribute value) throws BuildStopException {
    _builder.getBuildContext().setCase(value.getValue());
  }
  
  /**
   * Sets if the dictionary should be saved in contracted form 
   * (only one language/locale pair).
   * @param value true to contract dictionary to form that can only hold one lang/locale
   */
  public void setContract(boolean value) {
    _builder.getBuildContext().setContract(value);
  }
  
  /**
   * Sets if DLTEnchactor classes should be inserted into the generated code
   * @param value true to insert enchaining classes
   */
  public void setEnchain(boolean value) {
    _builder.getBuildContext().setEnchain(value);
  }
  
  /**
   * Sets if a report dictionary on build statistics should be produced
   * @param value true to build statistic info in the dictionary
   */
  public void setReport(boolean value) {
    _builder.getBuildContext().setReport(value);
  }
  
  /**
   * Sets if a reverse key map should be made in the built dictionary.
   * @param value true to create a reverse map this dictionary support reverse lookup
   */
  public void setReverse(boolean value) {
    _builder.getBuildContext().setReverse(value);
  }
  
  
  // ==============================================================================
  // Ant parameters
  
  /**
   * Sets the classpath for generated Java classes to build on.
   * @param path the path to append into the classpath
   */
  public void setClasspath(Path path) {
    // Repeated classpath attributes are appended, not replaced.
    if (_classPath == null) {
      _classPath = path;
    } else {
      _classPath.add(path);
    }
  } 
  
  /**
   * Sets the classpath for generated Java classes to build on.
   * @return a new path instance
   */
  public Path createClasspath() {
    // Supports a nested classpath element. The root path is created on first use, and Ant fills
    // the returned child path.
    if (_classPath == null) {
      _classPath = new Path(getProject());
    }
    return _classPath.createPath();
  } 
  
  /**
   * Add a new filset of dictionaries for support of this build
   * @param fileSet a fileset of supporting dictionaries.
   */
  public void addSupportdictionary(FileSet fileSet) {
    _supportDictionaries.add(fileSet);
  } 
  
  /**
   * Add a new filset of dictionaries for out-of-vocabulary testing of this build
   * @param fileSet a fileset of out-of-vocabulary dictionaries.
   */
  public void addOovdictionary(FileSet fileSet) {
    _oovDictionaries.add(fileSet);
  } 
  
  /**
   * Returns an array of Files matching the list of file sets
   * @param filesetList a list of file sets
   * @return files matched by the filesets.
   */
  private File[] getFiles(List<FileSet> filesetList) {
    ArrayList<File> fileList = new ArrayList<File>();
    
    for (FileSet fileSet: filesetList) {
      // Included names are relative to the set's directory, so each one is resolved against it.
      File base = fileSet.getDir(getProject());
      DirectoryScanner dirScan = fileSet.getDirectoryScanner(getProject());
      String[] files = dirScan.getIncludedFiles();
      
      fileList.ensureCapacity(fileList.size() + files.length);
      for (String file: files) {
        fileList.add(new File(base, file));
      }
    }
    
    // An empty list of file sets gives an empty array, not null.
    return fileList.toArray(new File[fileList.size()]);
  }
  
  
  /**
   * An output stream that gets sent to the ant task log.
   */
  private class LogStream extends OutputStream {
    
    LogStream() {}
    /**
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
      // Each single-byte write becomes its own Ant log message.
      byte[] buff = { (byte) b };
      String msg = new String(buff, "utf-8");
      log(msg, Project.MSG_INFO);
    }
    
    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      // Each buffered write is decoded as UTF-8 and logged as one INFO message.
      String msg = new String(b, off, len, "utf-8");
      log(msg, Project.MSG_INFO);
    }
    
  }
  
}
