/*
 * Looks up message templates in a resource bundle and fills in their placeholders. The bundle is
 * loaded once, when the class initializes. Callers pass a key string. getMessage returns the
 * bundle text, or the key wrapped in exclamation marks when the bundle has no such key.
 * getFormattedMessage passes that result to MessageFormat along with its arguments. The class
 * cannot be instantiated, and its only shared state is the static bundle.
 */
package com.ibm.langware.annotator;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to message strings.
 */
@Copyright(value = "\n\n(C) Copyright Acme Systems 2006, 2012.\n\n")
public class Messages {
    /**
     * The constants hold no text themselves, so a constant's name() only yields a message if the
     * same key exists in the bundle. All but the last end in a double-underscore suffix matching a
     * java.util.logging Level name, such as SEVERE or FINEST. Most also begin with a class-like
     * prefix followed by a double underscore.
     */
    public static enum MessageKeys {
        FROST_EXCEPTION_ENCOUNTERED__SEVERE,
        LANGWARE_LANGID_EXCEPTION_ENCOUNTERED__SEVERE,
        LANGUAGE_NAME_WITHTOUT_TERRITORY_EXPECTED__SEVERE,
        INVALID_FS_ADRESS__SEVERE,
        LEX_SESSION_NOT_INITIALIZED__SEVERE,
        // LangIDAnalyzer messages
        LangIDAnalyzer__Error_Finding_Frost_LangID_dicts__SEVERE, LangIDAnalyzer__Cannot_Open_LangID_dict__SEVERE,
        LangIDAnalyzer__Empty_Document_Encountered__FINER, LangIDAnalyzer__Chars_To_Examine__FINER,
        LangIDAnalyzer__Setting_Accept_Languages__FINER, LangIDAnalyzer__Setting_Language_To__FINER,
        LangIDAnalyzer__Unknown_Language_Encountered__FINER, LangIDAnalyzer__Setting_Fallback_Language__FINER,
        // LexicalAnalyzer messages
        LexicalAnalyzer__Preloading_language_resources__CONFIG, LexicalAnalyzer__Error_during_Frost_initialization__SEVERE,
        LexicalAnalyzer__NoLanguage_UsingDefault__FINE,
        LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG_TOKENIZE_ONLY__WARNING, LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG_RETURN__WARNING,
        LexicalAnalyzer__NO_DICTS_AVAIL_FOR_LANG__SEVERE, LexicalAnalyzer__Using_frost_data_path__CONFIG,
        LexicalAnalyzer__Using_frost_break_iterator_file__CONFIG, LexicalAnalyzer__Using_decomposition_rules_file__CONFIG,
        LexicalAnalyzer__No_CapMatrix__CONFIG, LexicalAnalyzer__Looking_for_Frost_dictionaries_of_type_X__CONFIG,
        LexicalAnalyzer__No_Frost_dictionaries_of_type_X_found__CONFIG,
        // ConfigurationMgr messages
        ConfigurationMgr__empty_directory__WARNING,
        // LanguageDictionaries messages
        LanguageDictionaries__Using_Explicit_Dictionaries__CONFIG, LanguageDictionaries__Finding_Frost_X_dictionaries__CONFIG,
        LanguageDictionaries__Invalid_dictionary__SEVERE, LanguageDictionaries__Loading_Frost_X_dictionaries__CONFIG,
        LanguageDictionaries__could_not_activate_required_dictionaries__SEVERE, LanguageDictionaries__Using_Frost_X_dictionary__CONFIG,
        LanguageDictionaries__lexical__CONFIG, LanguageDictionaries__variant__CONFIG, LanguageDictionaries__rule__CONFIG,
        LanguageDictionaries__synonym__CONFIG, LanguageDictionaries__oov__CONFIG, LanguageDictionaries__mwu__CONFIG,
        // ResultHandler messages
        ResultHandler__Exception_Retrieving_Lemma__FINEST, ResultHandler__Focre_Sentence_Break__FINEST,
        ResultHandler__Exception_In_CreateBreakpoint__FINEST,
        ResultHandler__Error_create_decomp_analysis_route_for_compound_ignoring_error__FINEST,
        ResultHandler__Lexical_Analyzer_Callback_Reset__FINEST, ResultHandler__Lexical_Analyzer_Callback_Close__FINEST,
        ResultHandler__Exception_In_CreateStd__FINEST, ResultHandler__multiple_token_annos__WARNING,
        // AnnotationsCreator messages
        AnnotationsCreator__Creating_synonym_for_token__FINEST,
        AnnotationsCreator__Error_retrieving_synonym_x_of_y_for_token_ignoring_error__FINEST,
        AnnotationsCreator__Error_creating_synonym_x_of_y_for_token_ignoring_error__FINEST,
        AnnotationsCreator__Error_looking_up_synonyms_for_token_ignoring_error__FINEST,
        AnnotationsCreator__Error_looking_up_variants_for_token_ignoring_error__FINEST,
        AnnotationsCreator__Error_look_up_rulebasedVariants_for_token_ignoring_error__FINEST, AnnotationsCreator__annotate__FINEST,
        AnnotationsCreator__annotateException__FINEST, AnnotationsCreator__Cannot_Set_Features_For_Token__FINEST,
        AnnotationsCreator__Error_looking_up_lemmas_for_token_ignoring_error__FINEST, AnnotationsCreator__Cannot_Init_GC_Comparator__CONFIG,
        AnnotationsCreator__GC_Sorting_Failed__FINEST,
        // AnnotateContext messages
        AnnotateContext__createfs__FINEST, AnnotateContext__addfs__FINEST, AnnotateContext__nofsmatch__SEVERE,
        AnnotateContext__addchildfs__FINEST, AnnotateContext__nolemma__SEVERE,
        // FS Stack messages
        FSStack__stackempty__SEVERE,
        // TypeManager messages
        TypeManager__notypecode__SEVERE, TypeManager__nofeaturecode__SEVERE,

