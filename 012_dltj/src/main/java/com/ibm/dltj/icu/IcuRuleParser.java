package com.ibm.dltj.icu;

import com.ibm.dltj.icu.rule.parser.RuleCharReader;
import com.ibm.dltj.icu.rule.parser.RuleScanner;
import com.ibm.dltj.icu.rule.uima.CompileRules;
import com.ibm.dltj.icu.rule.uima.UimaOutput;
import com.ibm.dltj.icu.rule.uima.UimaTypeSystemOutput;
import com.ibm.dltj.icu.util.IndentedPrintWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

/**
 * Command-line tool: parses an ICU rule file, writes temporary rule and tag files and an optional
 * type system file, compiles the rules with ICU and packs the result into a jar.
 */
public class IcuRuleParser
{
   static String  getCopyright()
   {
      return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
   }

   /** Object which contains all necessary data to perform a parse. */
   private final RuleParserContext _context = new RuleParserContext();

   /**
    * Default constructor.
    */
   public IcuRuleParser()
   {
   }
   
   /**
    * Returns the {@link RuleParserContext} in use by this instance.
    * @return this instance's context; never {@code null}
    */
   public RuleParserContext getContext()
   {
      return _context;
   }

   /**
    * Reset the context that's used by this instance.  This should be called
    * when {@link #parse} is done.
    */
   public void reset()
   {
      _context.reset();
   }

   /**
    * Do the actual work.  This will log a message with the version of this
    * code, parse the rules given in the input file, build the output jar
    * file, and then log a completion message.
    *
    * @throws IOException If the input file can't be read.
    * @throws BuildStopException If rule compilation fails.
    */
   public void parse()
   throws IOException, BuildStopException
   {
      // Rule and tag files must be written before compiling, because compileRulesIntoJar reads the
      // rule file and hands the tag file to buildJar.
      logStartMsg();

      // Parse the rules in one pass.
      final RuleScanner scanner = parseRules();

      // Write out the results.
      writeRules( scanner.getStatements() );
      writeTagValues( scanner.getTagValueNodes() );
      writeTypeNames( scanner.getTypeDataMap() );

      // Now do the actual ICU compilation.
      compileRulesIntoJar();
      Log.logMsg( "msg.end" );
   }


   /**
    * Parse the rules and store the resulting statements.
    */
   private RuleScanner parseRules()
   throws IOException
   {
      final RuleCharReader reader = getRuleCharReader();
      final RuleScanner scanner = new RuleScanner();
      // The whole input is parsed in one pass before anything is written.
      scanner.parse( reader );
      return scanner;
   }

   /**
    * Gets a reader for the input file.
    * @return the reader
    * @throws IOException if any problem
    */
   private RuleCharReader getRuleCharReader()
   throws IOException
   {
      final EncodedFilePath ruleFile = _context.getInput();

      // Read in the entire input into a string (a gzipped file or standard input can be longer
      // than the file's length in bytes). An empty file gives an empty rule string.
      final Reader inputReader = ruleFile.getInputReader();
      final StringBuilder whole = new StringBuilder();
      final char[] buf = new char[ 8*1024 ];
      try
      {
         for ( int actual; ( actual = inputReader.read( buf ) ) > 0; )
         {
            whole.append( buf, 0, actual );
         }
      }
      finally
      {
         inputReader.close();
      }

      return new  RuleCharReader( whole.toString() );
   }

