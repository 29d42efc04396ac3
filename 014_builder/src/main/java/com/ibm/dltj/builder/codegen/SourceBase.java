/*
 * Base for generating one Java source file per gloss. Callers configure it through addImport,
 * setSuperClass and addImplements, then call write, which emits the package, sorted imports, class
 * header, body and closing brace into a PrintWriter. The default body holds equals, hashCode and
 * toString, each wrapped in a Javadoc and method braces, with the bodies left to subclasses;
 * GlossSource extends writeClassBody with the gloss methods.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.builder.types.GlossName;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

abstract class SourceBase implements ISourceWriter
{
    final GlossName _glossName;
    
    /**
     * Simple name only; setSuperClass adds the matching import, and when this is null no extends
     * clause is written.
     */
    private String _superClassName;
    /**
     * Created lazily; entries are fully qualified names, possibly with a type argument such as
     * java.lang.Comparable<Gloss>.
     */
    private List<String> _implements;

    /**
     * A TreeSet, so imports come out sorted and a class added twice is imported once.
     */
    private final Set<String> _imports = new TreeSet<String>();
    
    /**
     * Kept false, so writeOverrideAnnotation emits nothing.
     */
    private static final boolean s_overrideAnnotations = false;
    
    protected static final String CLASS_INDENT   = "  ";
    protected static final String BODY_INDENT    = "    ";
    protected static final String IF_INDENT      = "      ";
    protected static final String JAVADOC_OPEN   = CLASS_INDENT + "/**";
    protected static final String JAVADOC_CLOSE  = "   */";
    protected static final String METHOD_BLOCK_OPEN  = CLASS_INDENT + "{";
    protected static final String METHOD_BLOCK_CLOSE = CLASS_INDENT + "}";
    protected static final String SEMICOLON      = ";";
    
    /**
     * Builds an accessor name from prefix plus the variable name, with one leading underscore
     * dropped and the next letter upper-cased: "_count" with "get" gives getCount, and "value"
     * with "set" gives setValue. The name needs a character after any leading underscore, or
     * charAt throws StringIndexOutOfBoundsException.
     */
    static String getSetOrGetName(final MemberInfo member,
                                  final String prefix)
    {
        final String name = member.getVariableName();
        final StringBuffer buff = new StringBuffer(prefix.length() + name.length());
        buff.append(prefix);
        final int startIndex = (name.charAt(0) == '_') ? 1 : 0; 
        buff.append(Character.toUpperCase(name.charAt(startIndex)));
        buff.append(name.substring(startIndex + 1));
        return buff.toString();
    }
    
    SourceBase(GlossName glossName)
    {
        _glossName = glossName;
    }
    
    @Override
    public GlossName getGlossName()
    {
        return _glossName;
    }
    
    void addImport(Class<?> importClass)
    {
        addImport(importClass.getName());
    }
    
    void addImport(String importName)
    {
        _imports.add(importName);
    }
    
    void setSuperClass(Class<?> superClass)
    {
        _superClassName = getBaseClassName(superClass);
        addImport(superClass);
    }
    
    void addImplements(Class<?> implClass)
    {
        if (_implements == null)
        {
            _implements = new ArrayList<String>();
        }
        _implements.add(implClass.getName());
        addImport(implClass);
    }
    
    void addImplements(Class<?> implClass, String template)
    {
        if (_implements == null)
        {
            _implements = new ArrayList<String>();
        }
        _implements.add(implClass.getName() + '<' + template + '>');
        addImport(implClass);
    }

    
    String getBaseClassName(Class<?> theClass)
    {
        return getBaseClassName(theClass.getName());
    }

    /**
     * Keeps what follows the last dot: java.io.IOException gives IOException, a nested class keeps
     * its binary form so a.B$C gives B$C, and a name without a dot is returned unchanged.
     */
    String getBaseClassName(String className)
    {
        final int lastDotPos = className.lastIndexOf('.');
        if (lastDotPos >= 0)
        {
            className = className.substring(lastDotPos + 1);
        }        
        return className;
    }

    /**
     * Returns null when there is no dot or the last dot is at index 0; java.io.IOException gives
     * java.io.
     */
    String getPackageName(String className)
    {
        final int lastDotPos = className.lastIndexOf('.');
        if (lastDotPos <= 0)
        {
            return null;
        }
        else
        {
            return className.substring(0, lastDotPos);
        }
    }
    
    @Override
    public void write(Writer writer)
    {
        // The writer is flushed but not closed, so the caller keeps ownership and closes it.
        final PrintWriter printer = new PrintWriter(writer);
        writePackage(printer);
        writeImports(printer);
        writeClassOpen(printer);
        writeClassBody(printer);
        writeClassClose(printer);
        printer.flush();
    }
    
    void writeOverrideAnnotation(PrintWriter printer)
    {
        if (s_overrideAnnotations)
        {
            printer.println(CLASS_INDENT + "@Override");
        }
    }
    
    void writePackage(PrintWriter printer)
    {
        printer.println();
        printer.print("package ");
        printer.print(_glossName.getPackage());
        printer.println(SEMICOLON);
    }
    
    void writeImports(PrintWriter printer)
    {
        printer.println();
        final Iterator<String> iter = _imports.iterator();
        while (iter.hasNext())
        {
            printer.print("import ");
            printer.print(iter.next());
            printer.println(SEMICOLON);
        }
        printer.println();
    }
    
    /**
     * With a superclass the extends clause ends its line; without one, an implements clause
     * follows the class name on the same line, and with neither the brace follows the name
     * directly.
     */
    void writeClassOpen(PrintWriter printer)
    {
        writeClassComment(printer);
        printer.print("public class ");
        printer.print(_glossName.getClassName());
        if (_superClassName != null)
        {
            printer.println(" extends " + _superClassName);
        }
        if ((_implements != null) && !_implements.isEmpty())
        {
            writeImplements(printer);
        }
        printer.println("{");
    }
    
    abstract void writeClassComment(PrintWriter printer);

    private void writeImplements(PrintWriter printer)
    {
        // Names are separated by commas with no trailing separator, and then the line is ended.
        printer.print(" implements ");
        final Iterator<String> iter = _implements.iterator();
        while (iter.hasNext())
        {
            printer.print(iter.next());
            if (iter.hasNext())
            {
                printer.print(", ");
            }
        }
        printer.println();
    }
    
    void writeClassClose(PrintWriter printer)
    {
        printer.println("}");        
    }
    
    /**
     * Emits equals, hashCode and toString in this order; GlossSource calls this after its own
     * methods.
     */
    void writeClassBody(PrintWriter printer)
    {
        writeEquals(printer);
        writeHashCode(printer);
        writeToString(printer);
    }
    
    abstract void writeToStringBody(PrintWriter printer);
    void writeToString(PrintWriter printer)
    {
        printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Get a string representation of the value");
        printer.println("   * @return the string.");
        printer.println(JAVADOC_CLOSE);
        writeOverrideAnnotation(printer);
        printer.println(CLASS_INDENT + "public String toString()");
        printer.println(METHOD_BLOCK_OPEN);
        writeToStringBody(printer);
        printer.println(METHOD_BLOCK_CLOSE);        
    }
    
    abstract void writeHashCodeBody(PrintWriter printer);    
    void writeHashCode(PrintWriter printer)
    {
        printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Get the object hash code.");
        printer.println("   * @return the hash code.");
        printer.println(JAVADOC_CLOSE); 
        writeOverrideAnnotation(printer);
        printer.println(CLASS_INDENT + "public int hashCode()");
        printer.println(METHOD_BLOCK_OPEN);
        writeHashCodeBody(printer);
        printer.println(METHOD_BLOCK_CLOSE);
    }

    abstract void writeEqualsBody(PrintWriter printer);    
    void writeEquals(PrintWriter printer)
    {
        printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Test for equality.");
        printer.println("   * @param obj Object to compare with.");
        printer.println("   * @return test result.");
        printer.println(JAVADOC_CLOSE); 
        writeOverrideAnnotation(printer);
        printer.println(CLASS_INDENT + "public boolean equals(Object obj)");
        printer.println(METHOD_BLOCK_OPEN);
        writeEqualsBody(printer);
        printer.println(METHOD_BLOCK_CLOSE);
    }
}
