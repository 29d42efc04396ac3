/*
 * Turns parsed relation arguments from symbol rules into runnable MiniTest objects, checking every
 * type, feature and operator against a UIMA type system as it goes. A caller builds one factory
 * per type system and resolver, may swap its variable pool with setVariables, and then calls the
 * public create methods. The four-argument createMiniTest sorts the argument kinds and hands the
 * work to one of the private builders: variables, orthographic tests, real features or
 * pseudo-features. Comparisons between two variables go one step further, to
 * createMiniTestCompareTwoVariables. Every rejected combination raises a SymbolCompileException
 * carrying a message key and the offending names, so a rule fails at compile time rather than at
 * match time.
 */
package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.symbol.test.BooleanMiniTestBoolean;
import com.ibm.talent.jfst.symbol.test.BooleanMiniTestBooleanFeat;
import com.ibm.talent.jfst.symbol.test.IntegerMiniTest;
import com.ibm.talent.jfst.symbol.test.IntegerMiniTestInteger;
import com.ibm.talent.jfst.symbol.test.IntegerMiniTestIntegerFeature;
import com.ibm.talent.jfst.symbol.test.IntegerMiniTestLength;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTest4FeatureStructure;
import com.ibm.talent.jfst.symbol.test.MiniTestCoEnds;
import com.ibm.talent.jfst.symbol.test.MiniTestCoStarts;
import com.ibm.talent.jfst.symbol.test.MiniTestCovers;
import com.ibm.talent.jfst.symbol.test.MiniTestDescend;
import com.ibm.talent.jfst.symbol.test.MiniTestDescendInto;
import com.ibm.talent.jfst.symbol.test.MiniTestFSType;
import com.ibm.talent.jfst.symbol.test.MiniTestFSTypeSub;
import com.ibm.talent.jfst.symbol.test.MiniTestFSWildCard;
import com.ibm.talent.jfst.symbol.test.MiniTestFind;
import com.ibm.talent.jfst.symbol.test.MiniTestInside;
import com.ibm.talent.jfst.symbol.test.MiniTestRegex;
import com.ibm.talent.jfst.symbol.test.MiniTestRegexCoveredText;
import com.ibm.talent.jfst.symbol.test.MiniTestRegexCoveredTextOrString;
import com.ibm.talent.jfst.symbol.test.MiniTestRegexLemmaString;
import com.ibm.talent.jfst.symbol.test.MiniTestUnify;
import com.ibm.talent.jfst.symbol.test.MiniTestUnilexRegexString;
import com.ibm.talent.jfst.symbol.test.MiniTestUnilexString;
import com.ibm.talent.jfst.symbol.test.PrecedingMiniTestFSType;
import com.ibm.talent.jfst.symbol.test.PrecedingMiniTestPreviousMatchedEnd;
import com.ibm.talent.jfst.symbol.test.StringMiniTestCoveredText;
import com.ibm.talent.jfst.symbol.test.StringMiniTestCoveredTextFeat;
import com.ibm.talent.jfst.symbol.test.StringMiniTestCoveredTextOrString;
import com.ibm.talent.jfst.symbol.test.StringMiniTestLemmaString;
import com.ibm.talent.jfst.symbol.test.StringMiniTestString;
import com.ibm.talent.jfst.symbol.test.StringMiniTestStringFeat;
import com.ibm.talent.jfst.type.TypeResolver;
import com.ibm.talent.jfst.variable.BooleanVariable;
import com.ibm.talent.jfst.variable.IntVariable;
import com.ibm.talent.jfst.variable.StringVariable;
import com.ibm.talent.jfst.variable.Variable;
import com.ibm.talent.jfst.variable.test.BooleanMiniTestTwoVariable;
import com.ibm.talent.jfst.variable.test.BooleanMiniTestVariable;
import com.ibm.talent.jfst.variable.test.IntegerMiniTestLiteralVariable;
import com.ibm.talent.jfst.variable.test.IntegerMiniTestTwoVariable;
import com.ibm.talent.jfst.variable.test.IntegerMiniTestVariable;
import com.ibm.talent.jfst.variable.test.MiniTestNullVar;
import com.ibm.talent.jfst.variable.test.MiniTestRegexVar;
import com.ibm.talent.jfst.variable.test.StringMiniTestCoveredTextVar;
import com.ibm.talent.jfst.variable.test.StringMiniTestLemmaVar;
import com.ibm.talent.jfst.variable.test.StringMiniTestLiteralVariable;
import com.ibm.talent.jfst.variable.test.StringMiniTestTwoVariable;
import com.ibm.talent.jfst.variable.test.StringMiniTestVariable;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Holds the type system, the type resolver, the variable pool and cached built-in types that every
 * builder method reads; only the variable pool can change after construction.
 */
class FSTMiniTestElementFactory {

    /**
     * Used for subsumption and direct-subtype queries, which decide between exact, subtype-aware
     * and array-element tests.
     */
    private final TypeSystem typeSystem;

    /**
     * Maps rule symbols such as type names to Type objects; a null result is turned into an
     * invalid type error by every caller.
     */
    private final TypeResolver typeResolver;

    /**
     * Not final because setVariables can replace it; it is read when a test is built, both to look
     * up variables and to pass into regex tests.
     */
    private VariablePool variables;

    /**
     * The CAS annotation root type; a test on it becomes a wildcard, and it is the supertype that
     * a container must have before covered-text tests on it are allowed.
     */
    private final Type tRootAnnotationType;

    /**
     * Cached built-in Integer type, compared by reference against a variable's range when two
     * variables are compared.
     */
    private final Type tInteger;

    /**
     * Cached built-in String type, used to type string variables and handed to every regex test
     * that is built here.
     */
    private final Type tString;

    /**
     * Cached built-in Boolean type, compared by reference against a variable's range when two
     * variables are compared.
     */
    private final Type tBoolean;

    /**
     * The localized lemma type, or null when the resolver has none; every lemma test first checks
     * it and fails with needs_lemma_type if it is null.
     */
    private final Type tLemma;

    /**
     * The lemma type's "key" feature, handed to every lemma test; it is null whenever tLemma is
     * null, and also when the lemma type has no feature of that base name.
     */
    private final Feature fKeyString;

    /**
     * May be null; it is only used to warn about a missing posTag feature, and the warning is
     * skipped when it is null.
     */
    private final Logger logger;

    // Flags for the argument order passed to various methods
    private static final int ARGS_REVERSED = 1;

    /**
     * The reverse flags only ever hold 0 or 1, which lets createMiniTestVariable flip one with 1 -
     * reverse when it swaps its arguments.
     */
    private static final int ARGS_NO_REVERSED = 0;

