/*
 * Turns parsed rule arguments (RelArg) into executable MiniPost objects, checking each argument
 * against the UIMA type system before building anything. The public createMiniPost overload that
 * takes no tests routes on argument kind. A class value as second argument goes to the normalizer
 * builder. A variable target goes to createMiniPostSetVariable, and a pseudo-feature target goes
 * to createMiniPostSetPseudoFeature. Any other target is treated as a feature of the constraint
 * type and dispatched on the operation and the feature's range type. Every failed lookup or type
 * mismatch throws SymbolCompileException with a message key and its arguments, and all posts share
 * this factory's variable pool and open-annotation stack.
 */
package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.norm.AbstractStringNormalizer;
import com.ibm.talent.jfst.norm.FeatureNormalizer;
import com.ibm.talent.jfst.norm.JFSTNormalizerException;
import com.ibm.talent.jfst.norm.NormalizerClassResolver;
import com.ibm.talent.jfst.symbol.post.MiniPost;
import com.ibm.talent.jfst.symbol.post.MiniPostAnnoClose;
import com.ibm.talent.jfst.symbol.post.MiniPostAnnoCloseWEmpty;
import com.ibm.talent.jfst.symbol.post.MiniPostAnnoOpen;
import com.ibm.talent.jfst.symbol.post.MiniPostAnnoPromote;
import com.ibm.talent.jfst.symbol.post.MiniPostDecInt;
import com.ibm.talent.jfst.symbol.post.MiniPostFindToFeature;
import com.ibm.talent.jfst.symbol.post.MiniPostIncInt;
import com.ibm.talent.jfst.symbol.post.MiniPostSetBoolean;
import com.ibm.talent.jfst.symbol.post.MiniPostSetFS;
import com.ibm.talent.jfst.symbol.post.MiniPostSetFSAlt;
import com.ibm.talent.jfst.symbol.post.MiniPostSetInt;
import com.ibm.talent.jfst.symbol.post.MiniPostSetNull;
import com.ibm.talent.jfst.symbol.post.MiniPostSetPOSTag;
import com.ibm.talent.jfst.symbol.post.MiniPostSetString;
import com.ibm.talent.jfst.symbol.post.MiniPostSetStringFromCoveredText;
import com.ibm.talent.jfst.symbol.post.MiniPostSetStringFromCoveredTextOrString;
import com.ibm.talent.jfst.symbol.post.MiniPostSetStringFromFeature;
import com.ibm.talent.jfst.symbol.post.MiniPostSetStringFromLemma;
import com.ibm.talent.jfst.symbol.post.MiniPostSetStringFromNormalizerClass;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.type.TypeResolver;
import com.ibm.talent.jfst.variable.ArrayFSVariable;
import com.ibm.talent.jfst.variable.BooleanVariable;
import com.ibm.talent.jfst.variable.FeatureStructureVariable;
import com.ibm.talent.jfst.variable.FeatureVariable;
import com.ibm.talent.jfst.variable.FloatVariable;
import com.ibm.talent.jfst.variable.IntVariable;
import com.ibm.talent.jfst.variable.StringVariable;
import com.ibm.talent.jfst.variable.Variable;
import com.ibm.talent.jfst.variable.post.MiniPostFindToVariable;
import com.ibm.talent.jfst.variable.post.MiniPostSetBooleanV;
import com.ibm.talent.jfst.variable.post.MiniPostSetFSArrayV;
import com.ibm.talent.jfst.variable.post.MiniPostSetFSV;
import com.ibm.talent.jfst.variable.post.MiniPostSetIntV;
import com.ibm.talent.jfst.variable.post.MiniPostSetStringV;
import com.ibm.talent.jfst.variable.post.MiniPostVarDecInt;
import com.ibm.talent.jfst.variable.post.MiniPostVarIncFS;
import com.ibm.talent.jfst.variable.post.MiniPostVarIncFSAlt;
import com.ibm.talent.jfst.variable.post.MiniPostVarIncInt;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetBoolean;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFS;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFSAlt;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFloat;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFromCoveredText;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFromCoveredTextOrString;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFromFSArray;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFromLemma;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetFromNormalizerClass;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetInt;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetNull;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetString;
import com.ibm.talent.jfst.variable.post.MiniPostVarSetVar;
import com.ibm.talent.jfst.variable.post.MiniVSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Logger;

/**
 * Factories for MiniPost
 */
class FSTMiniPostElementFactory {
  /**
   * Used for subsumption checks and for looking up the built-in CAS types once in the constructor.
   */
  private final TypeSystem typeSystem;
  /**
   * Maps rule symbol names to types; a null result from findLocalizedTypeForSymbol is reported
   * everywhere in this class as no_such_type.
   */
  private final TypeResolver typeResolver;
  /**
   * Not final so setVariables can swap it. It is queried by name alone or by name plus a required
   * range type, and the factory checks most results for null before casting them to the expected
   * variable class.
   */
  private VariablePool variables;
  /**
   * One stack instance handed to every open, close and close-with-empty post built here, so all of
   * them work on the same stack.
   */
  private final Stack<Object> openAnnotations;
  /**
   * Resolves the class name found in a normalizer argument to a FeatureNormalizer instance.
   */
  private final NormalizerClassResolver clzResolver;
  
  /**
   * Required base annotation type. It is the range constraint when a variable is assigned self,
   * alt or null, and the type that covered-text assignments must fall under.
   */
  private final Type tRootAnnotationType;
  private final Type tInteger;
  private final Type tString;
  private final Type tArrayFS;
  private final Type tBoolean;
  /**
   * Optional Lemma type from the resolver; when it is absent, fKeyString is null too and every
   * lemma-based post throws needs_lemma_type.
   */
  private final Type tLemma;
  private final Feature fKeyString;
  private final Logger logger;
  
