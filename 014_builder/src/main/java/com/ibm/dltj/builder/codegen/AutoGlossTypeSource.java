/*
 * Emits the Java source of a generated gloss class from a GlossBuildInfo by overriding the
 * GlossSource hooks that each print one part of that class. Every member-driven hook walks the
 * fields map and then the contents map in that order. So the generated declarations, accessors,
 * read, write, equals, compareTo, hashCode and toString all see members in one sequence, and the
 * read and write bodies stay in step so stored values come back into the right variables. An
 * annotate method is added only when the gloss has a UIMA type, child glosses, or a member mapped
 * to a UIMA feature.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.AutoGlossSupport;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.uima.UimaFeature;
import com.ibm.dltj.builder.uima.UimaType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class generates an automatic gloss.
 */
class AutoGlossTypeSource extends GlossSource {
	/**
	 * Supplies the gloss name, super class, members and UIMA mapping, and is read again by every
	 * write hook, so it must describe the same gloss for the whole life of this object.
	 */
	private final GlossBuildInfo _buildInfo;
	
    private static final String EQUAL_NEW_ARRAY_LIST = " = new ArrayList();";
    private static final String DECL_PRIVATE_LIST = "  private List ";
	
	/**
	 * Constructor
	 * @param buildInfo	The build information
	 */
	AutoGlossTypeSource(final GlossBuildInfo buildInfo)
	   throws BuildStopException
	{
		// The last argument is true only when the gloss has no child glosses; each construction
		// calls GlossNumberManager.nextGlossNumber once.
		super (buildInfo.getGlossName(), 
				GlossNumberManager.nextGlossNumber(), 
				buildInfo.getSuperClass(),
				!buildInfo.hasChildGlosses());
		_buildInfo = buildInfo;
		
		// Add imports required by all automatic gloss classes
		addImport(List.class);
		// The emitted code needs these: List and ArrayList for multi-valued members,
		// AutoGlossSupport for the read, write, compare and hash helpers, and StringBuffer for
		// toString.
		addImport(ArrayList.class);
		addImport(AutoGlossSupport.class);
		addImport(StringBuffer.class);
		
		// If we do annotation, add additional imports
		if(isAnnotatorRequired())
		{
			// Uses the same test as writeClassBody, so the class declares Annotate exactly when an
			// annotate method is emitted.
			addImplements(Annotate.class);
			addImport(AnnotateContext.class);
			addImport(AnnotateException.class);
		}

		if(buildInfo.hasChildGlosses())
		{
			// Gloss is referenced by the extra constructor that takes the child array.
			addImport(Gloss.class);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeClassComment(java.io.PrintWriter)
	 */
	void writeClassComment(final PrintWriter printer)
	{
		printer.println("/**");
		printer.println(" * Automatic gloss");
		printer.println(" */");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeConstructor(java.io.PrintWriter)
	 */
	void writeConstructor(PrintWriter printer)
	{
		super.writeConstructor(printer);
		
		// Only parent glosses get this second constructor, which hands the child array to the
		// generated class's super class.
		if(_buildInfo.hasChildGlosses())
		{
			printer.println();
			printer.println("  /**");
			printer.println("   * Constructor");
			printer.println("   * @param children Child glosses");
			printer.println("   */");
			printer.println("  public " + _glossName.getClassName() + "(final Gloss [] children)"); //$NON-NLS-1$ //$NON-NLS-2$
			printer.println("   throws DLTException"); //$NON-NLS-1$
			printer.println("  {"); //$NON-NLS-1$
			printer.println("    super(children);"); //$NON-NLS-1$
			printer.println("  }"); //$NON-NLS-1$
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeClassBody(java.io.PrintWriter)
	 */
	void writeClassBody(PrintWriter printer)
	{
		super.writeClassBody(printer);
		if(isAnnotatorRequired())
		{
			// getUimaType is emitted only when there is a type to name; a gloss annotated only
			// because of children or member features still gets annotate without it.
			if (_buildInfo.getUimaType()!= null)
            {
                writeGetUimaType(printer);
            }
            
            writeAnnotator(printer);
		}
	}
	
	/**
     * Write getUimaType
     * @param printer The print writer
     */
    private void writeGetUimaType(PrintWriter printer)
    {
        printer.println();
        printer.println("  /**");
        printer.println("   * Get the UIMA type");
        printer.println("   * @return the UIMA type.");
        printer.println("   */");
        printer.println("  public String getUimaType()");
        printer.println("  {");
        // Produces a literal return, e.g. return "a.B"; for a UIMA type named a.B.
        printer.println("    return \"" + _buildInfo.getUimaType().getName() + "\"" + ";");  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
        printer.println("  }");
    }
    
    /**
     * Write annotator methods
     * @param printer The print writer
     */
    private void writeAnnotator(PrintWriter printer)
    {
        printer.println();
        printer.println("  /**");
        printer.println("   * Do gloss annotation.");
        printer.println("   * @param context The annotation context.");
        printer.println("   * @throws AnnotateException");
        printer.println("   * @see com.ibm.dltj.annotate.Annotate#annotate(com.ibm.dltj.annotate.AnnotateContext)");
        printer.println("   */");
        writeOverrideAnnotation(printer);
        printer.println("  public void annotate(final AnnotateContext context)"); //$NON-NLS-1$ 
        printer.println("    throws AnnotateException");
        printer.println("  {");
        writeAnnotatorBody(printer);
        printer.println("  }");
    }

    /**
     * Write the annotator body
     * @param printer
     */
    private void writeAnnotatorBody(PrintWriter printer)
    {
        final UimaType uimaType = _buildInfo.getUimaType();

        // With a UIMA type the generated code creates a new feature structure of that type;
        // without one, member features are written onto the structure the context already has
        // current.
        if (uimaType != null)
        {
            printer.println("    final int fs = context.createFS(\"" + uimaType.getName() + "\");");  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
            printer.println("    final int fs = context.getCurrentFS();");
        }
        printer.println();

        // Fields first, then contents, as in every other hook; members without a UIMA feature
        // print nothing.
        Iterator<MemberInfo> iter = _buildInfo.getFields().values().iterator();
        while (iter.hasNext())
        {
        	final MemberInfo info = iter.next();
            writeAnnotatorMember(info, printer);
        }
        iter = _buildInfo.getContents().values().iterator();
        while (iter.hasNext())
        {
        	final MemberInfo info = iter.next();
            writeAnnotatorMember(info, printer);
        }

        // If we have element children, add them to our child list
        if(_buildInfo.hasChildGlosses())
        {
            // element refers to the child glosses held by the generated class; they are attached
            // to the same fs the members were written to.
            printer.println("    context.addChildGlosses(fs, element);");
        }

        // The structure is registered only when this code created it: an entry gloss adds it at
        // top level, any other gloss attaches it to its parent under the type's feature name. A
        // reused current structure is left as it is.
        if (uimaType != null)
        {
            printer.println();
            if (_buildInfo.isEntry())
            {
                printer.println("    context.addFS(fs);");  //$NON-NLS-1$
            }
            else
            {
                printer.println("    context.addChildFS(fs, \"" + uimaType.getFeatureName() + "\");");  //$NON-NLS-1$  //$NON-NLS-2$
            }
        }
    }

    /**
     * Write a single member annotation
     * @param member
     * @param printer
     */
    private void writeAnnotatorMember(final MemberInfo member, final PrintWriter printer)
    {
    	final UimaFeature feature = member.getUimaFeature();
    	
        if (feature != null)
        {
            // The setter name comes from the feature's short range type, so a range type X,
            // feature f and member v print context.setX(fs, "f", v);.
            printer.println("    context.set" + feature.getShortRangeType() + "(fs, \"" + feature.getName() 
            		+ "\", " + member.getVariableName() +");");  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

	/**
	 * Any one of three conditions turns annotation on: a UIMA type, child glosses, or at least one
	 * field or content member with a UIMA feature. It returns false only when all three are
	 * absent, which includes both member maps being empty with no type and no children.
	 */
	private boolean isAnnotatorRequired()
	{
        if (_buildInfo.getUimaType() != null)
        {
            return true;
        }
        if(_buildInfo.hasChildGlosses())
        {
        	return true;
        }

		// Check fields
        Iterator<MemberInfo> iter = _buildInfo.getFields().values().iterator();
        while (iter.hasNext())
        {
        	final MemberInfo info = iter.next();
            if (info.getUimaFeature()!= null)
            {
                return true;
            }
        }

        // Check content
        iter = _buildInfo.getContents().values().iterator();
        while (iter.hasNext())
        {
        	final MemberInfo info = iter.next();
            if (info.getUimaFeature() != null)
            {
                return true;
            }
        }
        
		return false;
	}

	/**
	 * Write private members used by the class
	 * @param printer
	 */
	void writeMembers(PrintWriter printer)
	{
		Iterator<MemberInfo> iter = _buildInfo.getFields().values().iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			writeMemberDeclare(member, printer);
		}
		iter = _buildInfo.getContents().values().iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			writeMemberDeclare(member, printer);
		}
	}
	
	/**
	 * Write a single member.
	 * @param member	The member information
	 * @param printer	The print writer
	 */
    private void writeMemberDeclare(final MemberInfo member, final PrintWriter printer)
    {
        // Handle lists
        if(member.isMultiple())
        {
            // Multi-valued members become a raw List that starts as an empty ArrayList, so the
            // generated setter can append to it straight away.
            printer.print(DECL_PRIVATE_LIST);
            printer.print(member.getVariableName());
            printer.println(EQUAL_NEW_ARRAY_LIST);
            return;
        }

        // Handle memebers
        final MemberType memberType = member.getMemberType();
        // Single members start at the type's default expression, the same one the generated setter
        // falls back to on null, printing private T v = D; for type T, name v and default D.
        printer.print("  private " + memberType.getJavaType() + " " + member.getVariableName() + " = "+ memberType.getDefaultString());
        printer.println(";");
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeNumChildren(java.io.PrintWriter)
	 */
	void writeNumChildren(PrintWriter printer)
	{
		// Do nothing. We get this from the super class
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeGetChild(java.io.PrintWriter)
	 */
	void writeGetChild(PrintWriter printer)
	{
		// Do nothing. We get this from the super class
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeSetChild(java.io.PrintWriter)
	 */
	void writeSetChild(PrintWriter printer)
	{
		// Do nothing. We get this from the super class
	}

	/**
	 * Write getters and setters
	 * @param printer
	 */
	void writeGettersAndSetters(PrintWriter printer)
	{
		// Each member gets its setter and then its getter, in fields-then-contents order.
		Iterator<MemberInfo> iter = _buildInfo.getFields().values().iterator();
        while(iter.hasNext())
        {
        	final MemberInfo member = iter.next();
            writeSetter(member, printer);
            writeGetter(member, printer);
        }
		iter = _buildInfo.getContents().values().iterator();
        while(iter.hasNext())
        {
        	final MemberInfo member = iter.next();
            writeSetter(member, printer);
            writeGetter(member, printer);
        }
	}
	
	private void writeSetter(final MemberInfo member, final PrintWriter printer)
	{
        final String setName = getSetOrGetName(member, "set"); //$NON-NLS-1$
        final String memberName = member.getVariableName();
        
        printer.println();
        printer.println("  /**"); //$NON-NLS-1$
        printer.println("   * Set the " + memberName + " value"); //$NON-NLS-1$  //$NON-NLS-2$
        printer.println("   * @param value the new value."); //$NON-NLS-1$
        printer.println("   */"); //$NON-NLS-1$
        // Every generated setter takes a String; the type's conversion expression turns value into
        // the member's type.
        printer.println("  public void " + setName + "(final String value)"); //$NON-NLS-1$ //$NON-NLS-2$
        printer.println("  {");

        final MemberType memberType = member.getMemberType();
        
        // For a list member each call appends one element, so two calls leave two entries; a null
        // value appends the default instead of being skipped.
        if(member.isMultiple())
        {
            printer.println("    if (value != null)");
            printer.println("      " + memberName + ".add(" + memberType.getConversion() + ")" + ";"); 
            printer.println("    else");
            printer.println("      " + memberName + ".add(" + memberType.getDefaultString() + ")" + ";"); 
        }
        else
        {
	        // A null value resets a single member to its default, so the setter itself never
	        // stores null.
	        printer.println("    if (value != null)");
	        printer.println("      " + memberName + " = " + memberType.getConversion() + ";");
	        printer.println("    else");
	        printer.println("      " + memberName + " = " + memberType.getDefaultString() + ";");
        }
        
        printer.println("  }");
	}
	
	private void writeGetter(final MemberInfo member, final PrintWriter printer)
	{
        final String getName = getSetOrGetName(member, "get"); //$NON-NLS-1$
        
        printer.println();
        printer.println("  /**"); //$NON-NLS-1$
        printer.println("   * Get the " + member.getVariableName() + " value"); //$NON-NLS-1$ //$NON-NLS-2$
        printer.println("   * @return the value."); //$NON-NLS-1$
        printer.println("   */"); //$NON-NLS-1$

        // A list getter returns the member list itself, typed as raw List; other getters use the
        // member's Java type.
        if(member.isMultiple())
        {
            printer.println("  public List " + getName + "()");
        }
        else
        {
            printer.println("  public " + member.getMemberType().getJavaType() + " " + getName + "()");
        }
        
        printer.println("  {"); //$NON-NLS-1$
        printer.println("    return " + member.getVariableName() + ";");
        printer.println("  }");
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeReadBody(java.io.PrintWriter)
	 */
	void writeReadBody(PrintWriter printer)
	{
		// Parent glosses delegate the leading data to the super class's read_, mirroring the
		// super.write_ call in writeWriteBody.
		if(_buildInfo.hasChildGlosses())
		{
			printer.println("    super.read_(s, count);");
		}
		else
		{
			// the index and count that writeWriteBodyStart writes
			printer.println("    s.readInt();");
			printer.println("    s.readInt();");
		}
		
		// Members are read in the same fields-then-contents order writeWriteBody writes them;
		// reordering only one side would put values into the wrong variables.
		writeReadBodyMembers(_buildInfo.getFields().values(), printer);
		writeReadBodyMembers(_buildInfo.getContents().values(), printer);
	}

	private void writeReadBodyMembers(Collection<MemberInfo> list, final PrintWriter printer)
	{
		Iterator<MemberInfo> iter = list.iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			final String varName = member.getVariableName();
			final String typeClass = member.getMemberType().getJavaType();
			if (member.isMultiple())
			{
				// Helper names are built from the Java type name: type T reads with
				// AutoGlossSupport.readT, or readTList for a list, which is passed the existing
				// list rather than assigned.
				printer.println("    AutoGlossSupport.read" + typeClass + "List(s, " + varName + ");");
			}
			else
			{
				printer.println("    " + varName + " = AutoGlossSupport.read" + typeClass + "(s);");
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeWriteBody(java.io.PrintWriter)
	 */
	void writeWriteBody(PrintWriter printer)
	{
		if(_buildInfo.hasChildGlosses())
		{
			printer.println("    super.write_(s, gm);");
		}
		else
		{
			// The two s.readInt calls in writeReadBody consume what this writes, so any change
			// here needs a matching change there.
			writeWriteBodyStart(printer, "0");
		}
		
		writeWriteBodyMembers(_buildInfo.getFields().values(), printer);
		writeWriteBodyMembers(_buildInfo.getContents().values(), printer);
	}
	
	private void writeWriteBodyMembers(Collection<MemberInfo> list, final PrintWriter printer)
	{
		Iterator<MemberInfo> iter = list.iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			final String varName = member.getVariableName();
			final String typeClass = member.getMemberType().getJavaType();
			if (member.isMultiple())
			{
				printer.println("    AutoGlossSupport.write" + typeClass + "List(s, " + varName + ");");
			}
			else
			{
				printer.println("    AutoGlossSupport.write" + typeClass + "(s, " + varName + ");");
			}
		}
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeEqualsBody(java.io.PrintWriter)
	 */
	void writeEqualsBody(PrintWriter printer)
	{
		// The identity and instanceof checks come first, so the cast printed below cannot fail.
		printer.println("    if (this == obj)");
		printer.println("      return true;");
		printer.println();
		printer.println("    if (!(obj instanceof " + _glossName.getClassName() + "))");
		printer.println("      return false;");
		printer.println();
		
		// The cast variable is printed only when some member will use it; with no members the
		// method goes straight to its result.
		if(!_buildInfo.getFields().isEmpty() || !_buildInfo.getContents().isEmpty())
		{
			printer.println("    final " + _glossName.getClassName() + " comp = (" + _glossName.getClassName() + ")obj;");
			printer.println();
			writeEqualsBodyMembers(_buildInfo.getFields().values(), printer);
			writeEqualsBodyMembers(_buildInfo.getContents().values(), printer);
			printer.println();
		}
		// Members are compared first; child glosses are compared only through the super class and
		// only when present, otherwise equal members mean equal glosses.
		if(_buildInfo.hasChildGlosses())
		{
			printer.println("    return super.equals(obj);");
		}
		else
		{
			printer.println("    return true;");
		}
	}
	
	private void writeEqualsBodyMembers(Collection<MemberInfo> list, final PrintWriter printer)
	{
		Iterator<MemberInfo> iter = list.iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			final String varName = member.getVariableName();
			// Calls equals on this object's member; list members compare through List.equals,
			// element by element in order.
			printer.println("    if (!" + varName + ".equals(comp." + varName + "))");
			printer.println("      return false;");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeCompareToBody(java.io.PrintWriter)
	 */
	void writeCompareToBody(PrintWriter printer)
	{
		// Unlike equals, there is no instanceof check; the cast assumes obj is the same generated
		// class.
		printer.println("    if (this == obj)");
		printer.println("      return 0;");
		printer.println();
		printer.println("    final " + _glossName.getClassName() + " comp = (" + _glossName.getClassName() + ")obj;");
		printer.println();
		printer.println("    int diff;");
		printer.println();
		
		writeCompareToBodyMembers(_buildInfo.getFields().values(), printer);
		writeCompareToBodyMembers(_buildInfo.getContents().values(), printer);
		
		printer.println();
		printer.println("    return 0;");
	}
	
	private void writeCompareToBodyMembers(Collection<MemberInfo> list, final PrintWriter printer)
	{
		Iterator<MemberInfo> iter = list.iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			final String varName = member.getVariableName();
			
			// Lists compare through AutoGlossSupport.compareList, BOOLEAN members through
			// compareBoolean, and every other type through the member's own compareTo.
			if (member.isMultiple())
            {
				printer.println("    diff = AutoGlossSupport.compareList(" + varName + ", comp." + varName + ");");
            }
			else if (member.getMemberType() == MemberType.BOOLEAN)
			{
				printer.println("    diff = AutoGlossSupport.compareBoolean(" + varName + ", comp." + varName + ");");
			}
            else
            {
			    printer.println("    diff = " + varName + ".compareTo(comp." + varName + ");");
            }
            
			// The first non-zero difference decides, so earlier members in fields-then-contents
			// order take priority; if all are zero the result is 0, and child glosses are not
			// consulted.
			printer.println("    if (diff != 0)");
			printer.println("      return diff;");
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeHashCodeBody(java.io.PrintWriter)
	 */
	void writeHashCodeBody(PrintWriter printer)
	{
		// Uses the 17/37 combination: with one member whose hash is 5, hash = 17 * 37 + 5 = 634,
		// and each further member multiplies by 37 again before adding.
		printer.println("    int hash = 17;");
	
		writeHashCodeBodyMembers(_buildInfo.getFields().values(), printer);
		writeHashCodeBodyMembers(_buildInfo.getContents().values(), printer);
		
		if(_buildInfo.hasChildGlosses())
		{
			// Child glosses contribute last, through the super class's hashCode_.
			printer.println("    hash = (hash * 37) + super.hashCode_();");
		}
		
		printer.println("    return hash;");
	}

	private void writeHashCodeBodyMembers(Collection<MemberInfo> list, final PrintWriter printer)
	{
		Iterator<MemberInfo> iter = list.iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			final String varName = member.getVariableName();
            
		    if (member.isMultiple())
            {
                printer.println("    hash = (hash * 37) + AutoGlossSupport.getHashCode(" + varName + ");");
            }
            else
            {
                printer.println("    hash = (hash * 37) + " + varName + ".hashCode();");
            }
			
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.builder.codegen.GlossSource#writeToStringBody(java.io.PrintWriter)
	 */
	void writeToStringBody(PrintWriter printer)
	{
		printer.println("    final StringBuffer buff = new StringBuffer();");
		// The output opens with the class name and '(' and is closed with ')' at the end.
		printer.println("    buff.append(\"" + _glossName.getClassName() + "(\");");
		
		writeToStringBodyMembers(_buildInfo.getFields().values(), printer);
		// A comma between the last field and the first content is needed only when both groups are
		// non-empty, because writeToStringBodyMembers puts commas only inside one group. Field
		// values 1 and 2 with content value 3 give Name(1,2,3).
		if(!_buildInfo.getFields().isEmpty() && !_buildInfo.getContents().isEmpty())
		{
			printer.println("    buff.append(\",\");"); //$NON-NLS-1$
		}
		writeToStringBodyMembers(_buildInfo.getContents().values(), printer);

		if(_buildInfo.hasChildGlosses())
		{
			writeToStringChildren(printer);
		}
		
		printer.println("    buff.append(')');");
		printer.println("    return buff.toString();");
	}

	private void writeToStringChildren(PrintWriter printer)
    {
        // Members and children are separated only when some member was printed, and each child is
        // followed by ';'. One member value 1 and children c1 and c2 give Name(1,c1;c2;).
        if (!_buildInfo.getFields().isEmpty() || !_buildInfo.getContents().isEmpty())
        {
            printer.println("    buff.append(\",\");"); //$NON-NLS-1$
        }

        printer.println("    for (int i = 0; i < element.length; i++) {"); //$NON-NLS-1$
        printer.println("      buff.append(element[i].toString());"); //$NON-NLS-1$
        printer.println("      buff.append(';');"); //$NON-NLS-1$
        printer.println("    }"); //$NON-NLS-1$
        
    }

    private void writeToStringBodyMembers(Collection<MemberInfo> list, final PrintWriter printer)
	{
		Iterator<MemberInfo> iter = list.iterator();
		while(iter.hasNext())
		{
			final MemberInfo member = iter.next();
			final String varName = member.getVariableName();
			
            printer.println("    buff.append(" + varName + ");");
            // The comma goes only between items, never after the last one.
            if(iter.hasNext())
            {
                printer.println("    buff.append(\",\");"); //$NON-NLS-1$
            }
		}
	}
}