    static String getCopyright() {
        return "\n\n(C) Copyright Example Corp. 2006, 2013.\n\n";
    }

    /**
     * @throws SymbolCompileException
     */
    public FSTMiniTestElementFactory(TypeSystem typeSystem, TypeResolver resolver, VariablePool variables, Logger logger) throws SymbolCompileException {
        // Stores the collaborators first and then derives the cached types from them; the variable
        // pool may be replaced later through setVariables.
        this.typeSystem = typeSystem;
        this.typeResolver = resolver;
        this.variables = variables;
        this.logger = logger;
        // Missing the annotation root type is fatal, because wildcard and covered-text tests
        // depend on it, so construction fails at once.
        this.tRootAnnotationType = typeSystem.getType(CAS.TYPE_NAME_ANNOTATION);
        if (this.tRootAnnotationType == null) {
            throw new SymbolCompileException("invalid_base_annotation_type", CAS.TYPE_NAME_ANNOTATION);
        }
        // The lemma type is optional: without it the factory still works, and only lemma-based
        // tests are refused later.
        this.tLemma = resolver.findLocalizedTypeForSymbol("Lemma");
        if (this.tLemma != null) {
            this.fKeyString = this.tLemma.getFeatureByBaseName("key");
        } else
            this.fKeyString = null;
        // These three built-in types are cached once so that variable ranges can be compared by
        // reference.
        this.tInteger = typeSystem.getType(CAS.TYPE_NAME_INTEGER);
        this.tString = typeSystem.getType(CAS.TYPE_NAME_STRING);
        this.tBoolean = typeSystem.getType(CAS.TYPE_NAME_BOOLEAN);
    }

    /**
     * Sets a new variable pool for lookup of symbols referenced in tests.
     */
    public void setVariables(VariablePool variables) {
        // Later builds use the new pool; tests that were already built keep the pool object they
        // were handed when they were created.
        this.variables = variables;
    }

    /**
     * @return
     * @throws SymbolCompileException
     */
    public MiniTestFSType createMiniTestType(RelArg arg) throws SymbolCompileException {
        // check argument
        if (arg.getType() != RelArg.tFS_TYPE) {
            // Only a feature-structure type argument is accepted here; anything else, such as a
            // feature name or a literal, is refused with its source image.
            throw new SymbolCompileException("feature_structure_type_expected", arg.getStringImage());
        }
        // create a MiniTest, might be MiniTestFSType or MiniTestFSTypeSub
        Type type = this.typeResolver.findLocalizedTypeForSymbol(arg.getValString());
        // The symbol is resolved through the localized resolver, so it names a rule symbol and not
        // necessarily the type's full name.
        if (type == null) {
            throw new SymbolCompileException("invalid_fs_type", arg.getValString());
        }
        // The annotation root matches every annotation, so it gets a wildcard test instead of a
        // type comparison.
        if (type.equals(tRootAnnotationType)) {
            return new MiniTestFSWildCard(type);
        } else {
            // A non-null, empty list of direct subtypes marks a leaf type, which only needs an
            // exact type test; a type with subtypes, or a null list, gets the subtype-aware test.
            List subtypes = this.typeSystem.getDirectSubtypes(type);
            if ((subtypes != null) && (subtypes.size() <= 0)) {
                return new MiniTestFSType(type);
            } else {
                return new MiniTestFSTypeSub(type);
            }
        }
    }

    /**
     * @param typeArg
     * @param featureArg
     * @param followLinks
     * @return
     * @throws SymbolCompileException
     */
    public MiniTestDescend createMiniTestDescendInto(RelArg typeArg, RelArg featureArg, boolean followLinks)
            throws SymbolCompileException {
        // With no feature argument the descent is not tied to a feature, so the type argument is
        // neither resolved nor checked.
        if (featureArg == null) {
            return new MiniTestDescend();
        }
        // The feature is looked up by base name on the resolved container type, so it must be
        // declared on that type or inherited by it.
        Type containerType = this.typeResolver.findLocalizedTypeForSymbol(typeArg.getValString());
        if (containerType == null) {
            throw new SymbolCompileException("invalid_type_name", typeArg.getValString());
        }
        String fname = featureArg.getValString();
        Feature feature = containerType.getFeatureByBaseName(fname);
        if (feature == null)
            throw new SymbolCompileException("no_such_feature", fname, containerType.getName());
        // followLinks is passed through as given; this method adds no rule about it.
        return new MiniTestDescendInto(feature, followLinks);
    }