  static String getCopyright() {
    return "\n\n(C) Copyright Example Ltd. 2006, 2013.\n\n";
  }

  /**
   * Resolves the root annotation type first and fails before any other lookup if it is missing;
   * the Lemma type and its key feature are optional, and the built-in types are cached for the
   * equality checks in the dispatch methods.
   */
  public FSTMiniPostElementFactory(TypeSystem typeSystem, TypeResolver typeResolver, VariablePool variables, NormalizerClassResolver clzResolver, Logger logger) throws SymbolCompileException {
    this.typeSystem = typeSystem;
    this.typeResolver = typeResolver;
    this.variables = variables;
    this.logger = logger;
    openAnnotations = new Stack<Object>();
    this.clzResolver = clzResolver;
    
    tRootAnnotationType = typeSystem.getType("uima.tcas.Annotation");
    if (tRootAnnotationType==null){
      throw new SymbolCompileException("invalid_base_annotation_type","uima.tcas.Annotation");
    }
    // The Lemma type is looked up through the resolver rather than by fixed name, so its key
    // feature is read only when the resolver knows the symbol.
    tLemma = typeResolver.findLocalizedTypeForSymbol("Lemma");
    if (tLemma!=null){
      fKeyString = tLemma.getFeatureByBaseName("key");
    } else {
      fKeyString = null;
    }
    tInteger = typeSystem.getType("uima.cas.Integer");
    tString = typeSystem.getType("uima.cas.String");
    tBoolean = typeSystem.getType("uima.cas.Boolean");
    tArrayFS = typeSystem.getType("uima.cas.FSArray");
  }
  
