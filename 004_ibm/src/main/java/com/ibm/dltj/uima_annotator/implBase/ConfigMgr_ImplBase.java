package com.ibm.dltj.uima_annotator.implBase;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.uima_annotator.ConfigurationManager;
import com.ibm.langware.annotator.Copyright;
import com.ibm.langware.annotator.Messages;
import com.ibm.langware.annotator.jFrostResourceInitException;

import java.io.File;

import org.apache.uima.UimaContext;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Basic base class implementation for the ConfigurationManager interface.
 * <P>Subclasses may extend the {@link #readConfigValues()} method for standard and  
 * application-specific configuration management.  In addition, <I>it is generally 
 * preferable to use this ConfigManager to provide access to configuration values
 * in preference to accessing them directly from the UimaContext.</I>
 * <P>Note that the internal methods for accessing the UimaContext values
 * use the value of the default parm when the configuration value isn't there or
 * has the wrong type, and so never fail on retrieving a value.
 *
 */
@Copyright("\n\n(C) Copyright IBM Corp. 2006, 2012.\n\n")
public abstract class ConfigMgr_ImplBase implements ConfigurationManager
{
	protected final UimaContext mUimaContext;

	protected String[] mSofaNames = null;
	protected String mFrostDataSubdir = "";
	protected String mFrostDataSpec;
	protected String[] mFrostDataSpecEntries;

	private CapMatrix cm;

  //
  // ============================================================
  //

  public ConfigMgr_ImplBase(UimaContext uimaContext) {
      mUimaContext = uimaContext;
  }
  
  //
  // ============================================================
  //

	/**
	 * This is the default implementation for the LanguageWare root configuration, which
	 * is common to all LanguageWare-based annotators.  It can be extended by subclasses
	 * if required.
	 */
	public void readConfigValues() throws ResourceInitializationException
	{
		// Get names of sofas to be analyzed
		mSofaNames = (String[])mUimaContext.getConfigParameterValue("SofaNames");
		
		// Establish the jFrost LDR spec and derive the user-specified subpart
		mFrostDataSubdir = secureGetConfigParameterValue(mUimaContext, "LWDataSubdir", mFrostDataSubdir);
		// The data path is split on the platform path separator. If a subdirectory is configured,
		// it is appended only to entries that are existing directories. For example, with
		// subdirectory "x" on a Unix system, "/a:/b.jar" becomes "/a/x:/b.jar"; an absolute
		// subdirectory (a PEAR's $main_root/resources/) takes the entry's place. The separator
		// added after the last entry is then cut off.
		String dataPath = mUimaContext.getDataPath();
		mFrostDataSpecEntries = dataPath.split(java.io.File.pathSeparator);
		
		if (mFrostDataSubdir != null && mFrostDataSubdir.length() > 0) {
			// User supplied a subdir option - use it to derive permutations of the datapath
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mFrostDataSpecEntries.length; i++) {
				File dirCheck = new File(mFrostDataSpecEntries[i]);
				if (dirCheck.isDirectory()) {
					// Directory, so append subdir suffix
					mFrostDataSpecEntries[i] = new File(mFrostDataSubdir).isAbsolute() ? mFrostDataSubdir : mFrostDataSpecEntries[i] + java.io.File.separatorChar + mFrostDataSubdir;
				}
				sb.append(mFrostDataSpecEntries[i]);
				sb.append(java.io.File.pathSeparatorChar);
			}
			// Append (without final separator)
			mFrostDataSpec = sb.substring(0, sb.length() - 1);
		}
		else {
			// No subdir, so pass straight through
			mFrostDataSpec = dataPath;
		}

		// We not only must have a jFrost data spec, we also must have a CapMatrix, so get one now
		try {
		  // The CapMatrix is created on the first read only. Later reads through reset just point
		  // it at the new data spec.
		  if (cm == null) {
	    	  cm = new CapMatrix(mFrostDataSpec);
	      }
		  else {
	    	  cm.setDataSpec(mFrostDataSpec);
	      }
		}
		catch (DLTException e) {
			// Data errors are rethrown as an initialization failure that carries the original
			// exception.
			throw new jFrostResourceInitException("com.ibm.langware.annotator.messages",
					                                  Messages.MessageKeys.FROST_EXCEPTION_ENCOUNTERED__SEVERE.name(),
					                                  new Object[0],
					                                  e);
			
		}
		return;
	}

	//
	// ============================================================
	//
	
  public final String getjFrostDataSpec() {
	  return mFrostDataSpec;
  }
  
  //
  // ============================================================
  //	

	public final CapMatrix getjFrostCapabilityMatrix() {
	  return cm;
  }

  //
  // ============================================================
  //
  
  protected static int secureGetConfigParameterValue(
  		UimaContext uimaContext, String key, int defaultValue)  
  {
  	// A missing value, or a value of a different class, returns the default. For example, a Float
  	// returns the default rather than being converted.
  	Integer retVal = null;
  
  	try  {
  		retVal = (Integer)uimaContext.getConfigParameterValue(key);
  		if (retVal == null) {
  			return defaultValue;
  		}
  	}
  	catch (ClassCastException e) {
  		return defaultValue;
  	}
  	
  	return retVal;
  }

	//
	// ============================================================
	//	
  
  protected static boolean secureGetConfigParameterValue(
  		UimaContext uimaContext, String key, boolean defaultValue)  
  {
  	Boolean retVal = null;
  
  	try  {
  		// The same rule applies to booleans: null or another type gives the default.
  		retVal = (Boolean)uimaContext.getConfigParameterValue(key);
  		if (retVal == null) {
  			return defaultValue;
  		}
  	}
  	catch (ClassCastException e) {
  		return defaultValue;
  	}
  	
  	return retVal;
  }
	
  //
  // ============================================================
  //
  
  protected static String secureGetConfigParameterValue(
  		UimaContext uimaContext, String key, String defaultValue)  
  {
  	String retVal = null;
  
  	try  {
  		// The same rule applies to strings: null or another type gives the default.
  		retVal = (String)uimaContext.getConfigParameterValue(key);
  		if (retVal == null) {
  			return defaultValue;
  		}
  	}
  	catch (ClassCastException e) {
  		return defaultValue;
  	}
  	
  	return retVal;
  }
}
