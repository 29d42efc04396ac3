/*
 * Loads LrwPipeline.xml with its imports resolved, sets the Language parameter, and runs it on
 * "The quick car." tokenized with an unspecified language. The tests infer which annotators ran
 * from the annotations left behind. A further test gives the flow controller an unknown run id and
 * expects the document to fail. The last test drives a SwitchFlowStage directly, without any
 * engine.
 */
package com.ibm.dltj.uima_annotator.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.langware.annotator.QueryTermAnnotatorTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.flow.FlowControllerDescription;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.Test;

class LrwPearFlowControllerTest {

    static AnalysisEngineDescription pipeline() throws Exception {
        AnalysisEngineDescription d = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(new XMLInputSource(
                new File(QueryTermAnnotatorTest.DESC + "LrwPipeline.xml")));
        // Imports are resolved first, so the flow controller declaration's specifier can be cast
        // and edited in unknownFlowIdFailsTheDocument.
        d.resolveImports(UIMAFramework.newDefaultResourceManager());
        return d;
    }

    static AnalysisEngine withLanguage(AnalysisEngineDescription d, String language) throws Exception {
        // The language is written into the description before the engine is produced from it.
        d.getMetaData().getConfigurationParameterSettings().setParameterValue("Language", language);
        return UIMAFramework.produceAnalysisEngine(d);
    }

    @Test
    void englishDocumentRunsLanguageQueryTermsAndCleanupInOrder() throws Exception {
        AnalysisEngine ae = withLanguage(pipeline(), "en");
        // The input language is "x-unspecified", so the "en" checked below must come from the
        // pipeline.
        CAS cas = QueryTermAnnotatorTest.tokenized(ae, "The quick car.", "x-unspecified");

        ae.process(cas);

        assertEquals("en", cas.getDocumentLanguage());
        // The "value" feature is printed after the covered text, so "quick=3" is the boost term
        // with value 3.
        assertEquals(List.of("quick=3"), QueryTermAnnotatorTest.spans(cas, "com.ibm.es.tt.BoostTermAnnotation", "value"));
        assertEquals(List.of("car"), QueryTermAnnotatorTest.spans(cas, "uima.tt.SynonymAnnotation", null));
        // Sentences are gone, so the cleanup step ran after the other steps.
        assertEquals(List.of(), QueryTermAnnotatorTest.spans(cas, "uima.tt.SentenceAnnotation", null));
    }

    @Test
    void switchTakesTheElseBranchForAnotherLanguage() throws Exception {
        AnalysisEngine ae = withLanguage(pipeline(), "de");
        CAS cas = QueryTermAnnotatorTest.tokenized(ae, "The quick car.", "x-unspecified");

        ae.process(cas);

        assertEquals("de", cas.getDocumentLanguage());
        // With "de" no boost term is added, so the query-term branch did not run.
        assertEquals(List.of(), QueryTermAnnotatorTest.spans(cas, "com.ibm.es.tt.BoostTermAnnotation", null));
        // Sentences are removed here as well, so cleanup runs for either branch.
        assertEquals(List.of(), QueryTermAnnotatorTest.spans(cas, "uima.tt.SentenceAnnotation", null));
    }

    @Test
    void unknownFlowIdFailsTheDocument() throws Exception {
        AnalysisEngineDescription d = pipeline();
        FlowControllerDescription fc = (FlowControllerDescription) d.getFlowControllerDeclaration().getSpecifier();
        // The run ids of group "0" are replaced by a list whose second id matches no annotator.
        fc.getMetaData().getConfigurationParameterSettings().setParameterValue("0", "RunIds",
                new String[] {"langid", "nosuchannotator"});
        AnalysisEngine ae = withLanguage(d, "en");
        CAS cas = QueryTermAnnotatorTest.tokenized(ae, "The quick car.", "x-unspecified");

        // The engine is still built; the failure surfaces only when the document is processed.
        assertThrows(AnalysisEngineProcessException.class, () -> ae.process(cas));
    }

    @Test
    void switchRunsOnlyTheFirstMatchingBranch() throws Exception {
        // Both branches have a true condition and the else stage would yield "c"; the expected
        // result is that only the first branch's ids are returned.
        SwitchFlowStage sw = new SwitchFlowStage(List.of(
                new ConditionalFlowStage(new TrueFlowCondition(), List.<IFlowStage>of(new FixedFlowStage("a"))),
                new ConditionalFlowStage(new TrueFlowCondition(), List.<IFlowStage>of(new FixedFlowStage("b")))),
                new ConditionalFlowStage(new TrueFlowCondition(), List.<IFlowStage>of(new FixedFlowStage("c"))));
        List<String> ids = new ArrayList<String>();
        // The stage is asked with a null CAS argument and drained until hasNext is false.
        while (sw.hasNext(null)) {
            ids.add(sw.next());
        }
        assertEquals(List.of("a"), ids);
    }
}