    /**
     * Creates a MiniTest for embedded match tests.
     * 
     * @param testType
     * @param typeArg
     * @param featureArg
     * @param embeddedTestAtoms
     * @return
     * @throws SymbolCompileException
     */
    public MiniTest createMiniTest(int testType, RelArg typeArg, RelArg featureArg, ArrayList<MiniTest> embeddedTestAtoms)
            throws SymbolCompileException {
        // Builds a test that wraps a list of embedded tests; the chosen test class depends on the
        // operator and on the kind of the feature argument.
        Type containerType = this.typeResolver.findLocalizedTypeForSymbol(typeArg.getValString());
        if (containerType == null) {
            throw new SymbolCompileException("invalid_type_name", typeArg.getValString());
        }
        String featureName = featureArg.getValString();
        // The _type pseudo-feature turns the embedded list into a type test; more than one
        // embedded test is rejected because only a single type can be compared.
        if (featureArg.getType() == RelArg.tPSEUDO_FEATURE && "_type".equals(featureName)) {
            // type test on the single embedded test
            if (embeddedTestAtoms.size() > 1)
                throw new SymbolCompileException("feature_structure_type_expected");
            switch (testType) {
                case MiniTest.tEMBEDDED_MATCH:
                    // For an embedded match the single embedded test is returned unchanged, so no
                    // wrapper is added around it.
                    return embeddedTestAtoms.get(0);
                // For an embedded equality the feature-structure type is taken from the embedded
                // test when it implements MiniTest4FeatureStructure, and an exact type test is
                // built on that type.
                case MiniTest.tEMBEDDED_EQUAL: {
                    MiniTest tst = embeddedTestAtoms.get(0);
                    Type fstype = null;
                    if (tst instanceof MiniTest4FeatureStructure)
                        fstype = ((MiniTest4FeatureStructure) tst).getFSType();
                    return new MiniTestFSType(fstype);
                }
                default:
                    // Only embedded match and embedded equality are defined for _type; any other
                    // operator is reported by its name.
                    throw new SymbolCompileException("unsupported_op_type", MiniTest.getTestTypeName(testType));
            }
        } else if (testType == MiniTest.tGREATER_OR_EQUAL) {
            // MSymbol combines the embedded tests into one symbol whose FS type is used in the
            // range checks below.
            MSymbol msym = new MSymbol(embeddedTestAtoms);
            if (featureArg.getType() == RelArg.tFTR_NAME) {
                Feature feature = containerType.getFeatureByBaseName(featureName);
                if (feature == null)
                    throw new SymbolCompileException("no_such_feature", featureName, typeArg.getValString());
                Type rangeType = feature.getRange();
                // The array's component type must subsume the embedded symbol's type; for example,
                // an array of annotations accepts an embedded token test, but a string array does
                // not.
                if (rangeType.isArray() && this.typeSystem.subsumes(rangeType.getComponentType(), msym.getFSType()))
                    return new MiniTestFind(containerType, feature, msym);
                else {
                    throw new SymbolCompileException("embedded_feature_type_mismatch", featureName, msym.getFSType().getName());
                }
            } else {
                throw new SymbolCompileException("unk_embedded_match", RelArg.typeText[featureArg.getType()], featureName, msym.getFSType().getName());
            }
        } else if (testType != MiniTest.tEMBEDDED_MATCH)
            throw new SymbolCompileException("embedded_match_op_type_expected", MiniTest.getTestTypeName(testType));
        // A new MSymbol is built from the same embedded list for the match case.
        MSymbol msym = new MSymbol(embeddedTestAtoms);
        if (featureArg.getType() == RelArg.tFTR_NAME) {
            Feature feature = containerType.getFeatureByBaseName(featureName);
            if (feature == null)
                throw new SymbolCompileException("no_such_feature", featureName, typeArg.getValString());
            // The feature range must subsume the embedded symbol's type, so a feature typed as a
            // supertype can be unified with a test on a subtype.
            if (this.typeSystem.subsumes(feature.getRange(), msym.getFSType()))
                return new MiniTestUnify(containerType, feature, msym);
            else {
                throw new SymbolCompileException("embedded_feature_type_mismatch", featureName, msym.getFSType().getName());
            }
        } else if (featureArg.getType() == RelArg.tPSEUDO_FEATURE) {
            if (featureName.equals("_costarts")) {
                return new MiniTestCoStarts(msym);
            } else if (featureName.equals("_coends")) {
                return new MiniTestCoEnds(msym);
            } else if (featureName.equals("_covers")) {
                return new MiniTestCovers(msym);
            } else if (featureName.equals("_inside")) {
                return new MiniTestInside(msym);
            } else if (featureName.startsWith("_preceding")) {
                String aTypeName = featureName.substring("_preceding".length());
                Type aType = this.typeResolver.findLocalizedTypeForSymbol(aTypeName);
                if (aType == null) {
                    throw new SymbolCompileException("invalid_type_name", aTypeName);
                }
                return new PrecedingMiniTestFSType(aType, msym);
            } else {
                // Any other underscore name is refused, and the error names both the
                // pseudo-feature and the embedded type.
                throw new SymbolCompileException("emb_match_unk_pseudo_feature", featureName, msym.getFSType().getName());
            }
        } else if (featureArg.getType() == RelArg.tSELF_TFS) {
            // The self argument needs no wrapper, so the combined symbol itself is the test.
            return msym;
        } else {
            throw new SymbolCompileException("unk_embedded_match", RelArg.typeText[featureArg.getType()], featureName, msym.getFSType().getName());
        }
    }

