package com.ibm.dltj.builder.format;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.namedentity.TestDictionarySupport;
import com.ibm.dltj.builder.types.TypeInfoSupport;

/**
 * Test multi-word dictionary data.
 * 
 */
class TestMultiWord extends ProcessMultiWord {

    /**
     * Test multi-word dictionary data; this tries to match the input data
     * using the processing engine.
     * 
     * @param support for type-specific operations.
     * @throws DLTException
     */
    TestMultiWord(TypeInfoSupport support) throws DLTException {
        // Parsed glosses go to a separate test store, leaving the built dictionary untouched.
        super(support, new TestDictionarySupport());
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.builder.format.ProcessMultiWord#terminate()
     */
    public void terminate() throws DLTException {

        // get failing data
        TestDictionarySupport test = (TestDictionarySupport) _dictionarySupport;
        // The test store is compared against the real dictionary. Counts are only logged; unlike
        // TestOOV, failures do not stop the build.
        test.compare(_support.getDictionarySupport().getDictionary());
        Log.logMsg("msg.testne", test.getSuccess(), test.getFail());
    }
}