   /**
    * Writes the rules into an output Jar file.
    */
   private void compileRulesIntoJar()
   throws IOException, BuildStopException
   {
      final CompileRules compile = new CompileRules( _context.getIcuDir() );
      final File output = _context.getBrkOutput();
      final File rules = _context.getRuleOutput();

      // A nonzero return code stops the build before the jar step; the rule temp file is not
      // deleted in that case.
      final int rc = compile.compile( rules, output );
      if ( rc != 0 ) 
      {
         Log.logError( "error.compile", new Integer( rc ) );
         throw new BuildStopException();
      }

      // Rules are no longer needed.
      rules.delete();

      // No failure to compile.  Create the output jar file.
      final File tags = _context.getTagOutput();
      // The tag file is passed to buildJar, so it is deleted only after the jar exists.
      compile.buildJar( _context.getJar(), tags, output );
      // The brk file is deleted unless a brk output was set explicitly.
      if ( ! _context.isKeepBrk() ) 
      {
         output.delete();
      }
      // Don't need the tags anymore.
      tags.delete();
   }

   /**
    * Writes type data to the type system file if that was specified.
    *
    * @param typeNames The type data.
    */
   private void writeTypeNames( final Map typeNames )
   {
      final File typeSystem = _context.getTypeSystem();
      // Nothing is written unless a type system file was configured.
      if ( typeSystem == null ) return;

      IndentedPrintWriter out = null;
      try
      {
         final FileOutputStream fout = new FileOutputStream( typeSystem );
         final Writer writer = new OutputStreamWriter( fout, Constants.UTF8 );
         out = new IndentedPrintWriter( writer, 2 );
         final UimaTypeSystemOutput tout = new UimaTypeSystemOutput( out );
         tout.writeTypeNames( typeNames );
         out.flush();
      }
      catch ( IOException e )
      {
         // I/O errors here are logged, not thrown, so parse goes on to compilation.
         Log.logError( "error.io", e.getMessage() );
      }
      finally
      {
         if ( out != null )
         {
            out.close();
         }
      }
   }

   /**
    * Write the entire rule string.
    *
    * @param str The rules string.
    */
   private void writeRules( final StringBuffer str )
   {
      Writer writer = null;
      try
      {
         final File ruleFile = _context.getRuleOutput();
         final FileOutputStream fos = new FileOutputStream( ruleFile );
         // The rule text is written in the ASCII charset.
         writer = new OutputStreamWriter( fos, Constants.ASCII );
         writer.write( str.toString() );
      }
      catch ( IOException e )
      {
         Log.logError( "error.io", e.getMessage() );
      }
      finally
      {
         if ( writer != null )
         {
            try { writer.close(); } catch ( IOException e )
            {
               Log.logError( "error.io", e.getMessage() );
            }
         }
      }
   }

   /**
    * Write out all the tag nodes from the key-value pairs in the rules.
    *
    * @param values The tag value nodes parsed from the input.
    */
   private void writeTagValues( final Collection values )
   {
      try
      {
         final File tags = _context.getTagOutput();
         final BufferedOutputStream out =
            new BufferedOutputStream( new FileOutputStream( tags ) );
         new UimaOutput().writeTags( values, out );
      }
      catch ( IOException e )
      {
         Log.logError( "error.io", e.getMessage() );
      }
   }

   /**
    * Sets the log level of the underlying log.
    */
   public void setLogLevel( final Level level )
   {
      Log.setLevel( level );
   }

   /**
    * Sets the log stream for the underlying log.
    */
   public void setLogStream( final OutputStream out )
   {
      Log.setLog( out );
   }

   /**
    * Process the command line arguments, and set the logging level.  At the
    * end, verify that the right arguments were processed as well.
    *
    * @param args The command line arguments.
    */
   private void processArgs( final String[] args )
   {
      // Each option uses one or two entries; processArg returns how many.
      int ii = 0;
      while ( ii < args.length )
      {
         ii += processArg( args, ii );
      }
      // usage exits the process, so parse never runs without an input file and a jar.
      if ( ! checkArgs() )
      {
         usage();
      }
   }

