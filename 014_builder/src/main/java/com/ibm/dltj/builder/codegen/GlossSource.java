/*
 * Generates the Java source of one gloss class on top of SourceBase. The constructor records the
 * superclass, the imports every generated gloss needs and, when comparable is set, an implements
 * Comparable<Gloss> clause. writeClassBody then emits members, constructor, getType, accessors,
 * read, write, child access and, for comparable glosses, compareTo, before SourceBase adds equals,
 * hashCode and toString. Subclasses supply the member, accessor, body and child writers, and the
 * default helpers give bodies that hand the work to the generated class's superclass.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.gloss.GlossMapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

abstract class GlossSource extends SourceBase implements IGlossSourceWriter
{
    /**
     * Source text rather than a number: it is pasted as is after return in the generated getType,
     * so it must be a valid int expression in the generated class.
     */
    private final String _typeCode;
    /**
     * Controls both the Comparable clause added in the constructor and whether writeClassBody
     * emits compareTo, so the generated class declares the interface exactly when it implements
     * it.
     */
    private final boolean _comparable;
    
    GlossSource(GlossName glossName,
                String typeCode,
                Class<?> superClass,
                boolean comparable)
    {
        super(glossName);
        _typeCode = typeCode;
        _comparable = comparable;
        setSuperClass(superClass);
        addImport(DataInputStream.class);
        addImport(DataOutputStream.class);
        addImport(GlossMapper.class);
        addImport(IOException.class);
        addImport(DLTException.class);
        if (comparable)
        {
            addImport(Gloss.class);
            // The type argument Gloss resolves in the generated file because Gloss is imported on
            // the line above.
            addImplements(Comparable.class, "Gloss");
        }
    }
    
    @Override
    public String getTypeCode()
    {
        return _typeCode;
    }
    
    @Override
    void writeClassBody(PrintWriter printer)
    {
        writeMembers(printer);
        writeConstructor(printer);
        writeGetType(printer);
        writeGettersAndSetters(printer);
        writeRead(printer);
        writeWrite(printer);
        writeNumChildren(printer);
        writeGetChild(printer);
        writeSetChild(printer);
        if (_comparable)
        {
            writeCompareTo(printer);
        }
        super.writeClassBody(printer);
    }
    
    abstract void writeMembers(PrintWriter printer);
    abstract void writeGettersAndSetters(PrintWriter printer);
    
    @Override
    void writeToStringBody(PrintWriter printer)
    {
        // The generated toString returns only the class name as a literal, e.g. return "MyGloss";
        // for a class named MyGloss, with no field values.
        printer.println(BODY_INDENT + "return \"" + _glossName.getClassName() + "\"" + SEMICOLON);
    }
    
    void writeConstructor(PrintWriter printer)
    {
        printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Constructor");
        printer.println(JAVADOC_CLOSE);
        printer.println(CLASS_INDENT + "public " + _glossName.getClassName() + "()");
        printer.println(METHOD_BLOCK_OPEN);
        printer.println(BODY_INDENT + "super();");
        printer.println(METHOD_BLOCK_CLOSE);        
    }
    
    void writeGetType(PrintWriter printer)
    {
        printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Get the gloss type");
        printer.println("   * @return the type code.");
        printer.println(JAVADOC_CLOSE);
        printer.println(CLASS_INDENT + "public int getType()");
        printer.println(METHOD_BLOCK_OPEN);
        printer.println(BODY_INDENT + "return " + _typeCode + SEMICOLON);
        printer.println(METHOD_BLOCK_CLOSE);
    }

    void writeRead(PrintWriter printer)
    {
    	printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Read the Gloss from the data stream.");
        printer.println("   * @param s Input stream.");
        printer.println("   * @param count Element count.");
        printer.println("   * @throws IOException");
        printer.println("   * @throws DLTException");
        printer.println(JAVADOC_CLOSE);
        // The subclass body decides how the element count is used; writeReadBodyDefault simply
        // passes stream and count on.
        printer.println(CLASS_INDENT + "public void read(final DataInputStream s, final int count)");
        printer.println(BODY_INDENT + "throws IOException, DLTException");
        printer.println(METHOD_BLOCK_OPEN);
        writeReadBody(printer);
        printer.println(METHOD_BLOCK_CLOSE);        
    }

    abstract void writeReadBody(PrintWriter printer);
    
    /**
     * Default read body: hands the stream and count unchanged to the superclass's read_.
     */
    void writeReadBodyDefault(PrintWriter printer)
    {
        printer.println(BODY_INDENT + "super.read_(s, count);");
    }
    
    void writeWrite(PrintWriter printer)
    {
        printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Write the Gloss to the data stream.");
        printer.println("   * @param s Output stream.");
        printer.println("   * @param gm Gloss mapper to use.");
        printer.println("   * @throws IOException");
        printer.println("   * @throws DLTException");
        printer.println("   * @see " + Gloss.class.getName() + 
                        "#write(java.io.DataOutputStream, " + GlossMapper.class.getName() + ")");
        printer.println(JAVADOC_CLOSE);
        printer.println(CLASS_INDENT + "public void write(final DataOutputStream s, final GlossMapper gm)");
        printer.println(BODY_INDENT + "throws IOException, DLTException");
        printer.println(METHOD_BLOCK_OPEN);
        writeWriteBody(printer);
        printer.println(METHOD_BLOCK_CLOSE);        
    }
    
    abstract void writeWriteBody(PrintWriter printer);
    
    /**
     * Default write body: hands the stream and mapper unchanged to the superclass's write_.
     */
    void writeWriteBodyDefault(PrintWriter printer)
    {
        printer.println(BODY_INDENT + "super.write_(s, gm);");
    }

    /**
     * Emits a record header in the generated write: first the index the GlossMapper gives this
     * gloss, then the value of count, each as a 4-byte int. count is a source expression inserted
     * as is, so passing "values.length" yields s.writeInt(values.length);.
     */
    void writeWriteBodyStart(PrintWriter printer, String count)
    {
        printer.println(BODY_INDENT + "final int selfIndex = gm.getGlossIndex(this);");
        printer.println(BODY_INDENT + "s.writeInt(selfIndex);");
        printer.println(BODY_INDENT + "s.writeInt(" + count + ");");
    }
    
    /**
     * Default equals body: identical references are equal at once; otherwise the superclass's
     * equals decides.
     */
    void writeEqualsBodyDefault(PrintWriter printer)
    {
        printer.println(BODY_INDENT + "if (this == obj)");
        printer.println(IF_INDENT + "return true;");
        printer.println();
        printer.println(BODY_INDENT + "return super.equals(obj);");        
    }
    
    void writeHashCodeBodyDefault(PrintWriter printer)
    {
        printer.println(BODY_INDENT + "return hashCode_();");
    }
    
    void writeCompareTo(PrintWriter printer)
    {
        printer.println();
        printer.println(JAVADOC_OPEN);
        printer.println("   * Compare objects.");
        printer.println("   * @param obj Object to compare with.");
        printer.println("   * @return test result.");
        printer.println(JAVADOC_CLOSE); 
        // Emits nothing while SourceBase keeps override annotations switched off.
        writeOverrideAnnotation(printer);
        printer.println(CLASS_INDENT + "public int compareTo(Gloss obj)");
        printer.println(METHOD_BLOCK_OPEN);
        writeCompareToBody(printer);
        printer.println(METHOD_BLOCK_CLOSE);
    }
    
    abstract void writeCompareToBody(PrintWriter printer);
    
    /**
     * The three child-access writers have no default here; each subclass must emit them itself.
     */
    abstract void writeNumChildren(PrintWriter printer);
    abstract void writeGetChild(PrintWriter printer);
    abstract void writeSetChild(PrintWriter printer);
}
