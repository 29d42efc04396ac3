package com.ibm.dltj.builder;

import com.ibm.dltj.builder.types.GlossName;
import com.ibm.dltj.gloss.CutPasteGloss;

/**
 * Compile time controlled constants.
 */
public class Constants {
	
	/**
	 * This package.
	 */
	public static final String	PACKAGE				= "com.ibm.dltj.builder"; //$NON-NLS-1$
	
	/**
	 * The proxy gloss package.
	 */
	public static final String	PROXY_PACKAGE		= PACKAGE + ".proxy"; //$NON-NLS-1$
	
	/**
	 * The proxy gloss class suffix.
	 */
	public static final String	PROXY_SUFFIX		= "Proxy"; //$NON-NLS-1$
	
	/**
	 * The package containing user-defined glosses.
	 */
	public static final String	USER_GLOSS_PACKAGE	= "com.ibm.dltj.gloss.user"; //$NON-NLS-1$
	
	/**
	 * The package containing gloss implementations for dltj.
	 */
	public static final String	DLTJ_GLOSS_PACKAGE	= "com.ibm.dltj.gloss"; //$NON-NLS-1$
	
	/**
	 * The internal user gloss jar path (the gloss package name as a path,
	 * dot separators replaced with slashes) for jar entry names
	 */
	public static final String	JAR_PATH			= USER_GLOSS_PACKAGE.replace('.', '/') + '/';
	
	/**
	 * User gloss source path in the dictionary builder jar file for recompile.
	 */
	public static final String	JAR_SRC_PATH		= "src/" + JAR_PATH;
	
	/**
	 * LanguageWare namespace URI.
	 */
	public static final String	NS_LW				= "http://www.ibm.com/xmlns/prod/languageware/5.0"; //$NON-NLS-1$
	
	/**
	 * Internal XML schema namespace constant.
	 */
	public static final String	NS_XSD				= "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$

	/**
	 * File extension for gzip format files.
	 */
	public static final String	EXT_GZ				= ".gz"; //$NON-NLS-1$
	/**
	 * Java source file extension.
	 */
	public static final String	EXT_JAVA			= ".java"; //$NON-NLS-1$
	/**
	 * Java class file extension.
	 */
	public static final String	EXT_CLASS			= ".class"; //$NON-NLS-1$

	/**
	 * XSD extension.
	 */
	public static final String	EXT_XSD				= "xsd"; //$NON-NLS-1$

	/**
	 * Proxy gloss 'field' attribute.
	 */
	public static final String	ATTR_FIELD			= "field"; //$NON-NLS-1$
	
	/**
	 * Proxy gloss 'flag' attribute.
	 */
	public static final String	ATTR_FLAG			= "flag"; //$NON-NLS-1$
	
	/**
	 * Proxy gloss field 'default' attribute.
	 */
	public static final String	ATTR_DEFAULT		= "default"; //$NON-NLS-1$
	
	public static final String	ATTR_GLOSS			= "gloss"; //$NON-NLS-1$
	
	public static final String	ATTR_COPYRIGHT		= "copyright"; //$NON-NLS-1$
	
	public static final String	ATTR_VERSION		= "version"; //$NON-NLS-1$
	
	public static final String	ATTR_LANGUAGE		= "language"; //$NON-NLS-1$
	
	public static final String	ATTR_BUILDTYPE		= "buildtype"; //$NON-NLS-1$
	
	public static final String	ATTR_OMIT			= "omit"; //$NON-NLS-1$
	
	public static final String	ATTR_CASE			= "case"; //$NON-NLS-1$
	
	public static final String	ATTR_NAME			= "name"; //$NON-NLS-1$
	
	public static final String	ATTR_DESCRIPTION	= "description"; //$NON-NLS-1$
	
	public static final String	ATTR_VENDOR			= "vendor"; //$NON-NLS-1$
	
	public static final String	ATTR_SUPERTYPE		= "supertype"; //$NON-NLS-1$
	
	public static final String	ATTR_FEATURE_NAME	= "feature_name"; //$NON-NLS-1$
	
	public static final String	ATTR_FEATURE_DESCRIPTION = "feature_description"; //$NON-NLS-1$
	
	public static final String	ATTR_MSG			= "msg"; //$NON-NLS-1$
	public static final String	ATTR_CONTINUE		= "continue"; //$NON-NLS-1$
	public static final String	ATTR_RELCOMPAT		= "release"; //$NON-NLS-1$
	
	public static final String	PREFIX_SET			= "set"; //$NON-NLS-1$
	
	public static final String	PREFIX_GET			= "get"; //$NON-NLS-1$
	
	public static final String	GLOSS_SUFFIX		= "Gloss";	//$NON-NLS-1$
	
	public static final String	EMPTY				= ""; //$NON-NLS-1$
	
	public static final String	TRUE				= "true"; //$NON-NLS-1$
	
	public static final String	URI_SCHEME_FILE		= "file";
	
	public static final String	EL_UIMA_TYPESYSTEM	= "uima_typesystem";
	public static final String	EL_UIMA_TYPE		= "uima_type";
	public static final String	EL_UIMA_FEATURE		= "uima_feature";

	public static final String	UTF8= "utf-8";
	/**
	 * Expands to <?xml version="1.0" encoding="utf-8"?>. Text written after it should use the
	 * charset named by UTF8.
	 */
	public static final String	XML_HEADER= "<?xml version=\"1.0\" encoding=\"" + UTF8 + "\"?>";
	
	public static final GlossName GLOSS_CUTPASTE;
	static {
		// GlossName may reject the name with BuildStopException. The field is then left null
		// rather than failing class initialization, so users of GLOSS_CUTPASTE must allow for
		// null.
		GlossName cutPaste = null;
		try {
			cutPaste = new GlossName(CutPasteGloss.class.getName());
		} catch (BuildStopException e) {
			// GLOSS_CUTPASTE remains null
		}
		GLOSS_CUTPASTE = cutPaste;
	}

	/**
	 * no instance allowed since all members are static
	 */
	private Constants () {
		
	}
	
}
