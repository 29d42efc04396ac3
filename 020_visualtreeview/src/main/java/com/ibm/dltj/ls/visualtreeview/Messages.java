/*
 * NLS fills each public static String field at class load with the value of the same-named key in
 * the messages bundle, so every field name must match a key in the properties file.
 */
package com.ibm.dltj.ls.visualtreeview;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of the view, the dialogs and the actions (messages.properties beside this class).
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.dltj.ls.visualtreeview.messages"; //$NON-NLS-1$

    public static String error_internal;
    public static String error_nosemdict;
    public static String job_dictbuild;
    public static String job_loadbuild;
    public static String label_id;
    public static String label_links;
    public static String label_names;
    public static String label_node;
    public static String label_properties;
    public static String label_property;
    public static String label_related;
    public static String label_relation;
    public static String label_relevance;
    public static String label_semtree;
    public static String label_semtree2;
    public static String label_type;
    public static String label_type2;
    public static String label_types;
    public static String label_value;
    public static String msg_dictcomplete;
    public static String msg_dicterror;
    public static String text_openconfig;
    public static String text_opensemantic;
    public static String title_dictbuilder;
    public static String title_error;
    public static String title_opendict;

    static {
        // Runs once when the class is first used; a field whose key is missing gets a placeholder
        // text in place of a real message.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used; the class is never instantiated.
     */
    private Messages() {
    }
}
