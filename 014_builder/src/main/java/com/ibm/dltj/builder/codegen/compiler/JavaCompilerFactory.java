package com.ibm.dltj.builder.codegen.compiler;

/**
 * Create a Java compiler.
 * 
 */
public class JavaCompilerFactory {

    /**
     * Hide default (public) constructor.
     */
    private JavaCompilerFactory() {
    }

    /**
     * Returns an instance of a Java source code compiler.
     * 
     * @return <code>JavaCompiler</code> for the currently used compiler. This
     *         exists in the corresponding package.
     */
    public static JavaCompiler getCompiler() {
        // Each call returns a new compiler instance.
        return new SunJavaCompiler();
    }
}
