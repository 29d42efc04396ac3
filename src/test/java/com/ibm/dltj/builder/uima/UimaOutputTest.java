/*
 * Tests what -ts and -pear rest on, without running a build. UIMA type and type-system appinfo is
 * parsed from small namespace-aware DOM fragments and written back as descriptor tags, and bad
 * type names raise BuildStopException. The descriptor schema on the classpath must be importable
 * by a user schema and take part in validation. The PEAR templates must parse into a working
 * analysis engine description and ship their lib jars.
 */
package com.ibm.dltj.builder.uima;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.ibm.dltj.builder.BuildStopException;

/** What -ts and -pear rest on: the uima appinfo of a schema, the descriptor schema and the PEAR templates. */
class UimaOutputTest {

    private static Element appinfo(String inner) throws Exception {
        // Namespace awareness lets the lw: prefixed elements match the namespace the readers look
        // for.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // Each fragment is wrapped in an appinfo root that declares the lw prefix, the same way it
        // sits inside a schema.
        String xml = "<appinfo xmlns:lw='http://www.ibm.com/xmlns/prod/languageware/5.0'>" + inner + "</appinfo>";
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    void uimaTypeAppinfoIsReadAndWritten() throws Exception {
        UimaType type = UimaType.getType(appinfo(
            "<lw:uima_type name='my.dict.Word' description='a word' supertype='uima.tcas.Annotation' feature_name='word'/>"));
        assertEquals("my.dict.Word", type.getName());
        assertEquals("word", type.getFeatureName());
        StringWriter out = new StringWriter();
        type.writeTags(new PrintWriter(out, true));
        // The supertype attribute comes out as a supertypeName tag.
        assertTrue(out.toString().contains("<supertypeName>uima.tcas.Annotation</supertypeName>"), out.toString());
        out = new StringWriter();
        // The parser turns "a&amp;b" into a&b, so the written vendor tag shows the ampersand
        // escaped again.
        UimaTypeSystem.getTypeSystem(appinfo("<lw:uima_typesystem name='t' vendor='a&amp;b'/>")).writeTags(new PrintWriter(out, true));
        assertTrue(out.toString().contains("<vendor>a&amp;b</vendor>"), out.toString());
    }

    @Test
    void badUimaTypeNameStopsTheBuild() {
        // A name with an empty segment between dots stops the build.
        assertThrows(BuildStopException.class, () -> UimaType.getType(appinfo("<lw:uima_type name='my..Word'/>")));
        // So does a segment that begins with a digit.
        assertThrows(BuildStopException.class, () -> UimaType.getType(appinfo("<lw:uima_type name='my.1Word'/>")));
    }

    @Test
    void userSchemaImportsTheDescriptorSchema() throws Exception {
        // The descriptor schema is a resource beside Resources, and its URL becomes the
        // schemaLocation of the import.
        URL lw = com.ibm.dltj.builder.Resources.class.getResource("languageware-dictionary-descriptor.xsd");
        assertNotNull(lw);
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:lw='http://www.ibm.com/xmlns/prod/languageware/5.0'>"
            + "<xs:import namespace='http://www.ibm.com/xmlns/prod/languageware/5.0' schemaLocation='" + lw + "'/>"
            + "<xs:element name='dict'><xs:annotation><xs:appinfo><lw:dictionary/></xs:appinfo></xs:annotation>"
            + "<xs:complexType><xs:sequence><xs:element name='w' type='xs:string' maxOccurs='unbounded'/></xs:sequence></xs:complexType>"
            + "</xs:element></xs:schema>";
        javax.xml.validation.Validator v = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
            .newSchema(new StreamSource(new StringReader(xsd))).newValidator();
        v.validate(new StreamSource(new StringReader("<dict><w>cats</w></dict>")));
        // x is not declared in the user schema, so validation fails with SAXException.
        assertThrows(SAXException.class, () -> v.validate(new StreamSource(new StringReader("<dict><x/></dict>"))));
    }

    @Test
    void pearTemplatesMakeACasAndTheLibJarsAreBuilt() throws Exception {
        String base = "/com/ibm/dltj/builder/pear/";
        URL langware = getClass().getResource(base + "desc/langware.xml");
        AnalysisEngineDescription ae = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(langware));
        // The template's metadata alone is enough to make a CAS, whose type system has to include
        // the lemma feature of TokenAnnotation.
        CAS cas = CasCreationUtils.createCas(ae.getAnalysisEngineMetaData());
        assertNotNull(cas.getTypeSystem().getFeatureByFullName("uima.tt.TokenAnnotation:lemma"));
        // Each of the four lib jars the PEAR template needs must be present on the classpath.
        for (String jar : new String[] { "an_dlt.jar", "dlt.jar", "icu4j.jar", "rule_dlt.jar" }) {
            try (InputStream in = getClass().getResourceAsStream(base + "lib/" + jar)) {
                assertNotNull(in, jar);
            }
        }
    }
}
