package com.ibm.dltj.icu;

import java.io.File;
import java.io.IOException;

/**
 * This is responsible for collecting file names and other information
 * necessary to build a jar file.
 *
 */
public class RuleParserContext
{
   static String  getCopyright()
   {
      return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
   }

   /** ICU binary directory or {@code null}. */
   private File _icuDir;

   /** The object that maintains rule input charset and file information. */
   private EncodedFilePath _input;

   /** The output jar file name. */
   private File _jar;

   /** The type system output file name, or null for none. */
   private File _typeSystem;

   /** The temp file for tag output. Will be jar output directory. */
   private File _tagTemp;

   /** The temp file for rule output. Will be jar output directory. */
   private File _ruleTemp;

   /** The brk-file permanent output or temp output. */
   private File _brkFile;

   /** True if {@link #_brkFile} should be kept, false otherwise. */
   private boolean _keepBrk;

   /**
    * Constructor.
    */
   public RuleParserContext()
   {
      // The input object always exists, so getInput never returns null.
      _input = new EncodedFilePath();
   }

   /**
    * Reset internal data so this object may be reused.
    */
   public void reset()
   {
      // The ICU directory and the tag and rule temp files are kept; only input, jar, type system
      // and brk settings are cleared.
      _input = new EncodedFilePath();
      _jar = null;
      _typeSystem = null;
      // _keepBrk and _brkFile are cleared together, so a later run makes and deletes its own temp
      // brk file.
      _keepBrk = false;
      _brkFile = null;
   }
   
   /**
    * Gets the input file to parse.  If {@link #setInput(File)} has not been
    * called, the returned {@link EncodedFilePath} will have a {@code null}
    * path.
    * @return the object representing this instance's input; never {@code null}
    */
   public EncodedFilePath getInput()
   {
      return _input;
   }
   
   /**
    * Sets the input to parse.
    * @param input the input to parse
    */
   public void setInput( final File input )
   {
      // input must not be null; its absolute path is stored.
      _input.setPath( input );
   }
   
   /**
    * Configures the character set to use when reading the input.
    * @param charset the charset to use; may be {@code null}
    */
   public void setInputCharset( final String charset )
   {
      // A null charset means the platform default encoding.
      _input.setCharset( charset );
   }

   /**
    * The type system file name.
    * @return the type system; may be {@code null}
    */
   public File getTypeSystem()
   {
      return _typeSystem;
   }

   /**
    * Sets the type system file.
    * @param typeSystem the system; may be {@code null}
    */
   public void setTypeSystem( final File typeSystem )
   {
      _typeSystem = typeSystem;
   }

   /**
    * The name of the final output jar file.
    * @return the jar; possibly {@code null}
    */
   public File getJar()
   {
      return _jar;
   }

   /**
    * Sets the jar.
    * @param jar the jar; may be {@code null}
    */
   public void setJar( final File jar )
   {
      _jar = jar;
   }

   /**
    * Lazily creates and returns a temporary file in the jar's directory.
    * @return the tag output
    * @throws IOException if any problem creating the temporary file
    */
   public File getTagOutput()
   throws IOException
   {
      // The jar must be set first: the temp file goes in its parent directory. A bare name such as
      // "out.jar" has no parent, and createTempFile then uses the system temp directory. Names
      // look like "irp12345.tags".
      if ( _tagTemp == null )
      {
         _tagTemp =
            File.createTempFile( Constants.TMP_PREFIX, Constants.EXT_TAGS,
                                 _jar.getParentFile() );
      }
      return _tagTemp;
   }

   /**
    * Lazily creates and returns a temporary file in the jar's directory.
    * @return the rule output
    * @throws IOException if any problem creating the temporary file
    */
   public File getRuleOutput()
   throws IOException
   {
      if ( _ruleTemp == null )
      {
         // Same rule as the tag file, with the .rule suffix, e.g. "irp12345.rule".
         _ruleTemp =
            File.createTempFile( Constants.TMP_PREFIX, Constants.EXT_RULE,
                                 _jar.getParentFile() );
      }
      return _ruleTemp;
   }

   /**
    * Returns the brk output, lazily creating a temporary file in the jar's
    * directory if none was set.
    * @return the binary brk output
    * @throws IOException if any problem creating the temporary file
    */
   public File getBrkOutput()
   throws IOException
   {
      // Made only when no brk output was set; _keepBrk stays false, so this file is deleted after
      // the jar is built.
      if ( _brkFile == null )
      {
         _brkFile =
            File.createTempFile( Constants.TMP_PREFIX, Constants.EXT_BRK,
                                 _jar.getParentFile() );
      }
      return _brkFile;
   }
   
   /**
    * Indicates whether or not the binary brk should be kept.
    * @return {@code true} if the brk should be kept; {@code false} otherwise
    */
   public boolean isKeepBrk()
   {
      return _keepBrk;
   }
   
   /**
    * Sets the brk file output.
    * @param out the brk output; may be {@code null}
    */
   public void setBrkOutput( final File out )
   {
      // Any call, even with null, marks the brk as kept; with null, getBrkOutput then makes a temp
      // file that is kept.
      _brkFile = out;
      _keepBrk = true;
   }
   
   /**
    * Gets the ICU directory, if known.
    * @return the directory, or {@code null}
    */
   File getIcuDir()
   {
      return _icuDir;
   }
   
   /**
    * Sets the directory containing ICU compiler binaries.
    * @param icuDir the ICU compiler directory; may be {@code null}
    */
   public void setIcuDir( final File icuDir )
   {
      _icuDir = icuDir;
   }
}
