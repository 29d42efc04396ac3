/*
 * Static helpers for resource packages. They open an entry for reading from a directory, a zip
 * file or any URL stream, and open a file for writing under a local directory. They can also
 * delete a file tree, zip a directory into one archive and extract archive entries under a prefix.
 * Entry paths pass through encode, so readers and writers agree on the file names used on disk and
 * inside archives.
 */
package com.ibm.dltj.ls.resource.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class DLTResourceUtility {
    static String getCopyright(){
        return "\n\n(C) Copyright IBM Corp. 2003, 2008.\n\n";
    }
    /**
     * Utility methods can only be used as static methods.
     */
    protected DLTResourceUtility(){}

    /**
     * Get the input stream on given package and entry name.
     * @param url the package location
     * @param path the entry name
     * @return InputStream
     * @throws IOException
     */
    public static final InputStream getInputStream(URL url, String path)
        throws IOException
    {
        // The path is encoded once and used for both directory lookups and archive entry names,
        // matching the names getOutputStream writes.
        String encodedPath = encode(path);
        // A file URL pointing at an existing directory or archive is opened directly. Otherwise,
        // including when the file does not exist, the code falls through to reading the URL as a
        // jar stream.
        if("file".equals(url.getProtocol())){
            File f;
            try {
                f = new File(url.toURI());
            } catch (URISyntaxException e) {
                f = new File(url.getPath());  
            }
            if(f.exists()){
                if(f.isDirectory()){
                    return new FileInputStream(new File(f, encodedPath));
                }else{
                    final ZipFile zf = new ZipFile(f);
                    ZipEntry ze = zf.getEntry(encodedPath);
                    if(ze==null){
                        zf.close();
                        throw new IOException( Messages.getString("error.io.entry",encodedPath) );
                    }
                    // The returned stream owns the ZipFile and closes it in its own close, so the
                    // caller must close the stream to release the archive.
                    return new FilterInputStream(zf.getInputStream(ze)){
                        public void close() throws IOException {
                            try{
                                super.close();
                            }finally{
                                zf.close();
                            }
                        }
                    };
                }
            }
        }
        
        // Scans entries in sequence until the name matches exactly, so the cost grows with the
        // position of the entry.
        JarInputStream jis = new JarInputStream(url.openStream());
        ZipEntry ze;
        while( (ze=jis.getNextEntry())!=null ){
            if(ze.getName().equals(encodedPath)){
                break;
            }
            jis.closeEntry();
        }
        if(ze==null){
            jis.close();
            throw new IOException( Messages.getString("error.io.entry",encodedPath) );
        }
        // The jar stream is returned positioned on the matching entry, so reads return only that
        // entry's bytes; closing it closes the underlying URL stream.
        return jis;
    }
    
    /**
     * Only file URLs can be written to; any other protocol throws IOException.
     */
    public static final OutputStream getOutputStream(URL url, String path)
        throws IOException
    {
        if(!"file".equals(url.getProtocol())){
            throw new IOException( Messages.getString("error.io.local",url) );
        }else{
            File dir;
            try {
                dir = new File(url.toURI());
            } catch (URISyntaxException e) {
                dir = new File(url.getPath());
            }
            File file = new File(dir, encode(path));
            File parent = file.getParentFile();
            // Creates missing parent directories so nested encoded paths such as "a/b/c" can be
            // written.
            if(!parent.exists()){
                parent.mkdirs();
            }
            return new FileOutputStream(file);
        }
    }
    
    /**
     * Deletes breadth-first with a work queue. A non-empty directory queues its children and then
     * itself again, so it is retried after them. Files or directories that cannot be deleted are
     * recorded so the loop can end.
     */
    public static final void delete(File file){
        if(file==null) return;
        
        LinkedList<File> queue = new LinkedList<File>();
        Set<File> failed = new HashSet<File>();
        queue.addLast(file);
        while(true){
            File current = queue.removeFirst();
            if(current.isDirectory()){
                File[] files = current.listFiles();
                boolean stuck = false;
                for(int i=0;i<files.length;i++){
                    // If any child has already failed, the directory can never become empty, so it
                    // is marked failed instead of being queued again forever.
                    if(failed.contains(files[i])) stuck = true;
                }
                if(stuck){
                    failed.add(current);
                }else if(files.length==0){
                    if(!current.delete()) failed.add(current);
                }else{
                    for(int i=0;i<files.length;i++){
                        queue.addLast(files[i]);
                    }
                    queue.addLast(current);
                }
            }else{
                if(!current.delete()) failed.add(current);
            }
            if(queue.isEmpty()) break;
        }
    }
    
    /**
     * Zips every file under src into dst. The queue holds pairs of a File followed by its entry
     * name.
     */
    public static final void compress(File src, File dst)
    	throws IOException
    {
        ZipOutputStream ostream = null;
        try{
            ostream = new ZipOutputStream( new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dst))) );
            LinkedList<Object> queue = new LinkedList<Object>();
            queue.addLast(src);
            // The root gets an empty name so that its direct children are stored without a leading
            // directory.
            queue.addLast("");
            while(!queue.isEmpty()){
                File current = (File) queue.removeFirst();
                String path = (String) queue.removeFirst();
                if(current.isDirectory()){
                    File [] children = current.listFiles();
                    for(int j=0;j<children.length;j++){
                        queue.addLast(children[j]);
                        // Children of the root use their bare name, while deeper ones use parent
                        // path + '/' + name; for example, src/x/y.dat becomes entry "x/y.dat".
                        if(current==src){
                            queue.addLast(children[j].getName());
                        }else{
                            queue.addLast(path + '/' + children[j].getName());
                        }
                    }
                }else{
                    // Only regular files get entries, so empty directories are not stored in the
                    // archive.
                    ostream.putNextEntry( new ZipEntry(path) );
                    DataInputStream istream = null;
                    try{
                        istream = new DataInputStream(new BufferedInputStream(new FileInputStream(current)));
                        byte [] b = new byte[1024];
                        int c;
                        while((c=istream.read(b,0,b.length)) != -1){
                            ostream.write(b,0,c);
                        }
                    }finally{
                        if(istream!=null){
                            istream.close();
                        }
                    }
                    ostream.flush();
                    ostream.closeEntry();
                }
            }
            ostream.flush();
        }finally{
            if(ostream!=null){
                ostream.close();
            }
        }
    }

    /**
     * Writes every entry whose name starts with pathPrefix to dst + entry name. The prefix is kept
     * in the output path.
     */
    public static final void extract(File src, File dst, String pathPrefix)
    	throws ZipException, IOException
    {
        ZipFile zfile = new ZipFile(src);
        try{
        // canonical destination root, used to reject entries escaping it
        String root = new File(dst, "").getCanonicalPath();
        Enumeration<? extends ZipEntry> zenum = zfile.entries();
        while(zenum.hasMoreElements()){
            ZipEntry zentry = (ZipEntry) zenum.nextElement();
            // An empty prefix matches every entry.
            if(!zentry.getName().startsWith(pathPrefix)){
                continue;
            }
            File file = new File(dst, zentry.getName());
            String target = file.getCanonicalPath();
            // Compares canonical paths so that an entry resolving outside dst, for example through
            // "../", is skipped and not written.
            if(!target.equals(root) && !target.startsWith(root + File.separator)){
                continue;
            }
            if(zentry.isDirectory()){
                file.mkdirs();
            }else{
                new File(file.getParent()).mkdirs();
                DataInputStream istream = null;
                DataOutputStream ostream = null;
                try{
                    istream = new DataInputStream(new BufferedInputStream(zfile.getInputStream(zentry)));
                    ostream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    byte [] b = new byte[1024];
                    int c;
                    while((c=istream.read(b,0,b.length)) != -1){
                        ostream.write(b,0,c);
                    }
                    ostream.flush();
                }finally{
                    if(istream!=null){
                        istream.close();
                    }
                    if(ostream!=null){
                        ostream.close();
                    }
                }
            }
        }
        }finally{
            zfile.close();
        }
    }
    
    /**
     * Percent-encodes the UTF-8 bytes of str, except digits, ASCII letters, '.', '-', '_' and
     * slashes. Both '/' and '\\' become one '/' and runs of them collapse into one. For example,
     * "a b" gives "a%20b".
     */
    public static final String encode(String str)
    	throws UnsupportedEncodingException
    {
        int index = 0;
        for(;index<str.length();index++){
            char c = str.charAt(index);
            if(needEncoding(c)){
                break;
            }
        }
        // No character needs encoding, so the string is returned as is and its slashes are left
        // untouched.
        if(index==str.length()){
            return str;
        }
        byte[] bytes = str.getBytes("utf-8");
        StringBuffer result = new StringBuffer();
        for (int j = 0; j < bytes.length; j++) {
            // Bytes up to 0xF get a zero pad so that every escape has two hex digits, for example
            // a tab becomes "%09".
            if ((bytes[j] & 0xFF) <= 0xF) {
                result.append("%0").append(Integer.toHexString(bytes[j]));
            } else if (bytes[j] == '/' || bytes[j] == '\\') {
                // A slash is added only when the text so far does not already end in '/', so
                // "x\\\\y" becomes "x/y".
                if (result.length() == 0 || result.charAt(result.length() - 1) != '/') {
                    result.append('/');
                }
            } else if (!needEncoding(bytes[j])) {
                result.append(Character.valueOf((char) bytes[j]));
            } else {
                // The mask turns negative UTF-8 bytes into 0 to 255, so a byte such as 0xC3 is
                // written as "%c3" with lower-case hex.
                result.append('%').append(Integer.toHexString(bytes[j] & 0xFF));
            }
        }
        return result.toString();
    }
    
    private static final boolean needEncoding(int c){
        if( ('0'<=c && c<='9')
            || ('A'<=c && c<='Z')
            || ('a'<=c && c<='z')
            || c=='.'
            || c=='-'
            || c=='_'
            || c=='/'
            ){
            return false;
        }else{
            return true;
        }
    }
}