  /**
   * Replaces the pool for later lookups; posts already built keep the Variable objects they were
   * handed.
   */
  public void setVariables(VariablePool variables) {
    this.variables = variables;
  }

  
  /**
   * Function creates post assuming that left side is a find 
   */
  public MiniPost createMiniPost(int op, RelArg constraintElement_type, RelArg postElement_type, RelArg postElement_secondArg, ArrayList<MiniTest> tests) throws SymbolCompileException
  {
    // Only fFIND is supported. The second argument names an array-ranged feature on the constraint
    // type, and the post argument supplies the source as either a feature or a variable. Any other
    // operation, or a source of any other kind, ends at unsupported_op_type.
    switch (op)
    {
    case MiniPost.fFIND:
      {
        // The tests become the match constraint that the find post evaluates.
        MSymbol constraint = new MSymbol(tests);
        // types 
        Type fsType = typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
        if (fsType==null)
          throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());
        // featureArr
        String featureName = postElement_secondArg.getValString();
        Feature featureArr = fsType.getFeatureByBaseName(featureName);
        if (featureArr==null)
          throw new SymbolCompileException("no_such_feature",featureName, constraintElement_type.getValString());
        // A feature that exists but is not array-ranged is reported with the same no_such_feature
        // key as a missing one.
        Type featureArrType=featureArr.getRange();
        if (!featureArrType.isArray())
          throw new SymbolCompileException("no_such_feature",featureName, constraintElement_type.getValString());
        // Component type of the array; a source feature is accepted only if its range falls under
        // it.
        Type arrayElementType=featureArrType.getComponentType();
        
        // featureSrc can either be a find to feature or a variable
        RelArg postElement=postElement_type;
        switch (postElement.getType())
        {
        case RelArg.tFTR_NAME:
          {
            String featureSrcName = postElement.getValString();
            Feature featureSrc = fsType.getFeatureByBaseName(featureSrcName);
            // Example: array element type Annotation and a source feature ranged Token pass,
            // because Annotation subsumes Token; a source ranged String fails and is reported as
            // no_such_feature.
            if (featureSrc==null || 
                (!typeSystem.subsumes(arrayElementType, featureSrc.getRange())) )
              throw new SymbolCompileException("no_such_feature",featureSrcName, constraintElement_type.getValString());
            return new MiniPostFindToFeature(fsType,featureSrc, featureArr, constraint);
          }
        case RelArg.tVAR_NAME:
          {
            // The variable is requested with the top type, so the pool applies no range constraint
            // here; the result is cast, which requires a FeatureStructureVariable.
            FeatureStructureVariable v=(FeatureStructureVariable)variables.get(postElement.getValString(), typeSystem.getTopType());
            return new MiniPostFindToVariable(fsType,v,featureArr,constraint);
          }
        }
      }
      // Reached when the source is neither a feature name nor a variable name, and falls through
      // to the unsupported_op_type error.
      break;
    } 
    throw new SymbolCompileException("unsupported_op_type",MiniPost.getPostTypeName(op));
  }

  /**
   * Factory method constructing MiniPostElement
   * @param op 
   */
  public MiniPost createMiniPost(int op, RelArg constraintElement_type, RelArg postElement_type, RelArg postElement_secondArg)
  throws SymbolCompileException
  {
    // Checked first, so a class-value second argument goes to the normalizer builder whatever the
    // target kind is, including a variable target.
    if (postElement_secondArg!=null && 
        postElement_secondArg.getType()==RelArg.tCLASS_VALUE) {
      return createMiniPostUsingNormalizer(op, constraintElement_type, postElement_type, postElement_secondArg);
    }
        
    // An UntypedVariableException (both sides unknown in a variable-to-variable assignment) yields
    // null instead of an error, so callers must accept null as "no post for this element".
    if (postElement_type.getType()==RelArg.tVAR_NAME) {
      try {
        return createMiniPostSetVariable(op,constraintElement_type,postElement_type,postElement_secondArg);
      } catch (UntypedVariableException e) {
        // skip the post code
        return null;
      }
    } else if (postElement_type.getType()==RelArg.tPSEUDO_FEATURE) {
      return createMiniPostSetPseudoFeature(op, constraintElement_type, postElement_type, postElement_secondArg);
    }
    // From here on, the target is a feature of the constraint type, and its range type drives the
    // choice of post.
    Type fsType = typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
    if (fsType==null)
      throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());
    Feature feature = fsType.getFeatureByBaseName(postElement_type.getValString());
    if (feature==null)
      throw new SymbolCompileException("no_such_feature",postElement_type.getValString(), constraintElement_type.getValString());
    Type featureRangeType=feature.getRange();
    
    switch (op)
    {
    case MiniPost.fASSIGN:
    case MiniPost.fASSIGN_DELAYED:
      {
        // Ranges are compared with equals against the cached built-in types; only exact Integer,
        // Boolean or String ranges reach the primitive builders, and every other range continues
        // to the feature-structure cases below.
        if (featureRangeType.equals(tInteger))
          return createMiniPostSetInteger(op,postElement_secondArg,fsType,feature);
        if (featureRangeType.equals(tBoolean))
          return createMiniPostSetBoolean(op,postElement_secondArg,fsType,feature);
        if (featureRangeType.equals(tString))
          return createMiniPostSetString(op,postElement_secondArg,fsType,feature);
       
        // For a feature-structure range, the kind of the second argument decides whether the post
        // stores null, a variable's value, a variable array, or the matched structure itself.
        switch (postElement_secondArg.getType())
        {
        case RelArg.tNULL_VALUE://sets FS to null;
          return new MiniPostSetNull(fsType,feature);
        case RelArg.tVAR_NAME:
        case RelArg.tEMBEDDED_TFS:
          // An existing variable must have a range that the feature range subsumes. Example:
          // feature range Annotation and $v ranged Token pass, while feature range Token and $v
          // ranged Annotation give variable_type_mismatch. An unknown name is requested from the
          // pool with the feature range instead.
          Variable or = variables.get(postElement_secondArg.getValString());
          if (or!=null) {
            if (!typeSystem.subsumes(featureRangeType,or.getRange())) {
              throw new SymbolCompileException("variable_type_mismatch",
                  postElement_secondArg.getValString(),
                  or.getRange().getName(),
                  featureRangeType);
            }
          } else {
            or = variables.get(postElement_secondArg.getValString(),featureRangeType);
            
          }
          // The op is passed through so that the post can tell fASSIGN from fASSIGN_DELAYED.
          return new MiniPostSetFSV(fsType,feature,(FeatureStructureVariable)or,op);
        case RelArg.tARRAY_VALUE:
          {
            // Every array element must name an already known variable; the first unknown name
            // aborts with posttype_incompatible reported as "NULL".
            List<RelArg> orElements=postElement_secondArg.getChildren();
            List<FeatureStructureVariable> orArrayElements=new ArrayList<FeatureStructureVariable>(orElements.size());
            for (RelArg orElement : orElements) {
              FeatureStructureVariable orArrayElement = (FeatureStructureVariable)variables.get(orElement.getValString());
              if (orArrayElement==null)
                throw new SymbolCompileException("posttype_incompatible",orElement.getValString(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],"NULL");
              orArrayElements.add(orArrayElement);
            }
        
            // The range is compared by name, so only a feature ranged exactly uima.cas.FSArray
            // accepts a variable list.
            if (featureRangeType.getName().equals("uima.cas.FSArray")) {
              return new MiniPostSetFSArrayV(fsType, feature, orArrayElements, op);
            } else {
              throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],featureRangeType.getName());
            }
          }
        // The self forms build the post from the feature alone, taking no variable or literal
        // argument.
        case RelArg.tSELF_TFS:
          return new MiniPostSetFS(fsType,feature);
        case RelArg.tSELF_ALT:
          return new MiniPostSetFSAlt(fsType,feature);
        }
        // Any other kind of second argument, such as a quoted string or an int literal on a
        // structure-ranged feature, is rejected.
        throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],featureRangeType.getName());
      }
    // fSET writes 1 and fUNSET writes 0, and only into integer features. The second argument is
    // read only to build the error message.
    case MiniPost.fSET:
      if (featureRangeType.equals(tInteger))
        return new MiniPostSetInt(fsType,feature,+1);
      throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],featureRangeType.getName());
    case MiniPost.fUNSET:
      if (featureRangeType.equals(tInteger))
        return new MiniPostSetInt(fsType,feature,0);
      throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],featureRangeType.getName());
    // The int literal is optional: an empty or null value means a step of 1, and "3" gives a step
    // of 3. A non-numeric value surfaces as NumberFormatException from parseInt.
    case MiniPost.fINCREMENT:
      if (featureRangeType.equals(tInteger) && postElement_secondArg.getType()==RelArg.tINT_VALUE)
      {
        int inc=1;
        if (postElement_secondArg.getValString()!=null && postElement_secondArg.getValString().length()>0)
          inc=Integer.parseInt(postElement_secondArg.getValString());
        return new MiniPostIncInt(fsType,feature,inc);
      }
      throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],featureRangeType.getName());
    case MiniPost.fDECREMENT:
      // Mirrors the increment case. The parsed amount is passed to MiniPostDecInt as written, with
      // a default of 1.
      if (featureRangeType.equals(tInteger) && postElement_secondArg.getType()==RelArg.tINT_VALUE)
      {
        int dec=1;
        if (postElement_secondArg.getValString()!=null && postElement_secondArg.getValString().length()>0)
          dec=Integer.parseInt(postElement_secondArg.getValString());
        return new MiniPostDecInt(fsType,feature,dec);
      }
      throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],featureRangeType.getName());
      
    default:
      throw new SymbolCompileException("unsupported_op_type",MiniPost.getPostTypeName(op));
    }
  }

  /**
   * Resolves the annotation type and hands over the shared stack, which ties this open post to the
   * close posts built by this factory.
   */
  public MiniPost createMiniPostAnnoOpen(String anno) throws SymbolCompileException
  {
    Type t = typeResolver.findLocalizedTypeForSymbol(anno);
    if (t==null)
      throw new SymbolCompileException("no_such_type",anno);
    return new MiniPostAnnoOpen(t, openAnnotations);
  }
  
  public MiniPost createMiniPostAnnoClose(String anno, boolean empty) throws SymbolCompileException
  {
    Type t = typeResolver.findLocalizedTypeForSymbol(anno);
    if (t==null)
      throw new SymbolCompileException("no_such_type",anno);
    // The empty flag selects the close variant that is constructed; both variants receive the same
    // shared stack.
    return empty? (new MiniPostAnnoCloseWEmpty(t, openAnnotations)) : (new MiniPostAnnoClose(t, openAnnotations));
  }

  /**
   * Unlike open and close, promote needs only the resolved type and does not touch the stack.
   */
  public MiniPost createMiniPostAnnoPromote(String anno) throws SymbolCompileException
  {
    Type t = typeResolver.findLocalizedTypeForSymbol(anno);
    if (t==null)
      throw new SymbolCompileException("no_such_type",anno);
    return new MiniPostAnnoPromote(t);
  }
  
  /**
   * Builds posts whose target is a variable. The requested range of the variable comes from what
   * is assigned: the feature range, the other variable's range, the root annotation type, Integer,
   * Boolean, String or FSArray.
   */
  private MiniVSet createMiniPostSetVariable(int op, RelArg constraintElement_type, RelArg postElement_type, RelArg postElement_secondArg)
  throws SymbolCompileException
  {
    // Guards the precondition the public dispatcher already ensures, so a direct call with a
    // non-variable target fails clearly.
    if (postElement_type.getType()!=RelArg.tVAR_NAME)
      throw new SymbolCompileException("variable_name_expected",postElement_type.getStringImage());
    String variableName = postElement_type.getValString();
    switch (op)
    {
    case MiniPost.fASSIGN:
      {
        // Locals declared in earlier case labels (fsType, feature, or, useType) stay in scope for
        // the rest of this switch block and are reassigned by later cases. Moving a later case
        // above the declaring one would stop it compiling.
        switch (postElement_secondArg.getType())
        {
        // $a = Token.blah -> find the variable type
        case RelArg.tFTR_NAME:
          //find type
          Type fsType = typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
          if (fsType==null)
            throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());
          String featureName = postElement_secondArg.getValString();
          //get feature
          Feature feature = fsType.getFeatureByBaseName(featureName);
          if (feature==null)
            throw new SymbolCompileException("no_such_feature",postElement_secondArg.getStringImage(), constraintElement_type.getValString());
  
          // find the variable with the appropriate type
          Variable v = variables.get(variableName,feature.getRange());
          // The pool is asked for the variable with the feature's range, and the range name then
          // picks the typed post. Float is handled only here, and any non-primitive range becomes
          // a structure assignment.
          if (v==null)
            throw new SymbolCompileException("posttype_incompatible",variableName,MiniPost.getPostTypeName(op),postElement_secondArg.getValString(),feature.getRange().getName());
          if (feature.getRange().getName().equals("uima.cas.Integer"))
            return new MiniPostVarSetInt((IntVariable)v, fsType, feature);
          if (feature.getRange().getName().equals("uima.cas.String"))
            return new MiniPostVarSetString((StringVariable)v, fsType, feature);
          if (feature.getRange().getName().equals("uima.cas.Boolean"))
            return new MiniPostVarSetBoolean((BooleanVariable)v, fsType, feature);
          if (feature.getRange().getName().equals("uima.cas.Float"))
            return new MiniPostVarSetFloat((FloatVariable)v, fsType, feature);
          return new MiniPostVarSetFS((FeatureStructureVariable)v, fsType, feature);
  
        case RelArg.tVAR_NAME:
          Variable o = null;
          // If the source is known, the target is requested with the source's range; otherwise the
          // target must be known and the source is requested with the target's range. Example: "$a
          // = $b" with $b ranged Token asks for $a as Token. If neither is known, an
          // UntypedVariableException is thrown, which the public method turns into null.
          Variable ov = variables.get(postElement_secondArg.getValString());
          if ( ov == null ) { 
            o = variables.get(postElement_type.getValString());
            if (o==null) { // still can't resolve b "$a = $c"
              throw new UntypedVariableException("untyped_variable",postElement_type.getValString()+" "+postElement_secondArg.getValString());
            }
            ov = variables.get(postElement_secondArg.getValString(),o.getRange()); // or a variable with a constraint
          } else {
            o = variables.get(postElement_type.getValString(),ov.getRange());
            if (o==null)
              throw new SymbolCompileException("posttype_incompatible",variableName,
                  MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],ov.getRange());
          }
          return new MiniPostVarSetVar(o,ov);
                  
        case RelArg.tSELF_TFS:
          // The constraint type is resolved only to validate the symbol; the variable itself is
          // constrained to the root annotation type, not to useType.
          Type useType=typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
          if (useType==null)
            throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());
          
          Variable or = variables.get(postElement_type.getValString(),tRootAnnotationType);
          if (or==null)
            throw new SymbolCompileException("posttype_incompatible",postElement_type.getValString(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],tRootAnnotationType);
          return new MiniPostVarSetFS((FeatureStructureVariable)or);
          
        case RelArg.tSELF_ALT:
          {
            useType=typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
            if (useType==null)
              throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());
            
            or = variables.get(postElement_type.getValString(),tRootAnnotationType);
            if (or==null)
              throw new SymbolCompileException("posttype_incompatible",postElement_type.getValString(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],tRootAnnotationType);
            return new MiniPostVarSetFSAlt((FeatureStructureVariable)or);
          }
        case RelArg.tNULL_VALUE://sets FS to null;
          {
            // A null assignment also requires an annotation-ranged variable, so assigning null to
            // an integer or string variable is rejected here.
            or = variables.get(postElement_type.getValString(),tRootAnnotationType);
            if (or==null)
              throw new SymbolCompileException("posttype_incompatible",postElement_type.getValString(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],tRootAnnotationType);
            return new MiniPostVarSetNull((FeatureStructureVariable)or);
          }
          
        case RelArg.tINT_VALUE:
          {
            // The variable is looked up after parsing, so a malformed number throws
            // NumberFormatException before any type check.
            int number = Integer.parseInt(postElement_secondArg.getValString());
            IntVariable ivar = (IntVariable)variables.get(variableName,tInteger);
            if (ivar==null)
              throw new SymbolCompileException("posttype_incompatible",variableName,MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],"uima.cas.Integer");
            return new MiniPostVarSetInt(ivar,number);
          }
        case RelArg.tBOOL_TRUE:
        case RelArg.tBOOL_FALSE:
          {
            Variable var = variables.get(variableName,tBoolean);
            if (var==null)
              throw new SymbolCompileException("posttype_incompatible",variableName,MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],"uima.cas.Boolean");
            // Both boolean tokens share this case, and the stored value is taken from which token
            // was seen.
            return new MiniPostVarSetBoolean((BooleanVariable)var,postElement_secondArg.getType()==RelArg.tBOOL_TRUE);
          }
        case RelArg.tQ_STRING: 
          {
            String s=postElement_secondArg.getValString();
            // Drops the first and last characters, which are the quotes; for example the token
            // "abc" written with quotes becomes abc. The token must therefore be at least two
            // characters long.
            s = s.substring(1,s.length()-1);
            Variable var = variables.get(variableName,tString);
            if (var==null)
              throw new SymbolCompileException("posttype_incompatible",variableName,MiniPost.getPostTypeName(op),s,"uima.cas.String");
            return new MiniPostVarSetString((StringVariable)var,s);
          }
        // Leaves the switch so that the variable-array code after it runs.
        case RelArg.tARRAY_VALUE:
          break;
          
        case RelArg.tPSEUDO_FEATURE:
          if (!postElement_secondArg.getValString().equals("_string") && !postElement_secondArg.getValString().equals("_string?")) {
            /* we have handled 
             * - _string covered display string
             * - _string? (or string if exists, otherwise covered display string)
             * remaining:
             * - _lemma
             * anything else leaves the switch */
            
            if (postElement_secondArg.getValString().equals("_lemma")) {
              // Requires a String-ranged variable and an available Lemma type, in that order; the
              // Lemma type and its key feature are passed to the post.
              StringVariable dv = (StringVariable)variables.get(variableName,tString);
              if (dv==null)
                throw new SymbolCompileException("pseudo_variable_problem",variableName, MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()], "NULL");
              if (tLemma==null)
                throw new SymbolCompileException("needs_lemma_type");
              return new MiniPostVarSetFromLemma(dv, typeSystem, tLemma, fKeyString); 
            }
            break;
          }
          // go on as for string
          StringVariable dv = (StringVariable)variables.get(variableName,tString);
          if (dv==null)
            throw new SymbolCompileException("pseudo_variable_problem",variableName, MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()], "NULL");
          
          // _string? prefers a String-ranged feature named "string" on the constraint type; if
          // there is none, or it has another range, it falls back to covered text, as _string
          // does.
          if (postElement_secondArg.getValString().equals("_string?")) {
            fsType=typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
            if (fsType==null)
              throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());
            feature=fsType.getFeatureByBaseName("string");
            if (feature!=null && feature.getRange().getName().equals("uima.cas.String")) {
              return new MiniPostVarSetFromCoveredTextOrString(feature, dv);
            }
          }
          return new MiniPostVarSetFromCoveredText(dv);
          
        default:
          throw new SymbolCompileException("unsupported_variable_set_argument_type",RelArg.typeText[postElement_secondArg.getType()]);
        }
        // variable array
        List<RelArg> orElements=postElement_secondArg.getChildren();
        List<FeatureStructureVariable> orArrayElements=new ArrayList<FeatureStructureVariable>(orElements.size());
        FeatureStructureVariable keyVariable = (FeatureStructureVariable)variables.get(postElement_type.getValString(),tArrayFS);
        if (keyVariable==null)
          throw new SymbolCompileException("posttype_incompatible",postElement_type.getValString(), MiniPost.getPostTypeName(op), RelArg.typeText[postElement_type.getType()],"NULL");
        
        for (RelArg orElement : orElements) {
          FeatureStructureVariable orArrayElement = (FeatureStructureVariable)variables.get(orElement.getValString());
          if (orArrayElement==null)
            throw new SymbolCompileException("posttype_incompatible",orElement.getValString(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],"NULL");
          orArrayElements.add(orArrayElement);
        }
        return new MiniPostVarSetFromFSArray(keyVariable,orArrayElements);
      }
    case MiniPost.fSET:
      {
        // The variable is requested as Integer, and the range is then checked again by reference
        // against the cached Integer type before the post writes 1.
        IntVariable ivar = (IntVariable)variables.get(variableName,tInteger);
        if (ivar==null)
          throw new SymbolCompileException("posttype_incompatible","NULL",MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],"NULL");
        if (ivar.getRange()!=tInteger)
          throw new SymbolCompileException("posttype_incompatible",ivar.getName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],ivar.getRange());
        return new MiniPostVarSetInt(ivar,+1);
      }
    case MiniPost.fUNSET:
      {
        // Same checks as fSET, but the post writes 0.
        IntVariable ivar = (IntVariable)variables.get(variableName,tInteger);
        if (ivar==null)
          throw new SymbolCompileException("posttype_incompatible","NULL",MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],"NULL");
        if (ivar.getRange()!=tInteger)
          throw new SymbolCompileException("posttype_incompatible",ivar.getName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],ivar.getRange());
        return new MiniPostVarSetInt(ivar,0);
      }
    case MiniPost.fINCREMENT:
      {
        // An unconstrained lookup comes first, so an existing FSArray variable keeps its range;
        // only an unknown name is then requested as Integer.
        Variable var = variables.get(variableName);
        if (var==null)
          var = variables.get(variableName,tInteger);

        // Integer variables accept only an int literal, defaulting to a step of 1 when it is
        // empty. FSArray variables dispatch on the second argument, and any other range ends in
        // posttype_incompatible.
        if (var.getRange().getName()=="uima.cas.Integer")
        {
          if (postElement_secondArg.getType()==RelArg.tINT_VALUE)
          {
            int inc=1;
            if (postElement_secondArg.getValString()!=null && postElement_secondArg.getValString().length()>0)
              inc=Integer.parseInt(postElement_secondArg.getValString());
            return new MiniPostVarIncInt((IntVariable)var,inc);
          }
        }
        else if (var.getRange().getName()=="uima.cas.FSArray")
        {
          switch (postElement_secondArg.getType())
          {
          // The feature is resolved on the constraint type and passed with it, so the post reads
          // that feature from the matched structure.
          case RelArg.tFTR_NAME:
            {
              //find type
              Type fsType = typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
              if (fsType==null)
                throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());
              String featureName = postElement_secondArg.getValString();
              //get feature
              Feature feature = fsType.getFeatureByBaseName(featureName);
              if (feature==null)
                throw new SymbolCompileException("no_such_feature",postElement_secondArg.getStringImage(), constraintElement_type.getValString());
              return new MiniPostVarIncFS((ArrayFSVariable)var, fsType, feature);
            }
          case RelArg.tSELF_ALT:
            return new MiniPostVarIncFSAlt((ArrayFSVariable)var);
          case RelArg.tVAR_NAME:
            // Only a known feature-structure variable takes the variable form; an unknown or
            // non-structure name falls through and is handled like the self form.
            Variable v=variables.get(postElement_secondArg.getValString());
            if (v!=null && v instanceof FeatureStructureVariable)
              return new MiniPostVarIncFS((ArrayFSVariable)var, (FeatureStructureVariable)v);
            // FALLTHRU
          case RelArg.tSELF_TFS:
            return new MiniPostVarIncFS((ArrayFSVariable)var);
          }     
        }
        throw new SymbolCompileException("posttype_incompatible",variableName,MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],var.getRange());
      }
    case MiniPost.fDECREMENT:
      // Like increment, an existing variable keeps its range, but here it must also be an
      // IntVariable, otherwise posttype_incompatible is reported with its range.
      Variable dvar = variables.get(variableName);
      if (dvar==null)
        dvar = variables.get(variableName,tInteger);
      if (!(dvar instanceof IntVariable))
        throw new SymbolCompileException("posttype_incompatible",variableName,MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],dvar.getRange());
      IntVariable ivar = (IntVariable)dvar;
      if (ivar.getRange().getName()=="uima.cas.Integer")
      {
        // Only an int literal is accepted as the amount, and an empty value means 1.
        if (postElement_secondArg.getType()==RelArg.tINT_VALUE)
        {
          int dec=1;
          if (postElement_secondArg.getValString()!=null && postElement_secondArg.getValString().length()>0)
            dec=Integer.parseInt(postElement_secondArg.getValString());
          return new MiniPostVarDecInt(ivar,dec);
        }
      }
      throw new SymbolCompileException("posttype_incompatible",ivar.getName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],ivar.getRange());
    default:
      throw new SymbolCompileException("unsupported_op_type",MiniPost.getPostTypeName(op));
    }
  }
  
  private MiniPost createMiniPostUsingNormalizer(int op, RelArg constraintElement_type, RelArg postElement_type, RelArg postElement_secondArg) throws SymbolCompileException {
    // Repeats the dispatcher's condition so that a direct call cannot reach the string parsing
    // with a missing or non-class argument.
    if (postElement_type == null || postElement_secondArg == null ||
        postElement_secondArg.getType()!=RelArg.tCLASS_VALUE ) {
      throw new SymbolCompileException("invalid_reltypes",MiniPost.getPostTypeName(op), postElement_type==null? "null": postElement_type.toString(),
          postElement_secondArg==null? "null": postElement_secondArg.toString());
    }

    Type fsType = typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
    if (fsType==null)
      throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());

    String normValString = postElement_secondArg.getValString();
    // Skips the first two characters and takes the name up to the first '('. For a value of the
    // form two prefix characters followed by Name(a,"b"), this yields Name.
    String normClassName = normValString.substring(2, normValString.indexOf('('));
    FeatureNormalizer normClass=null;
    try {
      normClass = clzResolver.getNormalizer(normClassName);
    } catch (JFSTNormalizerException e) {
      throw new SymbolCompileException("normalizer_instanciate_error", new String[]{normClassName}, e);
    }
    // Arguments lie between the first '(' and the last character, which is assumed to be the
    // closing parenthesis.
    String argString = normValString.substring(normValString.indexOf('(') + 1, normValString.length() - 1);

    // Empty parentheses give zero arguments instead of one empty argument, which would otherwise
    // be looked up as a feature.
    String args[] = (argString.length() == 0)? new String[0] : parseClazzArgs(argString);
    Variable vArgs[] = new Variable[args.length];
    for (int i = 0; i < vArgs.length; i++) {
      String arg = args[i];
      // Each argument becomes a Variable in the same position. A $name is looked up in the pool,
      // _string becomes a feature variable on the constraint type, a quoted literal becomes a
      // constant string variable, and anything else names a feature.
      if (arg.startsWith("$")) {
        vArgs[i] = variables.get(arg);
      } else if (arg.startsWith("_")) {
        if (!arg.equals("_string"))
          throw new SymbolCompileException("unsupported_pseudo_feature", arg);
        // Appending the position index keeps the names distinct; for example _string at index 0
        // becomes "_string0".
        vArgs[i] = new FeatureVariable(arg + i, fsType);
      } else if (arg.startsWith("\"") && arg.endsWith("\"")) {
        // let us scan and build a variable for a constant string
        vArgs[i] = new StringVariable(arg + i, tString);
        // The stored value is the literal with its quotes removed, while the variable name keeps
        // them plus the index.
        vArgs[i].setValue(arg.substring(1, arg.length() - 1));
      } else {
        // A leading backslash is dropped, so a feature whose name would otherwise look like
        // another argument kind can still be named.
        if (arg.startsWith("\\")) // escaped feature name
          arg=arg.substring(1);
        Feature f = fsType.getFeatureByBaseName(arg);
        if (f==null)
          throw new SymbolCompileException("no_such_feature",arg,constraintElement_type.getValString());
        Type frangeType = f.getRange();
        // Only String, Integer and FSArray features can be normalizer inputs, and the Feature
        // itself is stored as the variable's value.
        if (frangeType.equals(tString) ||
            frangeType.equals(tInteger) ||
            frangeType.equals(tArrayFS)) {
          vArgs[i] = new FeatureVariable(arg, frangeType);
          vArgs[i].setValue(f);
        } else {
          throw new SymbolCompileException("unsupported_normalize_feature",frangeType.getName());
        }
      }
    }
    // Only AbstractStringNormalizer instances are supported. The target may be a String-ranged
    // feature or a String variable, and both posts also get the Lemma type and key feature, which
    // may be null.
    if (normClass instanceof AbstractStringNormalizer) {
      AbstractStringNormalizer clazz = (AbstractStringNormalizer) normClass;
      switch (postElement_type.getType()) {
      case RelArg.tFTR_NAME:
        Feature t = fsType.getFeatureByBaseName(postElement_type.getValString());
        if (t==null)
          throw new SymbolCompileException("no_such_feature",postElement_type.getValString(),constraintElement_type.getValString());
        if (t.getRange().equals(tString))
          return new MiniPostSetStringFromNormalizerClass(tLemma,fKeyString,clazz,t,vArgs);
        // A target feature with a non-String range drops out here to the unsupported_op_type
        // error.
        break;
      case RelArg.tVAR_NAME:
        // create string variable
        StringVariable v = (StringVariable)variables.get(postElement_type.getValString(), tString);
        if (v==null)
          throw new SymbolCompileException("posttype_incompatible",postElement_type.getValString(),
              MiniPost.getPostTypeName(op),AbstractStringNormalizer.class.getSimpleName(),"uima.cas.String");
        return new MiniPostVarSetFromNormalizerClass(tLemma,fKeyString,clazz,v,vArgs);
      }
    }
    // error
    throw new SymbolCompileException("unsupported_op_type",MiniPost.getPostTypeName(op));
  }
 
  /**
   * Splits at commas that lie outside double quotes. Quotes stay in the pieces, and a doubled
   * quote inside a string is kept as one. Example: a,"b,c","d""e" gives a, "b,c" and "d"e". Spaces
   * are not trimmed, and a trailing comma gives an empty last piece.
   */
  private static String[] parseClazzArgs(String string) {
    StringBuilder word = new StringBuilder();
    List<String> args = new ArrayList<String>();
    boolean inString = false;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      if (c == '"') {
        // Checked before toggling, so an inner doubled quote does not end the string; the loop
        // index is advanced past the second quote.
        if (inString && i + 1 < string.length() && string.charAt(i + 1) == '"') {
          word.append(c);
          i++;
        } else {
          inString = !inString;
          word.append(c);
        }
      } else if (c == ',') {
        if (inString)
          word.append(c);
        else {
          args.add(word.toString());
          word.setLength(0);
        }
      } else {
        word.append(c);
      }
    }
    // The last piece has no comma after it, so it is added once the loop ends.
    args.add(word.toString());
    return args.toArray(new String[args.size()]);
  }

  /**
   * The only supported pseudo-feature target is fASSIGN to _unilex with a quoted string. The
   * constraint type must have a posTag feature, and that is checked before the argument, so a
   * missing posTag is reported even when the argument is wrong.
   */
  private MiniPost createMiniPostSetPseudoFeature(int op, RelArg constraintElement_type, RelArg postElement_type, RelArg postElement_secondArg) throws SymbolCompileException {
    switch (op) {
    case MiniPost.fASSIGN:
      if (!postElement_type.getValString().equals("_unilex"))
        break;
      Type fsType = typeResolver.findLocalizedTypeForSymbol(constraintElement_type.getValString());
      if (fsType==null)
        throw new SymbolCompileException("no_such_type",constraintElement_type.getValString());

      Feature pt = fsType.getFeatureByBaseName("posTag");
      if (pt == null)
        throw new SymbolCompileException("needs_posTag",fsType.getName());

      if (postElement_secondArg==null || postElement_secondArg.getType()!=RelArg.tQ_STRING)
        break;

      String argString = postElement_secondArg.getValString();
      // Strips the surrounding quotes before the literal is handed to the part-of-speech post.
      argString = argString.substring(1,argString.length()-1);
      return new MiniPostSetPOSTag(typeSystem, fsType, pt, argString);
    }
    throw new SymbolCompileException("unsupported_op_type",MiniPost.getPostTypeName(op));
  }

  /**
   * Integer features accept a variable, requested with the feature's range, or an int literal; a
   * boolean literal on an Integer feature also yields a MiniPostSetBoolean post.
   */
  private MiniPost createMiniPostSetInteger(int op, RelArg postElement_secondArg, Type fsType, Feature feature)
  throws SymbolCompileException {
    switch (postElement_secondArg.getType())
    {
    case RelArg.tVAR_NAME:
      Variable v = variables.get(postElement_secondArg.getValString(),feature.getRange());
      return new MiniPostSetIntV(fsType, feature, (IntVariable)v, op);
    case RelArg.tINT_VALUE:
      int number = Integer.parseInt(postElement_secondArg.getValString());
      return new MiniPostSetInt(fsType, feature, number);
    case RelArg.tBOOL_TRUE:
      return new MiniPostSetBoolean(fsType, feature, Boolean.TRUE);
    case RelArg.tBOOL_FALSE:
      return new MiniPostSetBoolean(fsType, feature, Boolean.FALSE);
    default:
      throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],feature.getRange().getName());
    }
  }

  /**
   * Boolean features accept a variable requested with the feature's range, or either boolean
   * literal.
   */
  private MiniPost createMiniPostSetBoolean(int op, RelArg postElement_secondArg, Type fsType, Feature feature)
  throws SymbolCompileException {
    switch (postElement_secondArg.getType())
    {
    case RelArg.tVAR_NAME:
      Variable v = variables.get(postElement_secondArg.getValString(),feature.getRange());
      return new MiniPostSetBooleanV(fsType, feature, (BooleanVariable)v, op);    
    case RelArg.tBOOL_TRUE:
      return new MiniPostSetBoolean(fsType, feature, Boolean.TRUE);
    case RelArg.tBOOL_FALSE:
      return new MiniPostSetBoolean(fsType, feature, Boolean.FALSE);
    default:
      throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],feature.getRange().getName());
    }
  }

  /**
   * The first switch handles a copy from another feature of the same type and a variable source;
   * every other kind reaches the second switch, which handles quoted literals and pseudo features.
   */
  private MiniPost createMiniPostSetString(int op, RelArg postElement_secondArg, Type fsType, Feature feature)
  throws SymbolCompileException {
    switch (postElement_secondArg.getType())
    {
    case RelArg.tFTR_NAME:
      Type useType = fsType; 
      // The source feature is looked up on the same type as the target, so only sibling features
      // can be copied.
      Feature useFeature = useType.getFeatureByBaseName(postElement_secondArg.getValString());
      if (useFeature==null)
        throw new SymbolCompileException("no_such_feature", postElement_secondArg.getValString(), useType.getName());
      return new MiniPostSetStringFromFeature(fsType,feature,useFeature);
    case RelArg.tVAR_NAME:
      Variable v = variables.get(postElement_secondArg.getValString(),feature.getRange());
      return new MiniPostSetStringV(fsType, feature, (StringVariable)v, op);
    default:
      break;
    }
    switch (postElement_secondArg.getType()) {
    case RelArg.tQ_STRING:
          String argString = postElement_secondArg.getValString();
          argString = argString.substring(1,argString.length()-1);
          return new MiniPostSetString(fsType,feature,argString);
    case RelArg.tPSEUDO_FEATURE:
      if (postElement_secondArg.getValString().equals("_string") || postElement_secondArg.getValString().equals("_string?")) {
        // Covered text exists only for annotations, so the constraint type must fall under the
        // root annotation type.
        if (!typeSystem.subsumes(tRootAnnotationType,fsType)) {
          throw new SymbolCompileException("covered_text_invalid",fsType.getName());
        }
        Feature f;
        if (postElement_secondArg.getValString().equals("_string?")) {
          f = fsType.getFeatureByBaseName("string");
          if (f!=null && f.getRange().getName().equals("uima.cas.String")) {
            return new MiniPostSetStringFromCoveredTextOrString(fsType,feature,f);
          }
        }
        return new MiniPostSetStringFromCoveredText(fsType,feature);
      }
      if (postElement_secondArg.getValString().equals("_lemma")) {
        if (tLemma!=null) {
          // At least one of lemmaEntries or lemma must exist on the type; the missing one is
          // passed as null.
          Feature fLemmaEntries = fsType.getFeatureByBaseName("lemmaEntries");
          Feature fStringLemma = fsType.getFeatureByBaseName("lemma");
          if (fLemmaEntries!=null || fStringLemma!=null)
            return new MiniPostSetStringFromLemma(typeSystem, fsType, feature, tLemma, fLemmaEntries, fStringLemma, fKeyString);
          throw new SymbolCompileException("needs_lemmaEntries_or_lemma",fsType.getName(),feature.getShortName());
        }
        throw new SymbolCompileException("needs_lemma_type");
      }
        
      if (postElement_secondArg.getValString().equals("_unilex")) {
        // _unilex on a String feature copies the posTag feature through the ordinary
        // feature-to-feature post.
        Feature pt = fsType.getFeatureByBaseName("posTag");
        if (pt!=null)
          return new MiniPostSetStringFromFeature(fsType,feature,pt);
        throw new SymbolCompileException("needs_posTag",fsType.getName());
      }
      break;
    }
    // Reached by any other pseudo feature and by every argument kind not handled above.
    throw new SymbolCompileException("posttype_incompatible",feature.getShortName(),MiniPost.getPostTypeName(op),RelArg.typeText[postElement_secondArg.getType()],feature.getRange().getName());
  } 
}
