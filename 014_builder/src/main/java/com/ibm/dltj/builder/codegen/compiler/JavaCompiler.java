package com.ibm.dltj.builder.codegen.compiler;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;

/**
 * Compile Java source code.
 * 
 */
public interface JavaCompiler {

    /**
     * Compile a source code file. Compile the file identified by
     * <code>sourceFileName</code> using the class path provided by
     * <code>context</code>.
     * 
     * @param sourceFileName fully qualified path name to the source code.
     * @param context holds the class path.
     * @return result of compile, zero for successful compile
     * @throws BuildStopException error condition.
     */
    public int compile(String sourceFileName, BuildContext context)
            throws BuildStopException;

    /**
     * Compile from provided command line.
     * 
     * @param args command line arguments
     * @return result of compile, zero for successful compile
     * @throws BuildStopException error condition.
     */
    public int compile(String[] args) throws BuildStopException;
}