   /**
    * Process the command line arguments, and set the logging level.
    *
    * @param args The command line arguments.
    * @param index The index of the first argument to process.
    * @return The number of arguments processed.
    */
   private int processArg( final String[] args, final int index )
   {
      final String arg = args[ index ];
      // -trace and -nolog take no value, so only one entry is consumed.
      if ( "-trace".equals( arg ) )
      {
         Log.setLevel( Level.FINEST );
         return 1;
      }
      else if ( "-nolog".equals( arg ) )
      {
         Log.setLevel( Level.OFF );
         return 1;
      }
      else if ( index+1 >= args.length )
      {
         System.err.println( Messages.format( "bad.missopt", arg ) );
         usage();
      }

      final String val = args[ index+1 ];
      if ( "-i".equals( arg ) )
      {
         _context.setInput( new File( val ) );
      }
      else if ( "-ic".equals( arg ) )
      {
         _context.setInputCharset( val );
      }
      else if ( "-j".equals( arg ) )
      {
         _context.setJar( new File( val ) );
      }
      else if ( "-t".equals( arg ) )
      {
         _context.setTypeSystem( new File( val ) );
      }
      else if ( "-d".equals( arg ) )
      {
         _context.setIcuDir( new File( val ) );
      }
      else if ( "-b".equals( arg ) )
      {
         _context.setBrkOutput( new File( val ) );
      }
      else if ( "-logsocket".equals( arg ) )
      {
         processLogSocketArg( val );
      }
      else
      {
         // Unknown options also show usage and exit.
         System.err.println( Messages.format( "bad.option", arg ) );
         usage();
      }
      return 2;
   }

   /**
    * Process the -logsocket argument.
    *
    * @param arg The remaining argument after the -logsocket option itself.
    */
   private void processLogSocketArg( final String arg )
   {
      // Expects host:port. "localhost:9000" splits into two parts; ":9000" gives an empty host;
      // "host:" or "a:b:c" fail.
      final String[] parts = arg.split(":");
      if ( parts == null || parts.length != 2 )
      {
         System.err.println( Messages.format( "bad.socket", arg ) );
         usage();
      }
      // The -1 is never used: a port that is not a number shows usage, which exits.
      int port = -1;
      try
      {
         port = Integer.parseInt( parts[ 1 ] );
      }
      catch ( NumberFormatException fme )
      {
         System.err.println( Messages.format( "bad.socket", arg ) );
         usage();
      }

      // An empty host name is passed on as null.
      String host = parts[ 0 ];
      if ( host.length() == 0 )
      {
         host = null;
      }

      Log.setLogSocket( host, port );
   }

   /**
    * Perform final check on the command line arguments.  If they are not good,
    * the caller should show the usage message.
    *
    * @return True if the args are OK, false if not.
    */
   private boolean checkArgs()
   {
      // getInput never returns null, only an object whose path may be unset.
      if ( ! _context.getInput().isNameSet() )
      {
         Log.logError( "bad.noinfile" );
         return false;
      }
      if ( _context.getJar() == null )
      {
         Log.logError( "bad.nojarfile" );
         return false;
      }
      return true;
   }

   /**
    * Display the usage message.
    */
   private static void usage()
   {
      System.out.println( Messages.get( "usage" ) );
      // Exit status 1 marks bad arguments.
      System.exit( 1 );
   }

   /**
    * Log the version of the code, if known.
    */
   private void logStartMsg()
   {
      final Package pkg = this.getClass().getPackage();
      // The implementation version comes from the jar manifest; without one, no start message is
      // logged.
      final String ver = pkg != null ? pkg.getImplementationVersion() : null;
      if ( ver != null )
      {
         Log.logMsg( "msg.start", ver );
      }
   }

   /**
    * Main.  Process command line arguments and then do the work.
    *
    * @param args Command line arguments
    */
   public static void main( final String[] args )
   {
      final IcuRuleParser parser = new IcuRuleParser();

      try
      {
         parser.processArgs( args );
         // parse runs only after the arguments were accepted.
         parser.parse();
      }
      catch ( IOException e )
      {
         Log.logError( "error.io", e.getMessage() );
      }
      catch ( BuildStopException bse )
      {
         return;  // have already logged the error.
      }
   }
}
