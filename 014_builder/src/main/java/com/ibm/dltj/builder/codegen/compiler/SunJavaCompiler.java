package com.ibm.dltj.builder.codegen.compiler;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is an interface to the Sun Java compiler. It uses reflection in
 * order that no compile-time import of the compiler need be done.
 */
class SunJavaCompiler implements JavaCompiler {

    /** Class of compile's formal arguments. */
    private static Class<?>[] COMPILE_ARGS_CLASSES = { String[].class,
            PrintWriter.class };

    /* (non-Javadoc)
     * @see com.ibm.dltj.builder.codegen.compiler.JavaCompiler#compile(java.lang.String, com.ibm.dltj.builder.BuildContext)
     */
    public int compile(String sourceFileName, BuildContext context)
            throws BuildStopException {
        // Compiler command line arguments
        String[] args = new String[3];
        // compiler option to identify the class path
        args[0] = "-classpath";
        // class path
        args[1] = context.getClassPath();
        // source code file name
        args[2] = sourceFileName;
        // Zero from the underlying compiler means success. Non-zero is returned to the caller
        // rather than thrown.
        return compile(args);
    }

    /* (non-Javadoc)
     * @see com.ibm.dltj.builder.codegen.compiler.JavaCompiler#compile(java.lang.String[])
     */
    public int compile(String[] args) throws BuildStopException {
        int result;
        try {
            // Calls com.sun.tools.javac.Main.compile(args,
            // new java.io.PrintWriter(System.err)) through reflection to
            // avoid a compile-time dependency on the compiler.
            Class<?> compileClass = Class.forName("com.sun.tools.javac.Main");
            Object instance = compileClass.newInstance();
            Method compileMethod = compileClass.getMethod("compile",
                    COMPILE_ARGS_CLASSES);
            // Diagnostics go to standard error. The boxed Integer result is unwrapped below.
            Object resultObj = compileMethod.invoke(instance, new Object[] {
                    args, new PrintWriter(System.err) });
            result = ((Integer) resultObj).intValue();
        } catch (ClassNotFoundException e) {
            Log.logError("error.nocompiler");
            throw new BuildStopException();
        } catch (InstantiationException e) {
            Log.logError("error.instex", e.getMessage());
            throw new BuildStopException();
        } catch (IllegalAccessException e) {
            Log.logError("error.illegalacc", e.getMessage());
            throw new BuildStopException();
        } catch (SecurityException e) {
            Log.logError("error.security", e.getMessage());
            throw new BuildStopException();
        } catch (NoSuchMethodException e) {
            Log.logError("error.nomethod", e.getMessage());
            throw new BuildStopException();
        } catch (IllegalArgumentException e) {
            Log.logError("error.illegalarg", e.getMessage());
            throw new BuildStopException();
        } catch (InvocationTargetException e) {
            // An exception thrown inside the compiler arrives wrapped. Its class name and message
            // are logged, and the build is stopped.
            Throwable cause = e.getCause();
            Log.logError("error.invoke", cause.getClass().getName(), cause
                    .getMessage());
            throw new BuildStopException();
        }
        return result;
    }
}
