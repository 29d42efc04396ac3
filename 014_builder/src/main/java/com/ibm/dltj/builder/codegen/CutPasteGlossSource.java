/*
 * Emits the source of a fixed annotating subclass of CutPasteGloss, using the GlossBuildInfo
 * members only for setter names and UIMA feature mapping. The generated class declares no fields,
 * writes no read or write methods, and its equals, compareTo, hashCode and toString defer to
 * CutPasteGloss. Its annotate method derives one lemma string from the current surface form and
 * stores that same string in every UIMA-mapped feature. Each generated setter passes its lemma and
 * word to calcBestMethod.
 */
package com.ibm.dltj.builder.codegen;

import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.builder.uima.UimaFeature;
import com.ibm.dltj.builder.uima.UimaType;
import com.ibm.dltj.gloss.CutPasteGloss;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Generate a cut paste gloss with annotation support
 */
class CutPasteGlossSource extends GlossSource
{
	private final GlossBuildInfo _buildInfo;
	
    /**
     * Every instance generates a class with this same package and name, whatever the build info
     * contains.
     */
    private final static GlossName GLOSSNAME = new GlossName("com.ibm.dltj.gloss.user", "CutPasteGlossAnnotate");
	
	/**
	 * Constructor
	 * @param buildInfo
	 */
	public CutPasteGlossSource(final GlossBuildInfo buildInfo)
	{
		// The last argument is always true here, whereas AutoGlossTypeSource passes it only for
		// glosses without children.
		super(GLOSSNAME, 
			  GlossNumberManager.nextGlossNumber(),
			  CutPasteGloss.class,
			  true);
		
		_buildInfo = buildInfo;
		// Annotate is implemented unconditionally, matching writeClassBody, which always emits
		// annotate.
		addImplements(Annotate.class);
		addImport(AnnotateContext.class);
		addImport(AnnotateException.class);
	}

	void writeClassComment(final PrintWriter printer)
	{
		printer.println("/**");
		printer.println(" * CutPasteGloss with Annotate");
		printer.println(" */");
	}

	void writeClassBody(final PrintWriter printer)
	{
		super.writeClassBody(printer);
		writeAnnotator(printer);
	}
	
	private void writeAnnotator(final PrintWriter printer)
    {
        printer.println();
        printer.println("  /**");
        printer.println("   * Do gloss annotation.");
        printer.println("   * @param context The annotation context.");
        printer.println("   * @throws AnnotateException");
        printer.println("   * @see com.ibm.dltj.annotate.Annotate#annotate(com.ibm.dltj.annotate.AnnotateContext)");
        printer.println("   */");
        writeOverrideAnnotation(printer);
        printer.println("  public void annotate(final AnnotateContext context)");
        printer.println("    throws AnnotateException");
        printer.println("  {");
        writeAnnotatorBody(printer);
        printer.println("  }");
    }

    private void writeAnnotatorBody(final PrintWriter printer)
    {
        final UimaType uimaType = _buildInfo.getUimaType();

        // As in the automatic gloss, a UIMA type means a new feature structure; otherwise the
        // context's current one is reused.
        if (uimaType != null)
        {
            printer.println("    final int fs = context.createFS(\"" + uimaType.getName() + "\");");  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
            printer.println("    final int fs = context.getCurrentFS();");
        }
        printer.println();

        printer.println("    try");
        printer.println("     {");
        // The lemma is computed once and reused for every mapped member; any DLTException raised
        // in this try body is rethrown as AnnotateException.
        printer.println("       final String lemma = toString(context.getCurrentSurfaceForm());");
        printer.println();
        
        Iterator<? extends MemberInfo> iter = _buildInfo.getFields().values().iterator();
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

        // Only a newly created structure is registered, at top level for an entry gloss and
        // otherwise under the type's feature name on the parent.
        if (uimaType != null)
        {
            printer.println();
            if (_buildInfo.isEntry())
            {
                printer.println("       context.addFS(fs);");  //$NON-NLS-1$
            }
            else
            {
                printer.println("       context.addChildFS(fs, \"" + uimaType.getFeatureName() + "\");");  //$NON-NLS-1$  //$NON-NLS-2$
            }
        }

        // TODO: Should refactor this - some common code in AutoGlossTypeSource
        printer.println("     }");
        // The AnnotateException clause stays before the DLTException one so it is rethrown
        // unchanged; if AnnotateException were a subtype of DLTException, the reverse order would
        // not compile.
        printer.println("    catch (AnnotateException e)");
        printer.println("     {");
        printer.println("       throw e;");
        printer.println("     }");
        printer.println("    catch (DLTException e)");
        printer.println("     {");
        printer.println("       throw new AnnotateException(e.getMessage());");
        printer.println("     }");
    }

