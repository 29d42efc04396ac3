package com.ibm.dltj.icu;

import com.ibm.dltj.util.CorrectedGZIPInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

/**
 *  The name of a character encoded file and its character encoding.
 *
 */
class EncodedFilePath
{
   static String  getCopyright()
   {
      return "\n\n(C) Copyright Example Vendor 2006, 2007.\n\n";
   }

   /** The charset to use.  Defaults to our build charset (ASCII). */
   private String _charset = Constants.ASCII;

   /** The file name to use.  StdIn for a single dash. */
   private String _path;

   /** The extension for a gzip file. */
   private static final String EXT_GZ = ".gz";

   /** A single dash used when we want to read from stdin. */
   private static final String DASH = "-";


   /** Constructor. */
   EncodedFilePath()
   {
   }

   /** Set the encoding for the file. */
   void setCharset( final String charset )
   {
      _charset = charset;
   }

   /** Set the name of the file. */
   void setPath( final String pathname )
   {
      _path = pathname;
   }

   /** Set the name of the file; a single dash stays as it is, for standard input. */
   void setPath( final File file )
   {
      this.setPath( DASH.equals( file.getPath() ) ? DASH : file.getAbsolutePath() );
   }

   /** The name of the file. */
   File getFile()
   {
      return new File( _path );
   }

   /**
    * Returns true if the path name has been set, false otherwise.
    */
   boolean isNameSet()
   {
      return ( _path != null  &&  _path.length() > 0 );
   }

   /** The encoding of the file. */
   String getCharSet()
   {
      return _charset;
   }

   /** Get an input reader for the file. */
   Reader getInputReader()
      throws IOException
   {
      InputStream in;

      // A single dash reads standard input instead of opening a file.
      if ( DASH.equals( _path ) )
      {
         in = System.in;
      }
      else
      {
         in = new FileInputStream( _path );
         // Files ending in .gz are decompressed while read, with an 8 KB buffer (8*1024 = 8192
         // bytes).
         if ( _path.endsWith( EXT_GZ ) )
         {
            in = new CorrectedGZIPInputStream( in, 8*1024 );
         }
      }
      final BufferedInputStream bin = new BufferedInputStream( in );

      InputStreamReader streamReader;

      // A null charset means the platform default encoding.
      if ( _charset == null )
      {
         streamReader = new InputStreamReader( bin );
      }
      else
      {
         streamReader = new InputStreamReader( bin, _charset );
      }


      Reader reader = streamReader;
      // getEncoding returns the charset's historical name, so UTF-8 may be reported as UTF8; both
      // spellings are checked below.
      final String actualCharset = streamReader.getEncoding();
      Log.logMsg( "file.charset", actualCharset, _path );


      // When the actual charset is UTF-8, skip the byte order mark if present.

      if ( "utf-8".equalsIgnoreCase( actualCharset ) ||
           "utf8".equalsIgnoreCase( actualCharset ) )
      {
         // One character of pushback lets the first character go back into the stream when it is
         // not the byte order mark U+FEFF.
         final PushbackReader pbReader = new PushbackReader( streamReader, 1 );
         reader = pbReader;
         int ch = reader.read();
         if ( ch != 0xFEFF  &&  ch != -1 )
         {
            pbReader.unread( ch );
         }
      }
      return reader;
   }
}