    /**
     * Creates any test that works with two arguments (feature name, pseudo-feature, variable or literal) and an operator.
     * 
     * @param operator
     * @param typeArg
     * @param arg1
     * @param arg2
     * @return
     * @throws SymbolCompileException
     */
    public MiniTest createMiniTest(int operator, RelArg typeArg, RelArg arg1, RelArg arg2) throws SymbolCompileException {
        // The container type is resolved first, so an unknown type is reported before any argument
        // is examined.
        Type containerType = this.typeResolver.findLocalizedTypeForSymbol(typeArg.getValString());
        if (containerType == null) {
            throw new SymbolCompileException("invalid_type_name", typeArg.getValString());
        }
        // Dispatch order matters: a variable on either side wins over everything else, then
        // orthographic tests, then a real feature on the left or the right, then a pseudo-feature
        // on either side.
        if ((arg1.getType() == RelArg.tVAR_NAME) || (arg2.getType() == RelArg.tVAR_NAME)) {
            return createMiniTestVariable(operator, containerType, arg1, arg2, ARGS_NO_REVERSED);
        } else if ((arg1.getType() == RelArg.tPSEUDO_FEATURE) && (arg2.getType() == RelArg.tORTHO_TST)) {
            return createMiniTestOrtho(operator, containerType, arg1, arg2, ARGS_NO_REVERSED);
        } else if (arg1.getType() == RelArg.tFTR_NAME) {
            // A feature on the left keeps the written order, so for "begin < 5" the feature is
            // begin, the literal is 5 and the reverse flag is 0.
            return createMiniTestFeature(operator, containerType, arg1, arg2, ARGS_NO_REVERSED);
        } else if (arg2.getType() == RelArg.tFTR_NAME) {
            // here the second argument is actually the feature - we have to
            // reverse the test
            return createMiniTestFeature(operator, containerType, arg2, arg1, ARGS_REVERSED);
        } else if (arg1.getType() == RelArg.tPSEUDO_FEATURE) {
            // A pseudo-feature on the left, compared with a literal or another pseudo-feature, is
            // handled by the pseudo-feature builder.
            return createMiniTestPseudoFeat(operator, containerType, arg1, arg2, ARGS_NO_REVERSED);
        } else if (arg2.getType() == RelArg.tPSEUDO_FEATURE) {
            // here the second argument is the pseudo-feature
            return createMiniTestPseudoFeat(operator, containerType, arg2, arg1, ARGS_NO_REVERSED);
        } else {
            // The error lists both argument kinds and the operator name, with an empty range
            // because no feature was resolved.
            throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[arg1.getType()], MiniTest.getTestTypeName(operator),
                    RelArg.typeText[arg2.getType()], "");
        }
    }

    /**
     * Creates a MiniTest for a feature that takes no arguments as test, working on a Boolean or Integer feature.
     * 
     * @param operator
     * @param typeArg
     * @param featureArg
     * @return
     * @throws SymbolCompileException
     */
    public MiniTest createMiniTest(int operator, RelArg typeArg, RelArg featureArg) throws SymbolCompileException {
        // Builds a test with no second argument, such as a plain truth test on a flag feature.
        Type containerType = this.typeResolver.findLocalizedTypeForSymbol(typeArg.getValString());
        if (containerType == null) {
            throw new SymbolCompileException("invalid_type_name", typeArg.getValString());
        }
        String featureName = featureArg.getValString();
        // The feature is looked up before the argument kind is checked, so an unknown name reports
        // no_such_feature even when the argument is not a feature name.
        Feature feature = containerType.getFeatureByBaseName(featureName);
        if (feature == null) {
            throw new SymbolCompileException("no_such_feature", featureName, typeArg.getValString());
        }
        if (featureArg.getType() != RelArg.tFTR_NAME) {
            throw new SymbolCompileException("feature_name_expected", featureArg.getStringImage());
        }
        // The range is compared by full type name with the CAS built-in names.
        String rangeName = feature.getRange().getName();
        switch (operator) {
            // A Boolean feature is tested for true, while an Integer feature counts as true only
            // when it equals 1.
            case MiniTest.tTEST_TRUE: {
                if (rangeName.equals(CAS.TYPE_NAME_BOOLEAN))
                    return new BooleanMiniTestBoolean(containerType, feature, true);
                else if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                    return new IntegerMiniTestInteger(containerType, feature, 1, MiniTest.tEQUAL);
                }
            }
            // When the range is neither Boolean nor Integer, the TRUE case falls into this case,
            // whose identical range checks also fail, so control reaches the throw below; for
            // FALSE an Integer feature must equal 0.
            case MiniTest.tTEST_FALSE: {
                if (rangeName.equals(CAS.TYPE_NAME_BOOLEAN)) {
                    return new BooleanMiniTestBoolean(containerType, feature, false);
                } else if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                    return new IntegerMiniTestInteger(containerType, feature, 0, MiniTest.tEQUAL);
                }
            }
        }
        // Reached for any other operator, and for ranges that are neither Boolean nor Integer.
        throw new SymbolCompileException("unsupported_unary_operator_type");
    }

    /**
     * Searches for a matching orthographic pseudo-feature test.
     * 
     * @param operator
     * @param containerType
     * @param arg1
     * @param arg2
     * @return
     */
    private MiniTest createMiniTestOrtho(int operator, Type containerType, RelArg arg1, RelArg arg2, int reverse) throws SymbolCompileException {
        // The right argument is compared with each OrthographicType's string form in declaration
        // order, and the first equal one supplies the test; the operator and left argument are
        // used only in the error message.
        String ortho = arg2.getValString();
        for (OrthographicType aType : OrthographicType.values()) {
            if (aType.toString().equals(ortho)) {
                return aType.miniTest();
            }
        }
        throw new SymbolCompileException("undefined_ortho_combination", arg1.getValString(), MiniTest.getTestTypeName(operator),
                arg2.getValString());
    }

    /**
     * Creates any test that can be processed on a single feature. The result depends on the arguments and represents one of the basic test types:
     * MiniTestBoolean, MiniTestInteger, MiniTestRegex or MiniTestString.
     * 
     * @param operator
     * @param containerType
     * @param arg1
     * @param arg2
     * @param reverse
     *            by default MiniTests treat arguments as FIRST [OPERATOR] SECOND, but we may be dealing with a problem where arguments are given
     *            in reverse order, so add reversed switch that reverses the order of arguments
     * @return
     * @throws SymbolCompileException
     */
    private MiniTest createMiniTestFeature(int operator, Type containerType, RelArg arg1, RelArg arg2, int reverse) throws SymbolCompileException {
        // A variable on the right side is delegated at once, passing the current reverse flag
        // along.
        if (arg2.getType() == RelArg.tVAR_NAME)
            return createMiniTestVariable(operator, containerType, arg1, arg2, reverse);
        String featureName = arg1.getValString();
        // Resolves the left feature on the container; its range decides which test family is
        // allowed below.
        Feature feature = containerType.getFeatureByBaseName(featureName);
        if (feature == null) {
            throw new SymbolCompileException("no_such_feature", featureName, containerType.getName());
        }
        Type range = feature.getRange();
        String rangeName = range.getName();
        // _prevend compares the feature with the end of the previous match, and only match, equal
        // and less-than are allowed.
        if ((arg2.getType() == RelArg.tPSEUDO_FEATURE) && arg2.getValString().equals("_prevend")) {
            switch (operator) {
                case MiniTest.tMATCH:
                case MiniTest.tEQUAL:
                case MiniTest.tLESS_THAN:
                    return new PrecedingMiniTestPreviousMatchedEnd(feature, operator);
                default:
                    throw new SymbolCompileException("unsupported_op_type", MiniTest.getTestTypeName(operator));
            }
        } else if (arg2.getType() == RelArg.tPSEUDO_FEATURE) {
            if ((operator == MiniTest.tMATCH) || (operator == MiniTest.tEQUAL)) {
                // _string compares the feature with the covered text, which only annotations have,
                // so the container must be subsumed by the annotation root.
                if (arg2.getValString().equals("_string")) {
                    if (!this.typeSystem.subsumes(tRootAnnotationType, containerType)) {
                        throw new SymbolCompileException("covered_text_invalid", containerType.getName());
                    }
                    if ((operator == MiniTest.tEQUAL) || (operator == MiniTest.tMATCH))
                        return new StringMiniTestCoveredTextFeat(feature, operator);
                }
                if (arg2.getValString().equals("_lemma")) {
                    if (tLemma == null) {
                        throw new SymbolCompileException("needs_lemma_type");
                    } else {
                        // check for featurename "lemmaEntries"
                        Feature fLemmaEntries = containerType
                                .getFeatureByBaseName("lemmaEntries");
                        if (fLemmaEntries == null) {
                            throw new SymbolCompileException("needs_lemmaEntries", containerType.getName(), "_lemma");
                        }
                    }
                }
                // Reached by every pseudo-feature other than _string, including _lemma after its
                // lemma type and lemmaEntries checks have passed.
                throw new SymbolCompileException("unsupported_pseudo_feature", arg2.getValString());
            }
            throw new SymbolCompileException("wrong_operator_for_lemma");
        } else {
            // treat according to type of range of feature
            switch (operator) {
                // Match is defined only for String features: another String feature, a quoted
                // literal or a regex literal.
                case MiniTest.tMATCH: { // this must be a string
                    if (rangeName.equals(CAS.TYPE_NAME_STRING)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only string features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                // Range types must be the same Type object; a feature with a
                                // different range, even a related one, is refused.
                                if ((feat2.getRange()).equals(range)) {
                                    return new StringMiniTestStringFeat(containerType, feature, feat2, operator);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            case RelArg.tQ_STRING:
                                // String literal
                            case RelArg.tRX_STRING: {
                                // Surrounding double quotes are removed only when present at both
                                // ends; for example the value with quotes around abc becomes abc,
                                // while abc stays as it is.
                                String testString = arg2.getValString();
                                if (testString.startsWith("\"") && testString.endsWith("\""))
                                    testString = testString.substring(1, (testString.length() - 1));
                                // A quoted literal gives a plain string test that receives the
                                // match operator; only a regex literal builds a regex test, which
                                // also gets the variable pool and the String type.
                                if (arg2.getType() == RelArg.tQ_STRING)
                                    return new StringMiniTestString(containerType, feature, testString, operator);
                                // we have a regex string
                                return new MiniTestRegex(containerType, feature, testString, this.variables, this.tString);
                            }
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else
                        throw new SymbolCompileException("matches_op_incompatible", rangeName);
                }
                // Equality supports Integer, String and Boolean features, and each range allows
                // only its own kinds of right-hand argument.
                case MiniTest.tEQUAL: {
                    if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only integer features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                if ((feat2.getRange()).equals(range)) {
                                    // Equality is symmetric, so the feature-to-feature and literal
                                    // forms here do not receive the reverse flag.
                                    return new IntegerMiniTestIntegerFeature(containerType, feature, feat2, operator);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            case RelArg.tINT_VALUE: { // integer literal
                                // Integer.parseInt throws NumberFormatException rather than
                                // SymbolCompileException for a value that is not a decimal int or
                                // is out of int range.
                                int value = Integer.parseInt(arg2.getValString());
                                return new IntegerMiniTestInteger(containerType, feature, value, operator);
                            }
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else if (rangeName.equals(CAS.TYPE_NAME_STRING)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only string features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                if ((feat2.getRange()).equals(range)) {
                                    return new StringMiniTestStringFeat(containerType, feature, feat2, operator);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            case RelArg.tQ_STRING: {
                                // String literal
                                String value = arg2.getValString();
                                // As in the match case, quotes are stripped only when they appear
                                // at both ends of the literal.
                                if (value.startsWith("\"") && value.endsWith("\""))
                                    value = value.substring(1, (value.length() - 1));
                                return new StringMiniTestString(containerType, feature, value, operator);
                            }
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else if (rangeName.equals(CAS.TYPE_NAME_BOOLEAN)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only boolean features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                if ((feat2.getRange()).equals(range)) {
                                    // Two Boolean features are compared directly; the Boolean test
                                    // takes no operator because equality is the only one allowed.
                                    return new BooleanMiniTestBooleanFeat(containerType, feature, feat2);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            // Boolean literals become a fixed expected value for the feature.
                            case RelArg.tBOOL_TRUE: // BooleanFeature == true
                                return new BooleanMiniTestBoolean(containerType, feature, true);
                            case RelArg.tBOOL_FALSE: // BooleanFeature == false
                                return new BooleanMiniTestBoolean(containerType, feature, false);
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else {
                        // no other range types are supported
                        throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                    }
                }
                // This and the next three ordered cases accept only Integer features, and pass
                // reverse so that a swapped form such as "5 <= end" is evaluated as 5 compared
                // with end.
                case MiniTest.tLESS_OR_EQUAL: {
                    if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only integer features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                if ((feat2.getRange()).equals(range)) {
                                    // reverse != ARGS_NO_REVERSED turns the 0 or 1 flag into the
                                    // boolean that the integer tests expect.
                                    return new IntegerMiniTestIntegerFeature(containerType, feature, feat2, operator, reverse != ARGS_NO_REVERSED);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            case RelArg.tINT_VALUE: { // integer literal
                                int value = Integer.parseInt(arg2.getValString());
                                return new IntegerMiniTestInteger(containerType, feature, value, operator, reverse != ARGS_NO_REVERSED);
                            }
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else {
                        throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                    }
                }
                // Same rules as less-or-equal: an Integer feature compared with another Integer
                // feature or an integer literal, passing the reverse flag.
                case MiniTest.tGREATER_OR_EQUAL: {
                    if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only integer features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                if ((feat2.getRange()).equals(range)) {
                                    return new IntegerMiniTestIntegerFeature(containerType, feature, feat2, operator, reverse != ARGS_NO_REVERSED);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            case RelArg.tINT_VALUE: { // integer literal
                                int value = Integer.parseInt(arg2.getValString());
                                return new IntegerMiniTestInteger(containerType, feature, value, operator, reverse != ARGS_NO_REVERSED);
                            }
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else {
                        throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                    }
                }
                // Same rules as less-or-equal: an Integer feature compared with another Integer
                // feature or an integer literal, passing the reverse flag.
                case MiniTest.tLESS_THAN: {
                    if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only integer features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                if ((feat2.getRange()).equals(range)) {
                                    return new IntegerMiniTestIntegerFeature(containerType, feature, feat2, operator, reverse != ARGS_NO_REVERSED);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            case RelArg.tINT_VALUE: { // integer literal
                                int value = Integer.parseInt(arg2.getValString());
                                return new IntegerMiniTestInteger(containerType, feature, value, operator, reverse != ARGS_NO_REVERSED);
                            }
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else {
                        throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                    }
                }
                // Same rules as less-or-equal: an Integer feature compared with another Integer
                // feature or an integer literal, passing the reverse flag.
                case MiniTest.tGREATER_THAN: {
                    if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                        switch (arg2.getType()) {
                            case RelArg.tFTR_NAME: {
                                // allow only integer features here
                                Feature feat2 = containerType.getFeatureByBaseName(arg2.getValString());
                                if (feat2 == null) {
                                    throw new SymbolCompileException("no_such_feature", arg2.getValString(), containerType.getName());
                                }
                                if ((feat2.getRange()).equals(range)) {
                                    return new IntegerMiniTestIntegerFeature(containerType, feature, feat2, operator, reverse != ARGS_NO_REVERSED);
                                } else {
                                    throw new SymbolCompileException("need_same_range_type", feature.getName(), feat2.getName());
                                }
                            }
                            case RelArg.tINT_VALUE: { // integer literal
                                int value = Integer.parseInt(arg2.getValString());
                                return new IntegerMiniTestInteger(containerType, feature, value, operator, reverse != ARGS_NO_REVERSED);
                            }
                            default: {
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                            }
                        }
                    } else {
                        throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                                MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                    }
                }
                // Operators without a case here have no feature test.
                default: {
                    throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[RelArg.tFTR_NAME],
                            MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                }
            }
        }
    }

    /**
     * Creates any test that operates on a pseudo-feature. Here we do not have target types, we just use pseudo-features
     * 
     * @param operator
     * @param containerType
     * @param arg1
     * @param arg2
     * @param reverse
     *            by default MiniTests treat arguments as FIRST [OPERATOR] SECOND, but we may be dealing with a problem where arguments are given
     *            in reverse order, so add reversed switch that reverses the order of arguments
     * @return
     * @throws SymbolCompileException
     */
    private MiniTest createMiniTestPseudoFeat(int operator, Type containerType, RelArg arg1, RelArg arg2, int reverse)
            throws SymbolCompileException {
        // The property is the pseudo-feature name, such as _string, _lemma, _unilex or _length;
        // the second argument supplies the value to compare with.
        String property = arg1.getValString();
        // A variable on the other side is delegated at once, passing the reverse flag unchanged.
        if (arg2.getType() == RelArg.tVAR_NAME)
            return createMiniTestVariable(operator, containerType, arg1, arg2, reverse);
        else if (arg2.getType() == RelArg.tPSEUDO_FEATURE) {
            // Two pseudo-features may be compared only as the _string and _lemma pair, in either
            // order, and only with match or equal.
            if ((operator == MiniTest.tMATCH) || (operator == MiniTest.tEQUAL)) {
                if ((arg2.getValString().equals("_lemma") && property.equals("_string"))
                        || ((arg2.getValString().equals("_string")) && property.equals("_lemma"))) {
                    if (tLemma == null) {
                        throw new SymbolCompileException("needs_lemma_type");
                    } else {
                        // check for either featurename "lemmaEntries" or "lemma"
                        Feature fLemmaEntries = containerType
                                .getFeatureByBaseName("lemmaEntries");
                        // Either a lemmaEntries feature or a lemma feature on the container is
                        // enough; a missing one is passed on as null.
                        Feature fLemmaKey = containerType.getFeatureByBaseName("lemma");
                        if (fLemmaEntries == null && fLemmaKey == null) {
                            throw new SymbolCompileException("needs_lemmaEntries_or_lemma", containerType.getName(), "_lemma");
                        }
                        if ((operator == MiniTest.tEQUAL) || (operator == MiniTest.tMATCH))
                            return new StringMiniTestLemmaString(typeSystem, fLemmaEntries, fLemmaKey, fKeyString, null, operator);
                    }
                }
                throw new SymbolCompileException("two_pseudo_features", property, arg2.getValString());
            }
            throw new SymbolCompileException("wrong_operator_for_lemma");
        }
        // The raw value is used as is unless it is a regex or quoted literal, so an integer value
        // for _length keeps its digits.
        String testString = arg2.getValString();
        // Regex literals have surrounding quotes removed only if both are present, while quoted
        // literals must carry both quotes or compilation fails.
        if (arg2.getType() == RelArg.tRX_STRING) {
            // we have a regex string
            if (testString.startsWith("\"") && testString.endsWith("\"")) {
                testString = testString.substring(1, (testString.length() - 1));
            }
        } else if (arg2.getType() == RelArg.tQ_STRING) {
            // we have a non-regex string
            if (!arg2.getValString().startsWith("\"") || !arg2.getValString().endsWith("\"")) {
                throw new SymbolCompileException("invalid_test_string_needs_quotes", testString);
            }
            testString = testString.substring(1, (testString.length() - 1));
        }
        // Both _string and _string? read covered text, so the container must be an annotation
        // type.
        if (property.equals("_string") || property.equals("_string?")) {
            // verify that this FS is annotation via supertype
            if (!this.typeSystem.subsumes(tRootAnnotationType, containerType)) {
                throw new SymbolCompileException("covered_text_invalid", containerType.getName());
            }
            // _string? uses a String-valued feature named "string" when the container has one;
            // otherwise it falls back to the covered-text tests below.
            if (property.equals("_string?")) {
                // special case for _string? : if annotation has a string feature
                // named
                // "string" then use it, otherwise use covered text!
                Feature feature = containerType.getFeatureByBaseName("string");
                if ((feature != null) && feature.getRange().getName().equals(CAS.TYPE_NAME_STRING)) {
                    if (operator == MiniTest.tEQUAL)
                        return new StringMiniTestCoveredTextOrString(feature, testString, operator);
                    else if (operator == MiniTest.tMATCH) {
                        if (arg2.getType() == RelArg.tRX_STRING)
                            return new MiniTestRegexCoveredTextOrString(variables, testString, this.tString, feature);
                        else
                            return new StringMiniTestCoveredTextOrString(feature, testString, operator);
                    } else
                        throw new SymbolCompileException("no_such_feature", property, containerType.getName());
                }
            }
            // use covered text from CAS object (only operators 2 and 3)
            if (operator == MiniTest.tEQUAL)
                return new StringMiniTestCoveredText(testString, operator);
            else if (operator == MiniTest.tMATCH) {
                // A regex literal builds a regex test on the covered text; a quoted literal under
                // match builds a plain string test.
                if (arg2.getType() == RelArg.tRX_STRING)
                    return new MiniTestRegexCoveredText(variables, testString, this.tString);
                else
                    return new StringMiniTestCoveredText(testString, operator);
            }
        }
        if (property.equals("_unilex")) {
            // A missing posTag feature only logs a warning, and the test is still built, with a
            // null feature.
            Feature posFeat = containerType.getFeatureByBaseName("posTag");
            if ((posFeat == null) && (logger != null))
                logger.log(Level.WARNING, FSTMessages.getFormattedMessage("needs_posTag", new Object[] { containerType.getName() }));
            if ((operator == MiniTest.tEQUAL) || (operator == MiniTest.tMATCH)) {
                // The regex variant is used only for match with a regex literal; equal, or match
                // with a quoted literal, builds the plain string variant.
                if ((operator == MiniTest.tMATCH) && (arg2.getType() == RelArg.tRX_STRING))
                    return new MiniTestUnilexRegexString(containerType, posFeat, testString);
                else
                    return new MiniTestUnilexString(containerType, posFeat, testString);
            } else {
                throw new SymbolCompileException("wrong_operator_for_unilex");
            }
        }
        // _lemma needs the lemma type and at least one of the lemmaEntries or lemma features on
        // the container.
        if (property.equals("_lemma")) {
            if (tLemma == null) {
                throw new SymbolCompileException("needs_lemma_type");
            } else {
                // check for either featurename "lemmaEntries" or "lemma"
                if ((operator == MiniTest.tEQUAL) || (operator == MiniTest.tMATCH)) {
                    Feature fLemmaEntries = containerType.getFeatureByBaseName("lemmaEntries");
                    Feature fLemmaKey = containerType.getFeatureByBaseName("lemma");
                    if (fLemmaEntries == null && fLemmaKey == null) {
                        throw new SymbolCompileException("needs_lemmaEntries_or_lemma", containerType.getName(), "_lemma");
                    }
                    // Equal always builds the plain lemma string test, match with a quoted literal
                    // does too, and match with a regex literal builds the regex lemma test.
                    if ((operator == MiniTest.tEQUAL) || ((operator == MiniTest.tMATCH) && (arg2.getType() == RelArg.tQ_STRING)))
                        return new StringMiniTestLemmaString(this.typeSystem, fLemmaEntries, fLemmaKey, fKeyString, testString, operator);
                    else if ((operator == MiniTest.tMATCH) && (arg2.getType() == RelArg.tRX_STRING))
                        return new MiniTestRegexLemmaString(this.typeSystem, fLemmaEntries, fLemmaKey, fKeyString, testString);
                    else
                        throw new SymbolCompileException("needs_stringarg", arg2.getStringImage());
                } else {
                    throw new SymbolCompileException("wrong_operator_for_lemma");
                }
            }
        }
        // _length compares the length with an integer literal; Integer.valueOf throws
        // NumberFormatException for digits outside the int range.
        if (property.equals("_length")) {
            if (arg2.getType() != RelArg.tINT_VALUE) {
                throw new SymbolCompileException("needs_integer", arg2.getStringImage());
            } else {
                // When IntegerMiniTest rejects the operator, no test is built and control reaches
                // the final no_such_feature error.
                if (IntegerMiniTest.checkTestType(operator))
                    return new IntegerMiniTestLength(Integer.valueOf(testString), operator);
            }
        }
        // Shared fallback for unknown pseudo-features and for known ones whose operator or
        // argument was not handled above.
        throw new SymbolCompileException("no_such_feature", property, containerType.getName());
    }

    /**
     * Create tests that have Variables as arguments.
     * 
     * @param operator
     * @param containerType
     * @param arg1
     * @param arg2
     * @return
     * @throws SymbolCompileException
     */
    @SuppressWarnings("incomplete-switch")
    private MiniTest createMiniTestVariable(int operator, Type containerType, RelArg arg1, RelArg arg2, int reverse)
            throws SymbolCompileException {
        // Both arguments are normalized so that the first is always the variable and the second
        // the thing it is compared with.
        RelArg relFirstArg;
        RelArg relSecondArg;
        /*
         * Normalize the arguments: relFirstArg is the variable, relSecondArg the other argument. If they had to be swapped, the reverse flag is
         * flipped.
         */
        if (arg1.getType() != RelArg.tVAR_NAME) {
            // Swapping the arguments flips the flag: a reverse of 0 becomes 1 and 1 becomes 0, so
            // the written order can still be restored when the test runs.
            relFirstArg = arg2;
            relSecondArg = arg1;
            reverse = 1 - reverse;
        } else {
            relFirstArg = arg1;
            relSecondArg = arg2;
        }
        // dispatch on the kind of the non-variable argument
        switch (relSecondArg.getType()) {
            case RelArg.tFTR_NAME: {
                // resolve feature name
                Feature feature = containerType.getFeatureByBaseName(relSecondArg.getValString());
                if (feature == null) {
                    throw new SymbolCompileException("no_such_feature", relSecondArg.getValString(), containerType.getName());
                }
                Type range = feature.getRange();
                String rangeName = range.getName();
                // The variable is fetched with the feature's range as its type, so the variable
                // and the feature agree on the value type.
                Variable var = variables.get(relFirstArg.getValString(), range);
                // Integer features allow equality and the four ordered comparisons, passing the
                // normalized reverse flag.
                if (rangeName.equals(CAS.TYPE_NAME_INTEGER)) {
                    switch (operator) {
                        case MiniTest.tEQUAL:
                        case MiniTest.tLESS_OR_EQUAL:
                        case MiniTest.tGREATER_OR_EQUAL:
                        case MiniTest.tLESS_THAN:
                        case MiniTest.tGREATER_THAN:
                            return new IntegerMiniTestVariable(feature, (IntVariable) var, operator, reverse != ARGS_NO_REVERSED);
                        default: {
                            throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[arg1.getType()],
                                    MiniTest.getTestTypeName(operator), RelArg.typeText[arg2.getType()], rangeName);
                        }
                    }
                }
                // String features allow only match and equal; any other operator falls through to
                // the shared error below.
                if (rangeName.equals(CAS.TYPE_NAME_STRING)) {
                    switch (operator) {
                        case MiniTest.tMATCH:
                        case MiniTest.tEQUAL:
                            return new StringMiniTestVariable(feature, (StringVariable) var, operator);
                    }
                }
                // Boolean features allow only equality, which is symmetric, so no reverse flag is
                // passed.
                if (rangeName.equals(CAS.TYPE_NAME_BOOLEAN)) {
                    switch (operator) {
                        case MiniTest.tEQUAL:
                            return new BooleanMiniTestVariable(feature, (BooleanVariable) var);
                    }
                }
                // if we reach this point, this test is not defined
                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[arg1.getType()], MiniTest.getTestTypeName(operator),
                        RelArg.typeText[arg2.getType()], rangeName);
            }
            case RelArg.tNULL_VALUE:
                // Only the variable's name and the pool are passed, so the pool is consulted when
                // the test runs.
                return new MiniTestNullVar(relFirstArg.getValString(), this.variables);
            case RelArg.tVAR_NAME:
                // Two variables are handled separately because neither side has a feature to fix
                // the type.
                return createMiniTestCompareTwoVariables(operator, relFirstArg, relSecondArg, reverse);
            case RelArg.tRX_STRING:
                // A regex literal means the variable is used as a string variable; the pattern
                // text is passed on unchanged.
                StringVariable variable = (StringVariable) variables.get(relFirstArg.getValString());
                return new MiniTestRegexVar(variable, relSecondArg.getValString(), this.variables, this.tString);
            case RelArg.tINT_VALUE: {
                // The variable is cast to IntVariable, and the literal is parsed with
                // Integer.parseInt, which throws NumberFormatException for non-int text.
                IntVariable var = (IntVariable) variables.get(relFirstArg.getValString());
                int value = Integer.parseInt(relSecondArg.getValString());
                switch (operator) {
                    case MiniTest.tEQUAL:
                    case MiniTest.tLESS_OR_EQUAL:
                    case MiniTest.tGREATER_OR_EQUAL:
                    case MiniTest.tLESS_THAN:
                    case MiniTest.tGREATER_THAN:
                        return new IntegerMiniTestLiteralVariable(var, value, operator, reverse != ARGS_REVERSED);
                }
                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[arg1.getType()], MiniTest.getTestTypeName(operator),
                        RelArg.typeText[arg2.getType()], CAS.TYPE_NAME_INTEGER);
            }
            case RelArg.tQ_STRING: {
                // A quoted literal means a string variable; match and equal compare it with the
                // literal text as given, quotes included.
                StringVariable var = (StringVariable) variables.get(relFirstArg.getValString());
                switch (operator) {
                    case MiniTest.tMATCH:
                    case MiniTest.tEQUAL:
                        return new StringMiniTestLiteralVariable(var, relSecondArg.getValString(), operator);
                }
                // any other operator is handled as a regex test
                return new MiniTestRegexVar(var, relSecondArg.getValString(), this.variables, this.tString);
            }
            case RelArg.tBOOL_TRUE: {
                // Boolean literals are compared as integers, with true as 1 and false as 0, on a
                // variable cast to IntVariable.
                IntVariable var = (IntVariable) variables.get(relFirstArg.getValString());
                return new IntegerMiniTestLiteralVariable(var, 1, MiniTest.tEQUAL);
            }
            case RelArg.tBOOL_FALSE: {
                IntVariable var = (IntVariable) variables.get(relFirstArg.getValString());
                return new IntegerMiniTestLiteralVariable(var, 0, MiniTest.tEQUAL);
            }
            case RelArg.tPSEUDO_FEATURE: {
                String property = relSecondArg.getValString();
                // The variable is fetched as a String variable, because both _lemma and _string
                // compare text.
                StringVariable stringVar = (StringVariable) this.variables.get(relFirstArg.getValString(), this.tString);
                // The lemma checks are the same as for _lemma in the pseudo-feature builder: a
                // lemma type, plus lemmaEntries or lemma on the container.
                if (property.equals("_lemma")) {
                    if (tLemma == null) {
                        throw new SymbolCompileException("needs_lemma_type");
                    } else {
                        // check for either featurename "lemmaEntries" or "lemma"
                        Feature fLemmaEntries = containerType
                                .getFeatureByBaseName("lemmaEntries");
                        Feature fLemmaKey = containerType.getFeatureByBaseName("lemma");
                        if (fLemmaEntries == null && fLemmaKey == null) {
                            throw new SymbolCompileException("needs_lemmaEntries_or_lemma", containerType.getName(), property);
                        }
                        switch (operator) {
                            case MiniTest.tMATCH:
                            case MiniTest.tEQUAL:
                                return new StringMiniTestLemmaVar(this.typeSystem, fLemmaEntries, fLemmaKey, fKeyString, stringVar, operator);
                            default:
                                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[relFirstArg.getType()],
                                        MiniTest.getTestTypeName(operator), RelArg.typeText[relSecondArg.getType()], this.tString.getName());
                        }
                    }
                } else if (property.equals("_string")) {
                    switch (operator) {
                        case MiniTest.tMATCH:
                        case MiniTest.tEQUAL:
                            return new StringMiniTestCoveredTextVar(stringVar, operator);
                        default:
                            throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[relFirstArg.getType()],
                                    MiniTest.getTestTypeName(operator), RelArg.typeText[relSecondArg.getType()], this.tString.getName());
                    }
                } else
                    throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[relFirstArg.getType()],
                            MiniTest.getTestTypeName(operator), RelArg.typeText[relSecondArg.getType()], "");
            }
            // Remaining argument kinds, such as orthographic values, have no variable test.
            default:
                throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[arg1.getType()], MiniTest.getTestTypeName(operator),
                        RelArg.typeText[arg2.getType()], "");
        }
    }

    /**
     * @param operator
     * @param rFeature
     * @param rFeature2
     * @param reverse
     * @return
     * @throws SymbolCompileException
     */
    private MiniTest createMiniTestCompareTwoVariables(int operator, RelArg rFeature, RelArg rFeature2, int reverse)
            throws SymbolCompileException {
        // The type of each variable is worked out from the other: a null result from the
        // one-argument lookup is handled as untyped, and it is then fetched again with the other
        // variable's range.
        Variable var1;
        // check for the case of one untyped and one typed variable
        Variable var2 = variables.get(rFeature2.getValString());
        // Second variable untyped: the first must be typed, and its range types the second; if
        // both are untyped, the pair is refused.
        if (var2 == null) {
            var1 = variables.get(rFeature.getValString());
            if (var1 != null) {
                var2 = variables.get(rFeature2.getValString(), var1.getRange());
            } else {
                // both untyped
                throw new UntypedVariableException("untyped_variable", rFeature.getValString() + " " + rFeature2.getValString());
            }
        } else {
            // Second variable typed: the first is fetched with that range, and a null result means
            // the two variables cannot share a type.
            var1 = variables.get(rFeature.getValString(), var2.getRange());
            if (var1 == null)
                throw new SymbolCompileException("variable_types_incompatible", rFeature.getValString(), MiniTest.getTestTypeName(operator),
                        RelArg.typeText[rFeature2.getType()], var2.getRange());
        }
        // get range of first argument
        Type range = var1.getRange();
        // Ranges are compared by reference with the cached built-in types; integers allow equality
        // and the ordered comparisons with the reverse flag.
        if (range == this.tInteger) {
            switch (operator) {
                case MiniTest.tEQUAL:
                case MiniTest.tLESS_OR_EQUAL:
                case MiniTest.tGREATER_OR_EQUAL:
                case MiniTest.tLESS_THAN:
                case MiniTest.tGREATER_THAN:
                    return new IntegerMiniTestTwoVariable(var1, var2, operator, reverse != ARGS_NO_REVERSED);
            }
        }
        // String variables allow only match and equal; other operators fall through to the final
        // error.
        if (range == this.tString) {
            switch (operator) {
                case MiniTest.tMATCH:
                case MiniTest.tEQUAL:
                    return new StringMiniTestTwoVariable(var1, var2, operator);
            }
        }
        // Boolean variables allow only equality.
        if (range == this.tBoolean) {
            switch (operator) {
                case MiniTest.tEQUAL:
                    return new BooleanMiniTestTwoVariable(var1, var2);
            }
        }
        // Reached by every unsupported operator and by any range other than the three built-in
        // ones, and reports the range's name.
        throw new SymbolCompileException("undefined_arg_combination", RelArg.typeText[rFeature.getType()], MiniTest.getTestTypeName(operator),
                RelArg.typeText[rFeature2.getType()], range.getName());
    }
}
