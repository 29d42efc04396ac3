package com.ibm.dltj.icu;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant Task that parses ICU break rules and builds a jar file from them.
 *
 * @see com.ibm.dltj.icu
 * @see com.ibm.dltj.icu.rule
 */
public class IcuRuleParserAnt
    extends Task
{
   static String  getCopyright()
   {
      return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
   }

   /** Instance of the parser that will be used. */
   private final IcuRuleParser _parser = new IcuRuleParser();

   /** True if {@link #setLog(File)} has been called. */
   private boolean _setLog = false;

   /**
    * Default constructor.
    */
   public IcuRuleParserAnt()
   {
   }


   /**
    * Run the parser.
    */
   public void execute()
       throws BuildException
   {
      try
      {
         // Unless a log file was set, log records go to this task's Ant log at INFO level.
         if ( ! _setLog )
         {
            Log.setLog( new LogStream() );
         }
         _parser.parse();
      }
      catch ( IOException e )
      {
         throw new BuildException( e );
      }
      catch ( BuildStopException e )   // already logged
      {
         // Wrapping it in BuildException makes Ant fail the build; the message was already logged.
         throw new BuildException( e );
      }
      finally
      {
         // Input, jar, type system and brk settings are cleared after every run, whether it
         // succeeded or failed.
         _parser.reset();
      }
   }

   public void setInput( final File rules )
   {
      _parser.getContext().setInput( rules );
   }

   public void setJar( final File jar )
   {
      _parser.getContext().setJar( jar );
   }

   public void setTypesystem( final File jar )
   {
      _parser.getContext().setTypeSystem( jar );
   }

   /**
    * Setting a brk file also makes it be kept after the jar is built.
    */
   public void setBrk( final File brk )
   {
      _parser.getContext().setBrkOutput( brk );
   }

   public void setIcudir( final File icudir )
   {
      _parser.getContext().setIcuDir( icudir );
   }

   /**
    * Log records go to this file instead of the Ant log.
    */
   public void setLog( final File out )
   {
      Log.setLog( out.getPath() );
      _setLog = true;
   }

   /**
    * An OutputStream that writes to this Ant task's log.
    */
   private class LogStream
      extends OutputStream
   {
      LogStream()
      {
      }

      /** Writes a single byte to the task log. */
      public void write( final int i )
         throws IOException
      {
         final byte[] oneByte = new byte[1];
         oneByte[ 0 ] = (byte)i;
         final String str = new String( oneByte, Constants.UTF8 );
         log( str, Project.MSG_INFO );
      }

      /** Writes a range of bytes to the task log.
       * @see java.io.OutputStream#write(byte[],int,int)*/
      public void write( final byte[] buff, final int start, final int length )
         throws IOException
      {
         // Bytes are decoded as UTF-8, the encoding Log sets on its stream handler.
         final String str = new String( buff, start, length, Constants.UTF8 );
         log( str, Project.MSG_INFO );
      }
   }
}
