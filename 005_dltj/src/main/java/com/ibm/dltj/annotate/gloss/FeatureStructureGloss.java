package com.ibm.dltj.annotate.gloss;

import com.ibm.dltj.AutoGlossSupport;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossProcessor;
import com.ibm.dltj.annotate.Annotate;
import com.ibm.dltj.annotate.AnnotateContext;
import com.ibm.dltj.annotate.AnnotateException;
import com.ibm.dltj.annotate.AnnotateFeature;
import com.ibm.dltj.annotate.Validate;
import com.ibm.dltj.gloss.GlossMapper;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.gloss.StringArrayGloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An element representing a feature structure.  This
 * gloss has the type name of the feature structure; its
 * gloss array holds other glosses first, then the glosses
 * of the features, and finally a String array gloss
 * with the names of the features.
 * <p>
 * Annotating with this gloss creates a new feature structure
 * and adds it to the index.
 *
 */

public class FeatureStructureGloss extends MidGloss implements Annotate, AnnotateFeature, Validate {
	
	/**
	 * The name of the type of this feature structure.
	 */
	protected String _typeName;
	/**
	 * A list of names of the features in the feature structure.
	 */
	protected String[] _featNames;
	
	/**
	 * The copyright notice.
	 */
	public static String getCopyright() {
		return 
			"\n\n(C) Copyright Example Works 2003, 2012.\n\n"; 
	}
	
	/**
	 * Creates a FeatureStructureGloss with an empty
	 * feature structure type.
	 */
	public FeatureStructureGloss() {
		_typeName = "";
		_featNames = new String[0];
	}
	
	/**
	 * Creates a FeatureStructureGloss with an empty
	 * name and empty features, but the contents of
	 * <code>glosses</code> will be incorporated
	 * into the created FeatureStructureGloss as-is.
	 * @param glosses the glosses that are expected
	 * to define a FeatureStructureGloss
	 * @throws DLTException gloss file input/processing
	 * expectations are not met
	 */
	public FeatureStructureGloss(Gloss[] glosses) throws DLTException {
		super(glosses);
		_typeName = "";
		_featNames = new String[0];
	}
	
	/**
	 * Lays out the element array as the regexes first, then one gloss per feature name in the same
	 * order, then featNames last. The private constructor and recalcPointers read the names back
	 * from that last slot.
	 */
	private static Gloss[] addNames(StringArrayGloss featNames, List<Gloss> glosses, List<Gloss> regexes) {
		// Checked only when assertions are enabled; a count mismatch otherwise shifts which gloss
		// serves which feature.
		assert featNames.getStrings().length==glosses.size();
		Gloss[] allGlosses=new Gloss[glosses.size()+regexes.size()+1];
		int i=0;
		for(Gloss g : regexes)
			allGlosses[i++]=g;
		for(Gloss g : glosses)
			allGlosses[i++]=g;
		allGlosses[i]=featNames;
		
		return allGlosses;
	}
	
	/**
	 * Creates a FeatureStructureGloss with name <code>typeName</code>
	 * and a set of feature sub-structures.  Glosses that do not
	 * represent slots, such as JavaPatternGloss,
	 * are passed in the <code>regexes</code> parameter.
	 * @param typeName the type name of the feature structure
	 * @param featNames a String array of the names of the
	 * feature structure slots
	 * @param glosses the glosses representing the contents
	 * of each slot
	 * @param regexes a list of glosses that do not directly
	 * represent slots
	 * @throws DLTException if the glosses cannot be incorporated
	 */
	public FeatureStructureGloss(String typeName, StringArrayGloss featNames, List<Gloss> glosses, List<Gloss> regexes)
	throws DLTException {
		this(typeName, addNames(featNames, glosses, regexes));
		_featNames=featNames.getStrings();			
	}

	/**
	 * Creates a new FeatureStructureGloss with the features
	 * that are present in <code>gloss</code>.  To
	 * be safe, this new structure should be treated in a
	 * fully immutable manner.
	 * @param gloss an existing FeatureStructureGloss to
	 * adapt
	 */
	public FeatureStructureGloss(FeatureStructureGloss gloss) {
		// Shares the element and name arrays with gloss rather than copying them, so a change
		// through either gloss shows in both.
		this._typeName=gloss._typeName;
		this._featNames=gloss._featNames;
		this.element=gloss.element;
	}