    private void writeAnnotatorMember(final MemberInfo member, final PrintWriter printer)
    {
        final UimaFeature feature = member.getUimaFeature();

        if (feature != null)
        {
            // The value written is always lemma, not a member variable, so all mapped features
            // receive the same string.
            printer.println("       context.set" + feature.getShortRangeType() + "(fs, \"" + feature.getName()
                    + "\", lemma);");  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    void writeCompareToBody(final PrintWriter printer)
	{
		printer.println("    if (this == obj)");
		printer.println("      return 0;");
		printer.println();
		printer.println("    final " + _glossName.getClassName() + " comp = (" + _glossName.getClassName() + ")obj;");
		printer.println();
		// Ordering is left entirely to CutPasteGloss; obj is cast to the generated class before
		// delegating, with no instanceof check.
		printer.println("    return super.compareTo(comp);");
	}
	
	void writeNumChildren(final PrintWriter printer)
	{
		// Do nothing. We get this from the super class
	}
	
	void writeGetChild(final PrintWriter printer)
	{
		// Do nothing. We get this from the super class
	}
	
	void writeSetChild(final PrintWriter printer)
	{
		// Do nothing. We get this from the super class
	}

	/**
	 * Only setters are emitted, one per field and then per content member; there are no getters
	 * because the class holds no member variables.
	 */
	void writeGettersAndSetters(final PrintWriter printer)
	{
	    Iterator<? extends MemberInfo> iter = _buildInfo.getFields().values().iterator();
        while(iter.hasNext())
        {
        	final MemberInfo member = iter.next();
            writeSetter(member, printer);
        }
		iter = _buildInfo.getContents().values().iterator();
        while(iter.hasNext())
        {
        	final MemberInfo member = iter.next();
            writeSetter(member, printer);
        }
	}
	private void writeSetter(final MemberInfo member, final PrintWriter printer)
	{
        final String setName = getSetOrGetName(member, "set"); //$NON-NLS-1$
        
        printer.println();
        printer.println("  /**"); //$NON-NLS-1$
        printer.println("   * Set the lemma value"); //$NON-NLS-1$
        printer.println("   * @param lemma The lemma value"); //$NON-NLS-1$
        printer.println("   * @param word The surface form"); //$NON-NLS-1$
        printer.println("   */"); //$NON-NLS-1$
        printer.println("  public void " + setName + "(final String lemma, final String word)"); //$NON-NLS-1$ //$NON-NLS-2$
        printer.println("  {");
        // The setter takes lemma then word, and calcBestMethod receives them in the order word,
        // lemma.
        printer.println("    calcBestMethod(word, lemma);");
        printer.println("  }");
	}
	
	void writeMembers(final PrintWriter printer)
	{
		// No members, so don't do anything
	}	
	
	/**
	 * Emitting nothing for both the read method and its body means the generated class adds no
	 * read method, and the two write hooks below do the same for writing.
	 */
	void writeRead(final PrintWriter printer)
	{
		// Get read methods from super class
	}
	
	void writeReadBody(final PrintWriter printer)
	{
		// Get read methods from super class
	}
	
	void writeWrite(final PrintWriter printer)
	{
		// Get write methods from super class
	}
	
	void writeWriteBody(final PrintWriter printer)
	{
		// Get write methods from super class
	}

	void writeEqualsBody(final PrintWriter printer)
	{
		printer.println("    if (this == obj)");
		printer.println("      return true;");
		printer.println();
		printer.println("    if (!(obj instanceof " + _glossName.getClassName() + "))");
		printer.println("      return false;");
		printer.println();
		printer.println("    return super.equals(obj);");
	}

	void writeHashCodeBody(final PrintWriter printer)
	{
        // Hashing is delegated to CutPasteGloss, in line with equals, which also defers to super.
        printer.println("    return super.hashCode();");
	}

	void writeToStringBody(final PrintWriter printer)
	{
	    // The result is the word Annotate followed directly by CutPasteGloss's own string form.
	    printer.println("    return \"Annotate\" + super.toString();");
	}

}