        AnnotationsCreatorOF__Error_looking_up_dicts_for_token__WARNING,

        // LexicalAnalyzerOF messages
        LexicalAnalyzerOF__No_Query_dictionaries_found__CONFIG, LexicalAnalyzerOF__Error_Retrieve_X_for_Query__WARNING,
        // ResultHandlerOF messages
        ResultHandlerOF__Error_Retrieve_X_for_Token__FINEST,
        // LanguageDictionariesOF messages
        LanguageDictionariesOF__stopword__CONFIG, LanguageDictionariesOF__boost__CONFIG, LanguageDictionariesOF__querysyn__CONFIG,
        LanguageDictionariesOF__spellMatch__CONFIG,

        SpellSuggestionsCreator__Cannot_retrieve_dictionaries
    };

    /**
     * Base name for ResourceBundle.getBundle, which looks for a class or a messages.properties
     * file (plus locale variants) in this package.
     */
    public static final String BUNDLE_NAME = "com.ibm.langware.annotator.messages";

    /**
     * Private so the class is used only through its static methods.
     */
    private Messages() {
    }

    /**
     * Resolved during class initialization using the default locale. If no bundle matches,
     * getBundle throws MissingResourceException, and the first use of Messages fails with an
     * initialization error.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Returns localized message identified by the <code>key</code>.
     */
    public static String getMessage(String key) {
        // A null key makes getString throw NullPointerException, which is not caught here.
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            // An unknown key does not throw; for example, key "X" yields "!X!", so a missing entry
            // stays visible in the output.
            return '!' + key + '!';
        }
    }

    /**
     * Returns formatted result of the <code>getMessage()</code> call.
     * 
     */
    public static String getFormattedMessage(String key, Object... params) {
        // For a missing key the template is the "!key!" marker, which normally contains no
        // placeholders, so the params are ignored.
        String templ = getMessage(key);
        // MessageFormat treats {0}, {1} and so on as argument slots and single quotes as escapes.
        // For example, the template "Cannot open {0}" with the argument "a.dic" gives "Cannot open
        // a.dic". A literal apostrophe in the bundle text must be written twice, and a malformed
        // pattern makes format throw IllegalArgumentException.
        return MessageFormat.format(templ, params);
    }
}