	// for internal use only
	private FeatureStructureGloss(String typeName, Gloss[] glosses) throws DLTException {
		super(glosses);
		_typeName=typeName;
		// Requires the last gloss to be a StringArrayGloss, or the cast throws ClassCastException;
		// an empty array throws ArrayIndexOutOfBoundsException.
		_featNames=((StringArrayGloss) glosses[glosses.length-1]).getStrings();
	}


	/* (non-Javadoc)
	 * @see com.ibm.dltj.annotate.AnnotateFeature#annotateFeature(com.ibm.dltj.annotate.AnnotateContext, int, java.lang.String)
	 */
	public void annotateFeature(AnnotateContext context, int fs, String featName)
	throws AnnotateException {
		// A null name is rejected before any structure is created, so the context gets nothing
		// partial.
		if( featName==null )
			throw new AnnotateException();			
			
		int newfs=context.createFS(this._typeName);
		
		/* The feature glosses sit just before the terminating StringArrayGloss
		 * of feature names; any other glosses come before them.
		 */
		int firstFeat=super.element.length-1-_featNames.length;
		// Example: two other glosses, three features and the names gloss give length 6, so
		// firstFeat is 6-1-3=2 and the features are elements 2 to 4.
		assert firstFeat>=0;
		for(int i=0; i<_featNames.length; i++)	{
			// each feature gloss sets its feature in the new structure
			((AnnotateFeature) super.element[firstFeat+i]).annotateFeature(context,newfs,_featNames[i]);
		}
		
		// Every feature is set before the new structure is attached under featName.
		context.addChildFS(newfs, featName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.annotate.Annotate#annotate(com.ibm.dltj.annotate.AnnotateContext)
	 */
	public void annotate(AnnotateContext context)
	throws AnnotateException {
		
		int newfs=context.createFS(this._typeName);
		
		/* The feature glosses sit just before the terminating StringArrayGloss
		 * of feature names; any other glosses come before them.
		 */
		int firstFeat=super.element.length-1-_featNames.length;
		assert firstFeat>=0;
		for(int i=0; i<_featNames.length; i++) {
			// each feature gloss sets its feature in the new structure
			((AnnotateFeature) super.element[firstFeat+i]).annotateFeature(context,newfs,_featNames[i]);
		}
				
		// Indexed only after all features are set; annotateFeature attaches the structure as a
		// child instead.
		context.addFS(newfs);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.Gloss#getType()
	 */
	public int getType() {
		// Differs from the codes 89 to 93 returned by the other glosses in this package.
		return TYPE_FEATURE_STRUCTURE;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.gloss.MidGloss#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if(this==obj) return true;
		if( !(obj instanceof FeatureStructureGloss) ) return false;
		FeatureStructureGloss gloss=(FeatureStructureGloss) obj;
		// The feature names need no separate check, since they are read from the last element,
		// which this comparison already covers.
		if( !Arrays.equals(element,gloss.element) ) return false;
		if( _typeName==null ){
			if( gloss._typeName!=null ) return false;
		}
		else if( !_typeName.equals(gloss._typeName) ) return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.gloss.MidGloss#hashCode()
	 */
	public int hashCode() {
		// Uses the same fields as equals, so equal glosses hash alike.
		return 37*Arrays.hashCode(element) + (_typeName==null?0:_typeName.hashCode());
	}

	/**
	 * Produces a display of the features: the type name
	 * followed, in parentheses, by each feature slot name,
	 * an equal sign and the text of the Gloss in the slot.
	 * Slots are separated by a semicolon.
	 * <p>
	 * A similar method of interest is
	 * {@link com.ibm.dltj.annotate.gloss.FeatureStructureGloss#toString
	 * FeatureStructureGloss.toString}, which also lists the
	 * other glosses.
	 *  
	 * @return the contents of the feature slots of this
	 * gloss
	 */
	public String toFeaturesString() {
		StringBuilder sb=new StringBuilder();
		sb.append(_typeName);
		sb.append('(');
		// Each slot ends with a semicolon, so two features give type(a=x;b=y;).
		int firstFeat=super.element.length-1-_featNames.length;
		assert firstFeat>=0;
		for(int i=0; i<_featNames.length; i++) {
			sb.append(_featNames[i]);
			sb.append('=');
			sb.append(super.element[firstFeat+i].toString());
			sb.append(';');
		}
		sb.append(')');
		return sb.toString();
	}

	/* (non-Javadoc)
	 * 
	 * Produces the features string with the other glosses
	 * appended inside the parentheses, each followed by a semicolon.
	 * 
	 */
	public String toString() {
		StringBuilder sb=new StringBuilder(toFeaturesString());
		// Drops the closing parenthesis so the other glosses land inside it, for example
		// type(a=x;p;).
		sb.setLength(sb.length()-1);
		// now we add on the glosses that are not features
		int firstFeat=super.element.length-1-_featNames.length;
		assert firstFeat>=0;
		for(int i=0; i<firstFeat; i++) {
			sb.append(super.element[i].toString());
			sb.append(';');
		}
		sb.append(')');
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.gloss.MidGloss#read(java.io.DataInputStream, int)
	 */
	public void read(DataInputStream s, int count) throws IOException, DLTException {
		super.read(s,count);
		// The type name follows the MidGloss data, the same order write uses.
		_typeName = AutoGlossSupport.readString(s);
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.gloss.MidGloss#recalcPointers(com.ibm.dltj.Gloss[])
	 */
	public void recalcPointers(Gloss[] glosses) {
		super.recalcPointers(glosses);
		// Feature names are refreshed from the last element once pointers are resolved, because
		// read does not set them.
		_featNames = ((StringArrayGloss) super.element[super.element.length-1]).getStrings();
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.gloss.MidGloss#write(java.io.DataOutputStream,
	 * com.ibm.dltj.gloss.GlossMapper)
	 */
	public void write(DataOutputStream s, GlossMapper mapper) throws IOException, DLTException {
		super.write(s,mapper);
		AutoGlossSupport.writeString(s,_typeName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.dltj.Gloss#applyGlossProcessor(com.ibm.dltj.GlossProcessor)
	 */
	public Gloss applyGlossProcessor(GlossProcessor processor)
	throws DLTException {
		Gloss[] newElement = applyProcessorToElements(processor);
		FeatureStructureGloss newGloss;
		// Unchanged elements reuse this gloss; either way the processor sees the result.
		if (newElement == element) {
			newGloss = this;
		} else {
			newGloss = new FeatureStructureGloss(_typeName, newElement);
			newGloss.rtData = rtData; // carry over any run-time data
		}

		return (Gloss) processor.process(newGloss);
	}
	
	/**
	 * Returns the feature type of this feature structure.
	 * @return the feature type of this feature structure.
	 */
	public String getFSType() {
		return _typeName;
	}
	/**
	 * Returns the names of the features of this feature structure.
	 * @return the names of the features of this feature structure
	 */
	public String[] getFeatureSpec() {
		// Returns the internal array, so edits to it change this gloss.
		return _featNames;
	}
	/**
	 * Returns glosses responsible for the features, in the order of
	 * their appearance.
	 * @return glosses responsible for the features
	 */
	public List<Gloss> getFeatureGlosses() {
		List<Gloss> glosses = new ArrayList<Gloss>();
		int firstFeat = super.element.length-1-_featNames.length;
		assert firstFeat >= 0;
		for (int i=0; i < _featNames.length; i++) {
			glosses.add(super.element[firstFeat+i]);
		}
		return glosses;
	}
	/**
	 * Return glosses that come other than as part of constructing the
	 * feature structure.
	 * @return glosses that come other than as part of constructing the
	 * feature structure
	 */
	public List<Gloss> getOtherGlosses() {
		List<Gloss> glosses = new ArrayList<Gloss>();
		int firstFeat = super.element.length-1-_featNames.length;
		assert firstFeat >= 0;
		for (int i=0; i < firstFeat; i++) {
			glosses.add(super.element[i]);
		}
		return glosses;
	}

	/* (non-Javadoc)
	 * @see com.ibm.dltj.annotate.Validate#validate(AnnotateContext context)
	 */
	public boolean validate(AnnotateContext context)
	throws AnnotateException {
					
		// Checks every element, not only the feature glosses; the first failure stops the loop, so
		// later validators neither run nor cache data.
		for (Gloss gloss : super.element)  {
			if (gloss instanceof Validate) {
				if (!((Validate) gloss).validate(context))
					return false;
			}
		}
		return true;
	}

}
