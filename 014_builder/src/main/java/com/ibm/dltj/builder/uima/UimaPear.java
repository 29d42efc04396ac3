/*
 * Assembles a PEAR archive for a UIMA component. The archive holds the built dictionary, an edited
 * copy of the bundled main descriptor, bundled descriptor and library resources, an optional
 * glosses jar and a generated metadata/install.xml. Callers set the id and the target file first.
 * Before calling buildPear they may write desc/typesys.xml through getTypeSystemOutputStream and
 * glosses through the temporary jar from getPearGlossJarStream. buildPear adds the dictionary,
 * descriptors, libraries and install.xml in that order, and it always closes the archive and
 * deletes the temporary glosses jar, even when a step throws.
 */
package com.ibm.dltj.builder.uima;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.DictionaryBuilder;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.XercesHandler;
import com.ibm.dltj.builder.util.DomUtil;
import com.ibm.dltj.builder.util.IndentedPrintWriter;
import com.ibm.dltj.builder.util.JarUtil;
import com.ibm.dltj.builder.xml.XmlTag;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UimaPear
{
    private final BuildContext _context;
    /**
     * Null until setPearFile is given a file; every method that writes the archive checks it or is
     * reached only after buildPear has checked it.
     */
    private JarOutputStream _pearStream;
    private File _file;
    private File _glossJarFile;  // temporary glosses jar
    /**
     * Created lazily by getPearGlossJarStream; its temporary file in _glossJarFile also decides
     * whether glosses.jar is packed and put on the CLASSPATH.
     */
    private JarOutputStream _glossJarStream;
    
    /**
     * Required by buildPear, which stops the build when it is null; written as the ID of the
     * submitted component.
     */
    private String _id;
    
    /**
     * Entry directory prefixes inside the archive; the same prefixes, under DIR_PEAR, locate the
     * bundled classpath resources.
     */
    private static final String DIR_LIB          = "lib/";
    private static final String DIR_RESOURCES    = "resources/";
    private static final String DIR_DESC         = "desc/";
    private static final String DIR_METADATA     = "metadata/";
    private static final String DIR_PEAR         = "pear/";
    
    private static final String EL_COMPONENT_INSTALLATION_DESCRIPTOR = "COMPONENT_INSTALLATION_DESCRIPTOR";
    private static final String EL_OS                        = "OS";
    private static final String EL_TOOLKITS                  = "TOOLKITS";
    private static final String EL_UIMA_FRAMEWORK            = "UIMA_FRAMEWORK";
    private static final String EL_SUBMITTED_COMPONENT       = "SUBMITTED_COMPONENT";
    private static final String EL_ID                        = "ID";
    private static final String EL_NAME                      = "NAME";
    private static final String EL_DESC                      = "DESC";
    private static final String EL_DEPLOYMENT                = "DEPLOYMENT";
    private static final String EL_COLLECTION_READER         = "COLLECTION_READER";
    private static final String EL_CAS_CONSUMER              = "CAS_CONSUMER";
    private static final String EL_INSTALLATION              = "INSTALLATION";
    
    private static final String INSTALL_XML                  = "install.xml";

    private static final String STANDARD                     = "standard";

    /**
     * Install-time root placeholder used in paths written into install.xml and the descriptor.
     */
    private static final String $MAIN_ROOT                   = "$main_root/";
    
    private static final String LANGWARE60_XML               = "langware.xml";
    private static final String TYPESYS_XML                  = "typesys.xml";
    
    private static final String GLOSSES_JAR                  = "glosses.jar";
    
    private static final int INDENT = 2;
    
    /**
     * Copied unchanged from the bundled pear/desc/ resources into desc/ of the archive.
     */
    private static final String[] DESC_RESOURCES = new String[] {
        "dlt_extension_typesystem.xml",
        "LangID.xml",
        "of_typesystem.xml",
        "tt_core_typesystem.xml",
        "tt_extension_typesystem.xml",
    };
    
    /**
     * Copied from pear/lib/ into lib/ and also listed on the CLASSPATH in install.xml, so adding a
     * jar here updates both places.
     */
    private static final String[] LIB_RESOURCES = new String[] {
        "an_dlt.jar",
        "dlt.jar",
        "icu4j.jar",
        "rule_dlt.jar",
    };
    
    public UimaPear(BuildContext context)
    {
        _context = context;
    }
    
    public void setId(String id)
    {
        _id = id;
    }
    
    /**
     * Opens, and so creates or truncates, the archive file at once. A null file opens no stream.
     */
    public void setPearFile(File file) throws IOException
    {
        _file = file;
        
        if (file != null) {
            _pearStream = new JarOutputStream(new FileOutputStream(file));
        }
    }
    
    public File getPearFile()
    {
        return _file;
    }
    
    public JarOutputStream getPearStream()
    {
        return _pearStream;
    }
    
    /**
     * Creates the temporary jar on the first call and returns the same stream afterwards. Glosses
     * must be written before buildPear, because buildPear closes this stream and then copies the
     * file.
     */
    public JarOutputStream getPearGlossJarStream() throws IOException
    {
        if (_glossJarStream != null) {
            return _glossJarStream;
        }
        
        _glossJarFile = File.createTempFile("uima", "glosses.jar");
        _glossJarStream = new JarOutputStream(new FileOutputStream(_glossJarFile));
        
        return _glossJarStream;
    }
    
    private void closeGlossJar() throws IOException
    {
        // Nothing to close when glosses were never requested.
        if (_glossJarStream == null) return;
        
        _glossJarStream.close();
    }
    
    private void deleteGlossesJar()
    {
        // Clearing the field after deleting keeps a second call from deleting again.
        if (_glossJarFile == null) return;
        
        _glossJarFile.delete();
        _glossJarFile = null;
    }
    
    /**
     * Returns the archive stream positioned in a new deflated desc/typesys.xml entry, or null when
     * no archive file was set. The entry is left open; ZipOutputStream closes it when the next
     * entry starts or the stream closes.
     */
    public OutputStream getTypeSystemOutputStream() throws IOException
    {
        if (_pearStream == null) {
            return null;
        }
        
        ZipEntry entry = new ZipEntry(DIR_DESC + TYPESYS_XML);
        entry.setMethod(ZipEntry.DEFLATED);
        _pearStream.putNextEntry(entry);
        
        return _pearStream;
    }
    
    public void buildPear(UimaBuilder uimaBuilder) throws IOException, BuildStopException
    {
        // Closing first makes the temporary glosses jar complete before addLibs copies it into the
        // archive.
        closeGlossJar();
        
        // Without an archive there is nothing to build, but the temporary gloss file still has to
        // be removed.
        if (_pearStream == null) {
            deleteGlossesJar();
            return;
        }
        
        Log.logMsg("msg.pear", _file.getPath());
        
        try {
            // The id is checked before any entry is added. When the build stops here, the finally
            // block still closes the partly written archive.
            if (_id == null) {
                Log.logError("error.nopearid");
                throw new BuildStopException();
            }

            addDictionary();
            addDescription(uimaBuilder);

            addLibs();

            addInstallXml();
            
        } finally {
            // Runs on success and on BuildStopException or IOException alike.
            _pearStream.close();
            deleteGlossesJar();
        }
    }
    
    /**
     * Stores the build output file under resources/ by its bare name, so /out/x.dic becomes
     * resources/x.dic. processLexicalDicts writes the same bare name into the descriptor. With no
     * output name, nothing is added.
     */
    private void addDictionary() throws IOException
    {
        String dirPath = _context.getOutFileName();
        if (dirPath == null)
        {
            return;
        }
        
        File file = new File(dirPath);
        JarUtil.addFileToJar(file, _pearStream, DIR_RESOURCES + file.getName());
    }
    
    private void addLibs() throws IOException, BuildStopException
    {
        // glosses.jar is packed only when getPearGlossJarStream was called during the build.
        if (_glossJarFile != null) {
            // glosses.jar
            JarUtil.addFileToJar(_glossJarFile, _pearStream, DIR_LIB + GLOSSES_JAR);
        }
        
        // resources
        for (int index = 0; index < LIB_RESOURCES.length; index++)
        {
            String resource = LIB_RESOURCES[index];
            addResource(DIR_LIB + resource, DIR_LIB + resource);
        }
    }
    
    /**
     * Writes the edited langware.xml first, then copies each type-system descriptor it may import.
     */
    private void addDescription(UimaBuilder uimaBuilder) throws IOException, BuildStopException
    {
        // langware.xml
        addMainDescription(DIR_DESC + LANGWARE60_XML, uimaBuilder);
        
        // resources
        for (int index = 0; index < DESC_RESOURCES.length; index++)
        {
            String resource = DESC_RESOURCES[index];
            addResource(DIR_DESC + resource, DIR_DESC + resource);
        }
    }
    
    // Add a resource from the .jar as an entry
    // of the given name in the Pear file.
    private void addResource(String resName, String entryName) throws IOException, BuildStopException
    {
        InputStream input = getResourceStream(resName);

        JarUtil.addStreamToJar(input, 0L, _pearStream, entryName);
        
        input.close();
    }
    
    /**
     * The relative name resolves against the package of DictionaryBuilder. For example,
     * desc/LangID.xml is read from com/ibm/dltj/builder/pear/desc/LangID.xml. A missing resource
     * is logged and stops the build.
     */
    private InputStream getResourceStream(String resName) throws BuildStopException
    {
        InputStream input = DictionaryBuilder.class.getResourceAsStream(DIR_PEAR + resName);
        if (input == null) {
            Log.logError("error.resource", resName);
            throw new BuildStopException();
        }
        
        return input;
    }
    
    // add DEFLATEd
    private void addMainDescription(String resName, UimaBuilder uimaBuilder) throws IOException, BuildStopException
    {
        Document doc;
        
        InputStream input = getResourceStream(resName);
        
        try {
            doc = XercesHandler.getDocumentBuilder().parse(input);
            
            // Both type-system edits apply only when the builder has a type system, which is the
            // case where typesys.xml is meant to be in the archive.
            if (uimaBuilder.hasTypeSystem()) {
                addTypeSystemImport(doc);
                addTypeSystemOutputs(doc, uimaBuilder);
            }
            
            setConfigurationParameters(doc);
        
            writeDomToJar(doc, DIR_DESC + LANGWARE60_XML);
            
        } catch (SAXException e) {
            Log.logError("error.sax", e.getMessage());
            return;
        } catch (ParserConfigurationException e) {
            Log.logError("error.pce", e.getMessage());
            return;
        } finally {
            input.close();
        }
    }
    
    /**
     * Serializes the DOM with indenting and line wrapping off into a new deflated entry. It closes
     * the entry afterwards so the next entry starts cleanly.
     */
    private void writeDomToJar(Document doc, String entryName) throws IOException
    {
        ZipEntry entry = new ZipEntry(entryName);
        entry.setMethod(ZipEntry.DEFLATED);
        
        _pearStream.putNextEntry(entry);
        
        OutputFormat format = new OutputFormat(doc);
        format.setIndenting(true);
        format.setLineWidth(0);  // turn wrapping off
        XMLSerializer serializer = new XMLSerializer(_pearStream, format);
        serializer.asDOMSerializer();
        serializer.serialize(doc);
        
        _pearStream.closeEntry();
    }
    
    /**
     * Only the first configurationParameterSettings element is edited; each of its nameValuePair
     * descendants goes through processNameValuePair. When the element is missing, the error is
     * logged and the parameters are left unchanged.
     */
    private void setConfigurationParameters(Document doc)
    {
        NodeList configParamSettingsList = doc.getElementsByTagName("configurationParameterSettings");
        
        if (configParamSettingsList == null || configParamSettingsList.getLength() < 1) {
            Log.logError("error.notag", "configurationParameterSettings");
            return;
        }
        
        Element configParamSettingsEl = (Element)configParamSettingsList.item(0);
        
        NodeList nameValuePairs = configParamSettingsEl.getElementsByTagName("nameValuePair");
        
        for (int index = 0; index < nameValuePairs.getLength(); index++) {
            Element nameValuePairEl = (Element)nameValuePairs.item(index);
            
            processNameValuePair(doc, nameValuePairEl);
        }
    }
    
    /**
     * Pairs without a name element, and names other than LWDataSubdir and LexicalDicts, are left
     * untouched.
     */
    private void processNameValuePair(Document doc, Element nameValuePairEl)
    {
        String name = getNameValuePairName(nameValuePairEl);
        
        if (name == null) return;
        
        if ("LWDataSubdir".equals(name)) {
            processLWDataSubdir(doc, nameValuePairEl);
        } else if ("LexicalDicts".equals(name)) {
            processLexicalDicts(doc, nameValuePairEl);
        }
    }
    
    /**
     * Replaces the content of the first value element with a single string, $main_root/resources/.
     * This points the data directory at the installed location of the dictionary added by
     * addDictionary.
     */
    private void processLWDataSubdir(Document doc, Element nameValuePairEl)
    {
        NodeList valueList = nameValuePairEl.getElementsByTagName("value");
        
        if (valueList == null || valueList.getLength() < 1) {
            Log.logError("error.notag", "value");
            return;
        }
        
        Element valueEl = (Element)valueList.item(0);
        
        DomUtil.removeChildren(valueEl);
        
        Element stringEl = doc.createElement("string");
        
        valueEl.appendChild(stringEl);
        
        stringEl.appendChild(doc.createTextNode($MAIN_ROOT + DIR_RESOURCES));
    }
    
    /**
     * Replaces the content of the first value element with an array holding one string, the
     * dictionary's bare file name. For example, an output of /out/x.dic gives
     * <array><string>x.dic</string></array>. When there is no output name, the value is kept as
     * is.
     */
    private void processLexicalDicts(Document doc, Element nameValuePairEl)
    {
        NodeList valueList = nameValuePairEl.getElementsByTagName("value");
        
        if (valueList == null || valueList.getLength() < 1) {
            Log.logError("error.notag", "value");
            return;
        }
        
        String dirPath = _context.getOutFileName();
        if (dirPath == null) {
            return;  // quietly give up
        }
        
        File dirFile = new File(dirPath);
        
        Element valueEl = (Element)valueList.item(0);
        
        DomUtil.removeChildren(valueEl);
        
        Element arrayEl = doc.createElement("array");
        
        valueEl.appendChild(arrayEl);
        
        Element stringEl = doc.createElement("string");
        
        arrayEl.appendChild(stringEl);
        
        stringEl.appendChild(doc.createTextNode(dirFile.getName()));
    }
    
    /**
     * Returns the text of the first name descendant, or null when there is none.
     */
    private String getNameValuePairName(Element nameValuePairEl)
    {

        NodeList nameList = nameValuePairEl.getElementsByTagName("name");
        
        if (nameList.getLength() < 1) return null;
        
        Element nameEl = (Element)nameList.item(0);
        
        return DomUtil.getTextValue(nameEl);
    }
    
    /**
     * Appends an import of typesys.xml to the first imports child of the first
     * typeSystemDescription. The location is relative, so it refers to desc/typesys.xml beside
     * langware.xml. If there is no imports child, nothing is added and nothing is logged.
     */
    private void addTypeSystemImport(Document doc)
    {
        NodeList typeSysList = doc.getElementsByTagName("typeSystemDescription");
        
        if (typeSysList == null || typeSysList.getLength() < 1) {
            Log.logError("error.notag", "typeSystemDescription");
            return;
        }
        
        Node typeSysNode = typeSysList.item(0);

        NodeList children = typeSysNode.getChildNodes();
        
        for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
            Node child = children.item(childIndex);
            
            if (!(child instanceof Element)) continue;
            
            if ("imports".equals(child.getNodeName())) {
                Element importEl = doc.createElement("import");
                importEl.setAttribute("location", TYPESYS_XML);
                child.appendChild(importEl);
                break;
            }
        }
    }
    
    /**
     * Hands the first outputs child of the first capability to the builder, which adds the
     * generated types to it. If there is no outputs child, nothing is added.
     */
    private void addTypeSystemOutputs(Document doc, UimaBuilder uimaBuilder)
    {
        NodeList capabilityNodes = doc.getElementsByTagName("capability");
        
        if (capabilityNodes == null || capabilityNodes.getLength() < 1) {
            Log.logError("error.notag", "capability");
            return;
        }
        
        Node capabilityNode = capabilityNodes.item(0);
        
        NodeList children = capabilityNode.getChildNodes();
        
        for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
            Node child = children.item(childIndex);
            
            if (!(child instanceof Element)) continue;
            
            if ("outputs".equals(child.getNodeName())) {
                uimaBuilder.addTypesOutputs(doc, child);
                break;
            }
        }
    }
    
    /**
     * Writes install.xml by hand in UTF-8 into a deflated entry.
     */
    private void addInstallXml() throws IOException
    {
        ZipEntry entry = new ZipEntry(DIR_METADATA + INSTALL_XML);
        entry.setMethod(ZipEntry.DEFLATED);
        
        _pearStream.putNextEntry(entry);
        
        OutputStreamWriter osw = new OutputStreamWriter(_pearStream, "utf-8");
        IndentedPrintWriter writer = new IndentedPrintWriter(new BufferedWriter(osw), INDENT);
        
        // The declared encoding matches the utf-8 writer above.
        writer.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        
        XmlTag installTag = new XmlTag(EL_COMPONENT_INSTALLATION_DESCRIPTOR);
        
        installTag.printOpen(writer);
        writer.incIndent();
        writer.println();
        
        XmlTag tag = new XmlTag(EL_OS);
        tag.print(writer);
        
        tag = new XmlTag(EL_TOOLKITS);
        tag.print(writer);
        
        tag = new XmlTag(EL_UIMA_FRAMEWORK);
        tag.print(writer);
        
        addSubmittedComponents(writer);
        
        addInstallation(writer);
        
        installTag.printClose(writer);
        writer.println();
        
        // The writer is flushed rather than closed, because closing it would also close the
        // archive stream before closeEntry and before buildPear finishes.
        writer.flush();
        
        _pearStream.closeEntry();
    }
    
    /**
     * ID comes from _id and DESC from getDesc, and DEPLOYMENT is standard. NAME, COLLECTION_READER
     * and CAS_CONSUMER are printed without a value.
     */
    private void addSubmittedComponents(IndentedPrintWriter writer)
    {
        XmlTag subTag = new XmlTag(EL_SUBMITTED_COMPONENT);
        
        subTag.printOpen(writer);
        writer.incIndent();
        writer.println();
        
        XmlTag tag = new XmlTag(EL_ID);
        tag.print(_id, writer);
        
        tag = new XmlTag(EL_NAME);
        tag.print(writer);
        
        tag = new XmlTag(EL_DESC);
        tag.print(getDesc(), writer);
        
        tag = new XmlTag(EL_DEPLOYMENT);
        tag.print(STANDARD, writer);
        
        tag = new XmlTag(EL_COLLECTION_READER);
        tag.print(writer);
        
        tag = new XmlTag(EL_CAS_CONSUMER);
        tag.print(writer);
        
        subTag.printClose(writer);
        writer.decIndent();
        writer.println();
    }
    
    /**
     *  Gets the descriptor to use for the PEAR file.
     *
     *  @return  a PEAR descriptor.
     */
    private String getDesc()
    {
        return $MAIN_ROOT + DIR_DESC + LANGWARE60_XML;
    }
    
    /**
     * Writes one set_env_variable action that sets CLASSPATH to every packed jar.
     */
    private void addInstallation(IndentedPrintWriter writer)
    {
        XmlTag instTag = new XmlTag(EL_INSTALLATION);
        
        instTag.printOpen(writer);
        writer.incIndent();
        writer.println();
        
        // UIMA's PEAR wrapper builds the component classpath from these CLASSPATH variables only.
        String classPath = _glossJarFile != null ? $MAIN_ROOT + DIR_LIB + GLOSSES_JAR : "";
        // Joins the entries with semicolons, adding a separator only after a non-empty prefix.
        // With a gloss jar the result starts $main_root/lib/glosses.jar;$main_root/lib/an_dlt.jar.
        // Without one it starts directly at $main_root/lib/an_dlt.jar.
        for (int index = 0; index < LIB_RESOURCES.length; index++) {
            classPath += (classPath.length() > 0 ? ";" : "") + $MAIN_ROOT + DIR_LIB + LIB_RESOURCES[index];
        }
        writer.println("<PROCESS><ACTION>set_env_variable</ACTION><PARAMETERS><VAR_NAME>CLASSPATH</VAR_NAME><VAR_VALUE>"
            + classPath + "</VAR_VALUE></PARAMETERS></PROCESS>");
        
        instTag.printClose(writer);
        writer.decIndent();
        writer.println();
    }
}
