package com.ibm.dltj.ls.activation;

import com.ibm.dltj.ls.CopyrightAnnotation;

/**
 * Spreads activation from a start profile over a semantic net.
 */
@CopyrightAnnotation(CopyrightAnnotation.IBM_COPYRIGHT)
public interface ActSpread {
    /**
     * Returns a new profile holding the start values plus all activation spread from them; the
     * start profile is left unchanged.
     */
    public ActProfile run(ActProfile initProfile);
}
