/*
 * Tees generated source text to a file writer and, when given, to one or two jar streams. The
 * constructor opens an entry named JAR_SRC_PATH + glossName + ".java" in each non-null jar. Every
 * write goes to the file writer as characters and to those entries as UTF-8 bytes. close ends the
 * file and the entries but leaves the jar streams open for further entries.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.builder.Constants;

import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

class JarAndFileWriter extends Writer
{
    private final Writer _fileWriter;
    private final JarOutputStream _jarStream;
    private final JarOutputStream _pearStream;
    /**
     * One encoder serves every write; encode(CharBuffer) resets it first, so each call is encoded
     * on its own.
     */
    private final CharsetEncoder _encoder;
    
    public JarAndFileWriter(Writer fileWriter, 
                            JarOutputStream jarStream, 
                            JarOutputStream pearStream,
                            String glossName)
    	throws IOException
    {
        _encoder = Charset.forName("utf-8").newEncoder();
        _fileWriter = fileWriter;
        _jarStream = jarStream;
        _pearStream = pearStream;
        // Either jar stream may be null; the entry has to be opened here, before any write, so
        // that all text lands inside it.
        if (_jarStream != null)
        {
            ZipEntry entry = new ZipEntry(Constants.JAR_SRC_PATH + glossName + ".java");
            _jarStream.putNextEntry(entry);
        }
        if (_pearStream != null)
        {
            ZipEntry entry = new ZipEntry(Constants.JAR_SRC_PATH + glossName + ".java");
            _pearStream.putNextEntry(entry);            
        }
    }
    
    @Override
    public void write(char[] cbuf, int off, int len) throws IOException
    {
        _fileWriter.write(cbuf, off, len);
        // Encoding is skipped when neither jar is present. Malformed input such as an unpaired
        // surrogate makes encode throw CharacterCodingException, an IOException, after the file
        // writer already holds the text.
        if ((_jarStream != null) || (_pearStream != null))
        {
            final ByteBuffer buff = _encoder.encode(CharBuffer.wrap(cbuf, off, len));
            if (_jarStream != null)
            {
                // The buffer from encode starts at position 0, so limit is the byte count: the
                // three chars "aéb" give a limit of 4.
                _jarStream.write(buff.array(), buff.arrayOffset(), buff.limit());
            }
            if (_pearStream != null)
            {
                _pearStream.write(buff.array(), buff.arrayOffset(), buff.limit());                
            }
        }
    }
    
    @Override
    public void write(String str, int off, int len) throws IOException
    {
        _fileWriter.write(str, off, len);
        if ((_jarStream != null) || (_pearStream != null))
        {
            final ByteBuffer buff = _encoder.encode(CharBuffer.wrap(str, off, len));
            if (_jarStream != null)
            {
                _jarStream.write(buff.array(), buff.arrayOffset(), buff.limit());
            }
            if (_pearStream != null)
            {
                _pearStream.write(buff.array(), buff.arrayOffset(), buff.limit());                
            }
        }
    }
    
    @Override
    public void write(String str) throws IOException
    {
        _fileWriter.write(str);
        if ((_jarStream != null) || (_pearStream != null))
        {
            final ByteBuffer buff = _encoder.encode(CharBuffer.wrap(str));
            if (_jarStream != null)
            {
                _jarStream.write(buff.array(), buff.arrayOffset(), buff.limit());
            }
            if (_pearStream != null)
            {
                _pearStream.write(buff.array(), buff.arrayOffset(), buff.limit());                
            }
        }
    }
    
    @Override
    public void flush() throws IOException
    {
        _fileWriter.flush();
        if (_jarStream != null)
        {
            _jarStream.flush();
        }
        if (_pearStream != null)
        {
            _pearStream.flush();
        }
    }
    
    @Override
    public void close() throws IOException
    {
        // Only the entries are closed; the caller still owns the jar streams and must finish them.
        _fileWriter.close();
        if (_jarStream != null)
        {
            _jarStream.closeEntry();
        }
        if (_pearStream != null)
        {
            _pearStream.closeEntry();
        }
    }

}
