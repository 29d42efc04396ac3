package com.ibm.dltj;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class contains the dictionary information found in the header of the DLT
 * dictionary file format: version, content type, modification date, capability information (minimizable, 
 * deterministic, etc.), number of states, glosses, pools, the languages with their types and
 * the copyright statement. The data is accessed via the appropriate getter methods, most of which
 * are synchronized.
 */
public class DictionaryInfo implements Cloneable {
    
    String copyrightStatement ="";

    private long numberOfStates;

    /**
     * The header length of the file, i.e. the start of the data structure in bytes.
     */
    private long headerLength;

    /**
     * The version of the dictionary resource, packed into an integer value.
     * 
     * @see DLT#buildVersionString(int) 
     * @see #getVersionStr()
     */
    long version;
    
    /**
     * The date when this dictionary has been last modified in Unix format, i.e. this is
     * the number of seconds since January, 1, 1970.
     */
    private int last_modified;
    
    /**
     * The content type identifier of the dictionary resource.
     */
    private long contentType;

    /**
     * The number of languages which have been specified with types.
     */
    private long numberOfLanguages;
    /**
     * The number of glosses within the complete automaton implementation 
     * (as this can be derived by the pools) 
     */
    private long numberOfGlosses;
    /**
     * The number of pools of the dictionary.
     */
    private long numberOfPools;

    /**
     * This state determines whether we are working with big endian (network byte order) data or not.
     * Currently only BE is supported. This parameter is here for the sake of completeness, mainly to
     * be highlighted as a constraint to other applications.
     */
    private boolean isBigEndian = true;
    
    /**
     * Specifies whether this type of dictionary can be edited by a user or not.
     */
    private boolean isEditable = true;
    /**
     * Specifies whether this type of dictionary can be minimized and thus is stored
     * as a DAWG, rather than a Trie.
     */
    boolean isMinimizable = true;
    boolean isMinimized = false;
    
    /**
     * This information defines whether this (non-minimized) automaton is deterministic, ie. one transition per character
     */
    private boolean isDeterministic = true;

    /**
     * This information defines whether this dictionary is reversed, i.e. words are constructed
     * from right to left.
     */
    boolean isReversed = false;
    
    /**
     * Specifies whether this dictionary has been built in proper case (cf. the 'proper case' flag in the dictionary header extension)
     */
    private static final boolean PROPER_CASE_DEFAULT = false;
    private boolean isProperCase = PROPER_CASE_DEFAULT;

    
    /**
     * The map to store all the languages combined with the types defined. The key is the
     * language string, and the value a List with all the types supported.
     */
    private TreeMap langToTypesMap = new TreeMap();
    
    /** Signature tagging the dictionary header and the language section. **/
    private static final int DLT_DICTIONARY_SIGNATURE = 1229081924;

    /** Magic cookie for dictionary header extension... **/
    private static final int DLT_DICTIONARY_HDR_EXT = 1229081957;
    
    /** Extension identifier for the case flag of the dictionary. **/
    private static final byte HDR_EXT_CASE = 0x01;

    /** Extension identifier for how the dictionary affects tokenization (an int). **/
    private static final byte HDR_EXT_TOKENIZATION = 0x02;

    /**
     * How the dictionary takes part in tokenization; -1 marks a dictionary that does not affect
     * it (NTA). Kept in the header extension when not 0.
     */
    private int affectsTokenization = 0;

    /** Extension identifier for the flags below (an int: bit 0 lower case given, bit 1 lower case, bit 2 not viewable). */
    private static final byte HDR_EXT_FLAGS = 0x03;

    /** Extension identifier for the release the dictionary is built to be read by (an int). */
    private static final byte HDR_EXT_RELEASE = 0x04;

    /** Extension identifier for the description (UTF). */
    private static final byte HDR_EXT_DESCRIPTION = 0x05;

    /** Extension identifier for one build history step (UTF name, int count, UTF key and value each). */
    private static final byte HDR_EXT_HISTORY = 0x06;

    /** The releases a dictionary can be built to be read by (5.3, 6.0, 6.1, 7.0, 7.1.1.3). */
    private static final int[] RELEASES = { 5300, 6000, 6100, 7000, 7113 };

    /** Whether the words are kept in lower case; null when not given (then: not proper case). */
    private Boolean isLowerCase = null;

    /** Whether the words of the dictionary may be listed. */
    private boolean isViewable = true;

    /** The release the dictionary is built to be read by; 0 when not given. */
    private int releaseCompatibility = 0;

    private String description = "";

    /** The build steps, each a name and its key/value pairs, in the order they were added. */
    private final List<Map.Entry<String, List<Map.Entry<String, String>>>> buildHistory =
        new ArrayList<Map.Entry<String, List<Map.Entry<String, String>>>>();


    /**
     * 
     * @return
     *     The default copyright notice
     * 
     * @see #getCopyrightStatement()
     * @see #setCopyrightStatement(String)
     */
    static String getCopyright() {
       return	   "\n\n(C) Copyright Example Lexicon Ltd. 2003, 2006.\n\n"; 
        }

    /**
     * Creates an instance of the dictionary information, the default constructor for a real dictionary.
     * 
     * @see DictionaryInfo#DictionaryInfo(long, boolean, boolean, boolean, boolean, boolean, String)
     */
    public DictionaryInfo() {
        this.version = 84148224L;
        this.isMinimizable = true;
        this.isEditable = true;
        this.isMinimizable = true;
        this.isMinimized = false;
        this.isDeterministic = true;
        this.isReversed = false;
    }

    /**
     * 
     * Creates an instance of the dictionary information, the most complete constructor which can be used
     * for statically defining a dictionary.
     * 
     * This constructor does not accept any language/type definitions.
     * 
     * 
     * @param version  
     *                   The version of this resource
     * @param isEditable 
     *                   whether this dictionary supports editing
     * @param isMinimizable 
     *                   whether this dictionary can be minimized or not
     * @param isMinimized 
     *                   whether this dictionary actually already is minimized or not
     * @param isDeterministic
     *                   whether this automaton is deterministic
     * @param isReversed
     *                   whether this automaton is built reversed
     * @param copyrightStatement 
     *                   Any copyright statement available.
     */
    public DictionaryInfo(
            long version, boolean isEditable, boolean isMinimizable, boolean isMinimized, boolean isDeterministic, boolean isReversed,
            String copyrightStatement
    ) {
        this.copyrightStatement = copyrightStatement;

        this.version = version;
        this.isEditable = isEditable;
        this.isMinimizable = isMinimizable;
        this.isMinimized = isMinimized;
        this.isDeterministic = isDeterministic;
        this.isReversed = isReversed;
    }

    public DictionaryInfo(
        long version,
        boolean isEditable,
        boolean isMinimizable,
        boolean isMinimized,
        boolean isDeterministic,
        boolean isReversed,
        String copyrightStatement,
		boolean isProperCase
	) {
		this.copyrightStatement = copyrightStatement;

		this.version = version;
		this.isEditable = isEditable;
		this.isMinimizable = isMinimizable;
		this.isMinimized = isMinimized;
		this.isDeterministic = isDeterministic;
		this.isReversed = isReversed;
            
		this.isProperCase = isProperCase;
	}

    /**
     * The fullest constructor: as the one above, with whether the words are kept in lower case,
     * whether they may be listed, and the release the dictionary is built to be read by.
     *
     * @throws IllegalArgumentException if the release is not one of 5300, 6000, 6100, 7000, 7113
     */
    public DictionaryInfo(
        long version,
        boolean isEditable,
        boolean isMinimizable,
        boolean isMinimized,
        boolean isDeterministic,
        boolean isReversed,
        String copyrightStatement,
        boolean isProperCase,
        boolean isLowerCase,
        boolean isViewable,
        int releaseCompatibility
    ) {
        this(version, isEditable, isMinimizable, isMinimized, isDeterministic, isReversed, copyrightStatement, isProperCase);
        this.isLowerCase = Boolean.valueOf(isLowerCase);
        this.isViewable = isViewable;
        setReleaseCompatibility(releaseCompatibility);
    }
    
    /* ####################################### methods ################################################ */


    /**
     * Clears the map of languages and the types assigned.
     */
    public synchronized void clear() {
        langToTypesMap.clear();
    }

    /**
     * Returns a snapshot of the declared languages.
     * 
     * @see #getLangToTypesMap()
     * @see #getLocales()
     */
    public synchronized String[] getLanguages() {
        Collection col = langToTypesMap.keySet();
        return (String[]) col.toArray(new String[col.size()]);
    }

    /**
     * Returns the live set of the declared languages. Not immutable.
     * 
     * @see #getLangToTypesMap()
     * @see #getLocales()
     */
    public synchronized Set getLanguagesSet() {
        return langToTypesMap.keySet();
    }


    /**
     * Returns a snapshot of the declared locales.
     * 
     * @see #getLangToTypesMap()
     * @see #getLanguages()
     */
    public synchronized Locale[] getLocales() {
        // A HashSet merges languages that parse to the same Locale, and the order of the result is
        // unspecified.
        Collection langs = new HashSet();
        String[] languages = this.getLanguages();
        for (int i=0; i<languages.length; i++) {
            langs.add(PatternNameFilter.parseLocale(languages[i]));
        }
        return (Locale[]) langs.toArray(new Locale[langs.size()]);
    }

    /**
     * Returns an array of Integers identifying the <b>supported</b> functions 
     * (i.e. spellchecking, hyphenation, etc.)
     * for this language, or an empty array if the language is not declared.
     * 
     * @see #getLangToTypesMap()
     * @see #getLanguages()
     */
    public synchronized Integer[] getFunctions(String langstr) {
        Collection col = (Collection) langToTypesMap.get(langstr);
        if (col !=null) {
            return (Integer[]) col.toArray(new Integer[col.size()]);
        } else {
            return new Integer[]{};
        }
    }

    
    /**
	 * Returns true if the dictionary contains a specified function for
	 * any language.
	 */
	public boolean hasFunction(int functionid) {
		Integer id=new Integer(functionid);
		for (Iterator i=langToTypesMap.values().iterator(); i.hasNext(); ) {
			Collection languageFunctions=(Collection)i.next();
			if (languageFunctions.contains(id)) {
				return true;
			}
		}
		return false;
	}

	/* ############################# copyright section ###########################################*/

    /**
     * Returns the copyright statement stored with this dictionary.
     * 
     * @see #getCopyright()
     * @see #setCopyrightStatement(String)
     */
    public synchronized String getCopyrightStatement() {
        return copyrightStatement;
    }
    
    /**
     * Specifies the copyright statement for this dictionary.
     * 
     * @see #getCopyright()
     * @see #getCopyrightStatement()
     */
    public void setCopyrightStatement(String newCopyrightStatement) {
        this.copyrightStatement = newCopyrightStatement;
    }
    
	/* #################################### getters ##################################################### */    

    /**
     * Returns the header length in bytes.
     */
    public synchronized long getHeaderLength() {
        return headerLength;
    }
    
    
    /**
     * Returns whether this type of dictionary data is stored in big endian (network byte order)
     * format.
     * 
     * Only BE==true is supported; this flag is never changed.
     */
    public synchronized boolean isBigEndian() {
        return isBigEndian;
    }

    
    /**
     * This information defines whether this (non-minimized) automaton is deterministic, i.e. exist one transition per character
     * 
     * @see #isEditable()
     * @see #isMinimizable()
     * @see #isMinimized()
     */
    public synchronized boolean isDeterministic() {
        return isDeterministic;
    }
    
    /**
     * Returns whether this type of dictionary allows editing or not.
     * 
     * @see #isBigEndian()
     * @see #isDeterministic()
     * @see #isMinimizable()
     * @see #isMinimized()
     */
    public synchronized boolean isEditable() {
        return isEditable;
    }

	/**
	 * Returns whether this type of dictionary can be minimized or not.
	 * 
	 * @see #isBigEndian()
	 * @see #isDeterministic()
	 * @see #isEditable()
	 * @see #isMinimized()
	 */
	public synchronized boolean isMinimizable() {
		return isMinimizable;
	}

	/**
	 * Returns whether this type of dictionary is stored minimized or not.
	 * 
	 * @see #isBigEndian()
	 * @see #isDeterministic()
	 * @see #isEditable()
	 * @see #isMinimizable()
	 */
	public synchronized boolean isMinimized() {
		return isMinimized;
	}

    /**
     * This information defines whether this dictionary is reversed, i.e. words are constructed
     * from right to left.
     * 
     * @see #isDeterministic()
     * @see #isMinimized()
     * @see #isMinimizable()
     * @see #isEditable()
     * @see #isBigEndian()
     */
    public synchronized boolean isReversed() {
        return isReversed;
    }

	/**
	 * Returns the structure declaring the languages and the table of 
	 * supported functions for each language.
     * 
     * @see #getLanguages()
     * @see #getLocales()
     * @see #getFunctions(String)
     * 
     * @return
     *     the map of languages to their lists of types
	 */
	public synchronized TreeMap getLangToTypesMap() {
		return langToTypesMap;
	}

	/**
	 * Returns the time when the dictionary has been created or
     * last modified.
     * 
     * @return
     *     the information when this dictionary has been modified the last time, in the number of
     *     seconds since January, 1, 1970
	 */
	public synchronized int getLast_modified() {
		return last_modified;
	}

	public synchronized long getNumberOfLanguages() {
		return numberOfLanguages;
	}

	public synchronized long getNumberOfLinks() {
		return numberOfGlosses;
	}


    /**
     * Returns the number of glosses within the complete automaton implementation 
     * (as this can be derived by the pools)
     * 
     * @see #getNumberOfStates()
     * @see #getNumberOfLanguages()
     */
    public synchronized long getNumberOfGlosses() {
        return numberOfGlosses;
    }

	public synchronized long getNumberOfPools() {
		return numberOfPools;
	}
    
    /**
     * Returns the number of states within the automaton implementation.
     * 
     * @see #getNumberOfGlosses()
     */
    public synchronized long getNumberOfStates() {
		return numberOfStates;
	}
    
    /**
     * Returns the version of this resource as a long value. 
     * 
     * @see #getVersionStr()
     */
    public synchronized long getVersion() {
		return version;
	}
    
    /**
     * Returns the version of this resource as a string value for quick information and introspection. 
     * 
     * @see #getVersion()
     */
    public synchronized String getVersionStr() {
		// Only the low 32 bits of version are used.
		return DLT.buildVersionString((int) version);
	}

    public boolean isProperCase() {
        return isProperCase;
    }

    /**
     * Whether the words of the dictionary are kept in lower case: as given when built, else when
     * it is not built in proper case.
     */
    public boolean isLowerCase() {
        return (isLowerCase != null) ? isLowerCase.booleanValue() : !isProperCase;
    }

    public boolean isViewable() {
        return isViewable;
    }

    /** Marks the words of the dictionary as not to be listed. */
    public void setNotViewable() {
        isViewable = false;
    }

    /** Marks the dictionary as not editable by a user. */
    public synchronized void setNotEditable() {
        isEditable = false;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = (description == null) ? "" : description;
    }

    /** Adds the statement to the copyright statement unless it is already part of it. */
    public void mergeCopyright(String statement) {
        if (copyrightStatement == null || copyrightStatement.length() == 0) {
            copyrightStatement = statement;
        } else if (copyrightStatement.indexOf(statement) < 0) {
            copyrightStatement = copyrightStatement + "\n" + statement;
        }
    }

    public int getReleaseCompatibility() {
        return releaseCompatibility;
    }

    /**
     * Sets the release the dictionary is built to be read by.
     *
     * @throws IllegalArgumentException if it is not one of 5300, 6000, 6100, 7000, 7113
     */
    public void setReleaseCompatibility(int releaseCompatibility) {
        for (int r : RELEASES) {
            if (r == releaseCompatibility) {
                this.releaseCompatibility = releaseCompatibility;
                return;
            }
        }
        throw new IllegalArgumentException(Messages.format("error.dict.release", Integer.valueOf(releaseCompatibility)));
    }

    /** Records a build step (a tool name) with its settings (null: none); the header keeps every step. */
    public synchronized void addBuildHistoryStep(String step, Collection<Map.Entry<String, String>> values) {
        List<Map.Entry<String, String>> copy = new ArrayList<Map.Entry<String, String>>();
        for (Map.Entry<String, String> e : (values == null) ? copy : values) {
            copy.add(new AbstractMap.SimpleImmutableEntry<String, String>(e.getKey(), e.getValue()));
        }
        buildHistory.add(new AbstractMap.SimpleImmutableEntry<String, List<Map.Entry<String, String>>>(step, copy));
    }

    /** The build steps in the order they were added, each its name and its settings. */
    public synchronized List<Map.Entry<String, List<Map.Entry<String, String>>>> getBuildHistory() {
        return buildHistory;
    }

    /** How the dictionary takes part in tokenization; -1 for a dictionary that does not affect it. */
    public int getAffectsTokenization() {
        return affectsTokenization;
    }

    public void setAffectsTokenization(int affectsTokenization) {
        this.affectsTokenization = affectsTokenization;
    }

    /* ########################### internal methods for building up dictionary content ############### */

    /**
	 * Adds a type for a specified language. Multiple usages of this method for the given
     * language will add all types to the language, rather than replacing one.
	 * 
     * The types of a language are kept in ascending order. Duplicates are avoided, such that
     * the same type will appear only once for a specified language.
	 * 
	 * @param langstr The language to add to the dictionary.
	 * @param type The language type enumeration value.
	 * 
	 */ 
	public synchronized void addType(String langstr, int type) {
		List l=(List)langToTypesMap.get(langstr);
		if (l==null) {
            langToTypesMap.put(langstr, l=new ArrayList() );
        }
		
		Integer typeInt=null;
		
		// linear search for the first element not smaller than the new type
		ListIterator li=l.listIterator();
		// Advances until an element not smaller than type is found or the list ends. Afterwards
		// typeInt holds that element, or the last element if all are smaller, or null if the list
		// was empty.
		while (  null != ( (li.hasNext()) ? typeInt = ((Integer)li.next()) : null)
		        &&
		        (typeInt.intValue() < type) ) { // once type is bigger than the current item, add it before
		}
		
		if (typeInt!=null) {
           if (typeInt.intValue()==type) {
                // don't insert if type already existing at this language's location
            } else {
                // If typeInt is smaller, the iterator stands at the end and add appends. Examples
                // with [2,5]: adding 3 gives [2,3,5], adding 7 gives [2,5,7], and adding 5 leaves
                // it unchanged.
                if (typeInt.intValue() > type) {
                    // step back so the new type goes before the bigger element
                    li.previous();
                }
                li.add(new Integer(type));
            }
	} else {
            l.add(new Integer(type));
        }
	}

    /**
     * Appends a type for a language without sorting or duplicate checks, keeping the order
     * in which the types have been read from a header.
     * 
     * @param langstr the language
     * @param type the type to append
     */
    synchronized void appendType(String langstr, int type) {
		List l=(List)langToTypesMap.get(langstr);
		if (l==null) {
			langToTypesMap.put(langstr, l=new ArrayList() );
		}
		
		// readHeader uses this, so types come back in file order whether or not that order is
		// sorted or free of duplicates.
		l.add(new Integer(type));
	}

    /**
     * 
     * @return
     *     The checksum of this header.
     */
    int getCheckSum() {
        int checksum=0;
 
        // Fields are hashed in a fixed order and the result depends on that order, so reordering
        // changes the checksum of every header. isReversed, isProperCase and isBigEndian are not
        // hashed.
        checksum=DLTDICT_HASHFUN(version, checksum);
        checksum=DLTDICT_HASHFUN(last_modified, checksum);
        checksum=DLTDICT_HASHFUN(isEditable, checksum);
        checksum=DLTDICT_HASHFUN(isMinimizable, checksum);
        checksum=DLTDICT_HASHFUN(isMinimized, checksum);
        checksum=DLTDICT_HASHFUN(isDeterministic, checksum);
        checksum=DLTDICT_HASHFUN(numberOfStates, checksum);
        checksum=DLTDICT_HASHFUN(headerLength, checksum);
        checksum=DLTDICT_HASHFUN(numberOfGlosses, checksum);
        checksum=DLTDICT_HASHFUN(numberOfPools, checksum);
        
        checksum=DLTDICT_HASHFUN(contentType, checksum);
        
    	// Languages are hashed in TreeMap key order, and for each one its types are hashed before
    	// the characters of its name.
    	for (Iterator iter = langToTypesMap.entrySet().iterator(); iter.hasNext();) {
    		Map.Entry mapentry = (Map.Entry) iter.next();
    		
    		Collection value=(Collection)mapentry.getValue();
    		String key=(String)mapentry.getKey();
    		
    		for (Iterator siter=value.iterator(); siter.hasNext(); ) {
    			Integer type=(Integer)siter.next();
    			checksum=DLTDICT_HASHFUN(type.intValue(),checksum);
    		}
    		
			for (int i=0, len=key.length(); i<len; i++) {
				checksum=DLTDICT_HASHFUN(key.charAt(i),checksum);
			}
    	}

        if (copyrightStatement != null && copyrightStatement.length()>0) {
            for (int i=0, len=copyrightStatement.length(); i<len; i++) {
                checksum=DLTDICT_HASHFUN(copyrightStatement.charAt(i),checksum);
            }
        } else {
            copyrightStatement = "";
        }
        
        return checksum;
    }
    
 
    /* ######################################## Serialization ############################################### */
  
    /**
     * Writes the Dictionary's data description to a data output stream, e.g. a file.
     * 
     * @param os
     *        the output stream to write the data to
     * @param dict
     *        the dictionary to describe
     * @param nextState
     *        defines the number of states
     * @throws IOException
     * 
     * @return
     *    The actual length of the header length in bytes.
     */
    synchronized long writeHeader(DataOutputStream os, Dictionary dict, int nextState) throws IOException {
        long headerPos = -1;
        
		contentType = 1718837599L;  // "fsa_" as integer

        
		numberOfStates = nextState;
        
		// Seconds since 1970, truncated to int.
		last_modified = (int)(System.currentTimeMillis()/1000);

		numberOfGlosses = dict.getPoolSizeSum();

        // calc and preset the correct size
        int hdrExtensionSize = calcHdrExtensionSize();
        headerLength=43     // fixed-size part: checksum, signature, reserved short,
                            // six ints and five bytes
                    +hdrExtensionSize
                    +calcHeaderSize()
                ;
        long hdrLen = headerLength;
        
        // The pool count is stored in a single byte in the header.
        numberOfPools = (byte)dict.getPoolNum();
        
        // These flags come from the automaton and overwrite the constructor values before they are
        // hashed and written.
        this.isMinimizable = (!dict.fsa.getChainPolicy());
        this.isMinimized = (dict.isContracted());

        // set, i.e. finalize and write the header
        os.writeInt(getCheckSum());
        os.writeInt(DLT_DICTIONARY_SIGNATURE);

        // the version of the header (reserved for binary data)
        os.writeShort(0);
        
        os.writeInt((int)contentType); 
        os.writeInt((int)version);
        os.writeInt(last_modified);
        os.writeInt((int)numberOfStates);
        os.writeInt((int)headerLength);
        os.writeInt((int)numberOfGlosses);
        os.writeByte((byte)(int)numberOfPools);

        os.writeByte(isEditable?1:0);
        os.writeByte(isMinimizable?1:0);
        os.writeByte(isMinimized?1:0);
        // Bit 0 holds the deterministic flag and bit 1 the reversed flag; readHeader decodes the
        // same bits.
        os.writeByte((isDeterministic?0x01:0x00)+(isReversed?0x02:0x00));

        if (hdrExtensionSize>0) {
            writeHdrExtension(os);
        }
        
        // first write magic cookie
        os.writeInt(DLT_DICTIONARY_SIGNATURE); 
        os.writeInt(getLangToTypesMap().size());
        
        // now write the language names and types
        
        String[] langstrs = getLanguages();
        for (int i = 0; i < langstrs.length; i++) {
            String langstr = langstrs[i];
            int strlen = langstr.length();
            // Names are written one byte per char, so only the low 8 bits of each char survive.
            // calcHeaderSize counts one byte per char to match.
            os.writeShort((short)strlen);
            for (int k=0; k<strlen; k++) {
                os.writeByte(langstr.charAt(k));
            }
            
            Integer[] functions = getFunctions(langstr);           
            int fctlen = functions.length;
            
            os.writeShort((short)fctlen);
            for (int j = 0; j < fctlen; j++) {
                // Each type is stored in one byte, and readHeader masks with 0xff, so only values
                // 0 to 255 come back unchanged.
                os.writeByte((byte)functions[j].intValue());
            }
		}
        
        // if defined, write the copyright information as well
        if( copyrightStatement != null && copyrightStatement.length() > 0 ) {
            // Latin-1 gives one byte per char, which keeps the written length equal to
            // getCopyrightSize.
            byte[] copyright=copyrightStatement.getBytes("Latin1");
            os.writeInt(copyright.length);
            os.write(copyright);
        }
        
       return hdrLen;
    }


    /**
     * The layout must stay in step with calcHdrExtensionSize: a 4-byte marker, a 4-byte case entry
     * and a 2-byte terminator make 10 bytes.
     */
    private void writeHdrExtension(DataOutputStream os) throws IOException {
        // extension area marker
        os.writeInt(DLT_DICTIONARY_HDR_EXT);
        
        // supported extension data, each preceded by a short length value 
        if (isProperCase) {
            writeHdrCaseExtension(os);
        }
        if (affectsTokenization != 0) {
            os.writeShort(4);
            os.writeByte(DictionaryInfo.HDR_EXT_TOKENIZATION);
            os.writeInt(affectsTokenization);
        }
        for (byte[] entry : extensionEntries()) {
            os.write(entry);
        }

        // now mark the end of the extension area. 
        os.writeShort(-1);

    }

    private void writeHdrCaseExtension(DataOutputStream os) throws IOException {
        // The length 1 counts only the value byte; readHdrExtension reads the code byte
        // separately.
        os.writeShort(1);
        os.writeByte(DictionaryInfo.HDR_EXT_CASE);
        os.writeByte(isProperCase()?1:0);
    }

    
    /**
     * The extension entries for the values that are not at their defaults (flags, release,
     * description, build history), each as written: a short data length, the code, the data.
     */
    private List<byte[]> extensionEntries() {
        List<byte[]> entries = new ArrayList<byte[]>();
        try {
            int flags = (isLowerCase != null ? 0x01 : 0) | (isLowerCase() ? 0x02 : 0) | (isViewable ? 0 : 0x04);
            if (isLowerCase != null || !isViewable) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                new DataOutputStream(data).writeInt(flags);
                entries.add(extensionEntry(HDR_EXT_FLAGS, data));
            }
            if (releaseCompatibility != 0) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                new DataOutputStream(data).writeInt(releaseCompatibility);
                entries.add(extensionEntry(HDR_EXT_RELEASE, data));
            }
            if (description.length() > 0) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                new DataOutputStream(data).writeUTF(description);
                entries.add(extensionEntry(HDR_EXT_DESCRIPTION, data));
            }
            for (Map.Entry<String, List<Map.Entry<String, String>>> step : buildHistory) {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(data);
                out.writeUTF(step.getKey());
                out.writeInt(step.getValue().size());
                for (Map.Entry<String, String> e : step.getValue()) {
                    out.writeUTF(String.valueOf(e.getKey()));
                    out.writeUTF(String.valueOf(e.getValue()));
                }
                entries.add(extensionEntry(HDR_EXT_HISTORY, data));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e); // a ByteArrayOutputStream does not fail
        }
        return entries;
    }

    private static byte[] extensionEntry(byte code, ByteArrayOutputStream data) throws IOException {
        ByteArrayOutputStream entry = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(entry);
        out.writeShort(data.size());
        out.writeByte(code);
        data.writeTo(out);
        return entry.toByteArray();
    }

    private int calcHeaderSize() {
        int headerSize=0;
		// These 4 bytes are the language-count int; the language-section signature is already part
		// of the fixed 43 in writeHeader.
		headerSize+=4;
        String[] langstrs = getLanguages();

        for (int i=0, len=langstrs.length; i<len; i++) {
            String langstr = langstrs[i];
			headerSize+=2;
            headerSize+=langstr.length();
            headerSize+=2;
            // One byte per type, matching writeHeader. The cast needs every declared language to
            // map to a list, which addType and appendType ensure.
            headerSize+=((List)this.getLangToTypesMap().get(langstr)).size();
        }
        
        headerSize+=this.getCopyrightSize();
        return headerSize;
    }

    private int calcHdrExtensionSize() {
        List<byte[]> entries = extensionEntries();
        if (!isProperCase && affectsTokenization == 0 && entries.isEmpty()) {
            return 0;
        } else {
            int size = 4;               // extension marker
            if (isProperCase) {
                size+=4;                // case extension: length, code, value
            }
            if (affectsTokenization != 0) {
                size+=7;                // tokenization extension: length, code, int value
            }
            for (byte[] entry : entries) {
                size+=entry.length;     // length, code, data
            }
            size+=2;                    // terminator
            return size;
        }
    }

     
    /**
     * Reads the Dictionary's data description from a data input stream, e.g. a file.
     *
     * @param is  
     *        the input stream to read data from
     * @throws IOException
     * 
     * @return 
     *     the checksum read from the stream
     * @exception DLTException
     *     if the stream doesn't contain a proper header
     */
    synchronized int readHeader(DataInputStream is) throws IOException, DLTException {
        int bytesread=0;
        DictionaryInfo dcifactory=this;

        int checkSum = is.readInt(); bytesread+=4;
        int magic_cookie = is.readInt(); bytesread+=4;
        
        if (magic_cookie != DLT_DICTIONARY_SIGNATURE) {            
            throw new DLTException(Messages.getString("wrong.dictformat"));
        }
        
        // reserved header version
        is.readShort(); bytesread+=2;        
        dcifactory.contentType = is.readInt(); bytesread+=4;
        dcifactory.version = is.readInt(); bytesread+=4;
        dcifactory.last_modified = is.readInt(); bytesread+=4;
        dcifactory.numberOfStates = is.readInt(); bytesread+=4;
        dcifactory.headerLength = is.readInt(); bytesread+=4;
        dcifactory.numberOfGlosses = is.readInt(); bytesread+=4;
        dcifactory.numberOfPools = is.readByte(); bytesread++;
    
        dcifactory.isEditable = is.readByte() != 0; bytesread++;
        dcifactory.isMinimizable  = is.readByte() != 0; bytesread++;
        dcifactory.isMinimized  = is.readByte() != 0; bytesread++;
        
        byte flags = is.readByte(); bytesread++;
        dcifactory.isDeterministic = ((flags&0x01) !=0);
        dcifactory.isReversed = ((flags&0x02) !=0);

        // This int is the extension marker only when the writer added an extension area, which it
        // does for proper-case dictionaries and for the other extension values. Otherwise it already is the language-section
        // signature.
        int lagsandtypesmagic_cookie = is.readInt(); bytesread+=4;

        // if there's extensions data, read this, otherwise continue
        if (lagsandtypesmagic_cookie==DLT_DICTIONARY_HDR_EXT) {
            // readHdrExtension counts the bytes after the marker, and the marker was counted on
            // the read above. With the case entry the extension therefore adds 4 + 6 = 10 bytes,
            // matching calcHdrExtensionSize.
            bytesread+=readHdrExtension(is);
            lagsandtypesmagic_cookie = is.readInt(); bytesread+=4;
        }

        if (lagsandtypesmagic_cookie != DLT_DICTIONARY_SIGNATURE) {
            throw new DLTException(Messages.getString("wrong.dictformat"));
        }
        
        int langnum = is.readInt();
        bytesread+=4;
        dcifactory.numberOfLanguages = langnum;

        for (int i = 0; i<langnum; i++) {
            short langlen = is.readShort(); 
            bytesread+=2;
            byte[] langstr = new byte[langlen];
            is.readFully(langstr);
            bytesread+=langlen;
            String lang=new String(langstr);
            short typesnum = is.readShort(); 
            bytesread+=2;
            
            for (int j = 0; j<typesnum; j++) {
                int type = (int)is.readByte() & 0xff; 
                bytesread++;
                // Types are appended to whatever the map already holds for that language, since
                // the map is not cleared before reading.
                dcifactory.appendType(lang,type);
            }
        }

        // if defined, read the copyright information as well
        if (dcifactory.headerLength>bytesread) {
            int copyrightLength = is.readInt(); bytesread+=4;
            // A length outside 0 to 10000 is rejected before the buffer is allocated.
            if (copyrightLength<0 || copyrightLength>10000) { // more than 10000 not allowed for a copyright statement
                throw new DLTException(Messages.getString("error.dict.format"));
            } else {
                byte[] copyright = new byte[copyrightLength];
                is.readFully(copyright);
                bytesread+=copyrightLength;
                dcifactory.copyrightStatement=new String(copyright, "Latin1");
            }
            
        }
        
        return checkSum;
	}


    /**
     * Read all supported dictionary header extensions from a data input stream, e.g. a file.
     * 
     * @param is
     *     the input stream to read data from
     * @return
     *     the number of bytes read (incl. the final terminator)
     * @throws IOException
     */
    private int readHdrExtension(DataInputStream is) throws IOException {
        int bytesread = 0;

        while (true) {
            short len = is.readShort(); bytesread+=2;
            
            if (len<0) {
                // negative numbers mark optional extension data termination
                return bytesread;
            }

            byte code=is.readByte(); bytesread++;
            byte[] data=new byte[len]; is.readFully(data); bytesread+=len;
            
            // An unknown code is skipped, since readFully has already consumed its data and the
            // stream stays aligned on the next entry.
            switch (code) {
                case (HDR_EXT_CASE):
                    isProperCase=(data[0]==0x01);
                    break;
                case (HDR_EXT_TOKENIZATION):
                    affectsTokenization=((data[0]&0xff)<<24)|((data[1]&0xff)<<16)|((data[2]&0xff)<<8)|(data[3]&0xff);
                    break;
                case (HDR_EXT_FLAGS):
                    int flags=data[3];
                    isLowerCase=((flags&0x01)!=0) ? Boolean.valueOf((flags&0x02)!=0) : null;
                    isViewable=((flags&0x04)==0);
                    break;
                case (HDR_EXT_RELEASE):
                    releaseCompatibility=((data[0]&0xff)<<24)|((data[1]&0xff)<<16)|((data[2]&0xff)<<8)|(data[3]&0xff);
                    break;
                case (HDR_EXT_DESCRIPTION):
                    description=new DataInputStream(new java.io.ByteArrayInputStream(data)).readUTF();
                    break;
                case (HDR_EXT_HISTORY):
                    DataInputStream step=new DataInputStream(new java.io.ByteArrayInputStream(data));
                    String name=step.readUTF();
                    List<Map.Entry<String, String>> values=new ArrayList<Map.Entry<String, String>>();
                    for (int n=step.readInt(); n>0; n--) {
                        values.add(new AbstractMap.SimpleImmutableEntry<String, String>(step.readUTF(), step.readUTF()));
                    }
                    buildHistory.add(new AbstractMap.SimpleImmutableEntry<String, List<Map.Entry<String, String>>>(name, values));
                    break;
            } // end switch
        } // end while for this ext

    }

    
	/* combined hashing functions */ 
	static final int DLTDICT_HASHFUN(long var, int checksum)
	{
	    // Only the low 32 bits of a long take part.
	    return DLTDICT_HASHFUN((int)var, checksum);
    }
        
	static final int DLTDICT_HASHFUN(boolean var, int checksum)
	{
    	return DLTDICT_HASHFUN(var?1:0, checksum);
	}
    
	/*
	 * Hashes the value into the running checksum.
	 */
    static final int DLTDICT_HASHFUN(int var, int crc) {
        // This equals 32*crc + var with int wraparound. Example: starting from 0, hashing 5 gives
        // 5, then hashing 1 gives 32*5+1 = 161.
        crc = 31*crc + var + crc;
        return crc;
    }
    
    /* ################################ standards methods ########################################## */
    	/*
    	 * (non-Javadoc)
    	 * @see java.lang.Object#clone()
    	 */
        public Object clone()
                throws CloneNotSupportedException {
            DictionaryInfo dcinfo = new DictionaryInfo();
            
    		dcinfo.version = this.version;
    		dcinfo.contentType = this.contentType;
    		dcinfo.copyrightStatement = this.copyrightStatement;
    		dcinfo.headerLength = this.headerLength;
    		dcinfo.isBigEndian = this.isBigEndian;
    		dcinfo.isDeterministic = this.isDeterministic;
    		dcinfo.isEditable = this.isEditable;
    		dcinfo.isMinimizable = this.isMinimizable;
    		dcinfo.isMinimized = this.isMinimized;
    		dcinfo.isReversed = this.isReversed;
    		dcinfo.isProperCase = this.isProperCase;
    		dcinfo.last_modified = this.last_modified;
    		// TreeMap.clone is shallow, so the type lists are shared with the original. Adding a
    		// type to an existing language in one object also changes the other.
    		dcinfo.langToTypesMap = (TreeMap)langToTypesMap.clone();  

    		dcinfo.numberOfLanguages = numberOfLanguages;
    		dcinfo.numberOfGlosses = numberOfGlosses; 
    		dcinfo.numberOfPools = numberOfPools; 
    		dcinfo.numberOfStates = numberOfStates;
    		dcinfo.affectsTokenization = affectsTokenization;
    		dcinfo.isLowerCase = isLowerCase;
    		dcinfo.isViewable = isViewable;
    		dcinfo.releaseCompatibility = releaseCompatibility;
    		dcinfo.description = description;
    		dcinfo.buildHistory.addAll(buildHistory);
    		
            return dcinfo;
        }

    	/*
    	 * (non-Javadoc)
    	 * @see java.lang.Object#equals(java.lang.Object)
    	 */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof DictionaryInfo)) {
                return false;
            }

            DictionaryInfo di = (DictionaryInfo)obj;

            // last_modified is not compared either, so headers written at different times can
            // still be equal.
            if (di.numberOfStates != numberOfStates ||
                di.headerLength != headerLength ||
                di.version != version ||
                di.contentType != contentType ||
                di.numberOfLanguages != numberOfLanguages ||
                di.numberOfPools != numberOfPools ||
                di.numberOfGlosses != numberOfGlosses ||
                di.isBigEndian != isBigEndian ||
                di.isEditable != isEditable ||
                di.isMinimizable != isMinimizable ||
                di.isMinimized != isMinimized ||
                di.isDeterministic != isDeterministic ||
                di.isReversed != isReversed ||
    			di.isProperCase != isProperCase ||
                !di.langToTypesMap.equals(langToTypesMap) // copyright statement is not compared
                ) {
                return false;
            }
            return true;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            int h = langToTypesMap.hashCode();
            h = 31*h + (int)(version ^ (version >>> 32));
            h = 31*h + (int)(numberOfStates ^ (numberOfStates >>> 32));
            return h;
        }

        
        int getCopyrightSize(){
        	int copyRightSize=(copyrightStatement == null) ? 0 : copyrightStatement.length();
        	if( copyRightSize>0 ) {
        		// A 4-byte length prefix plus one byte per char, so "abc" gives 7. An empty
        		// statement gives 0 because writeHeader then omits the section.
        		return 4+copyRightSize;
        	} else {
        		return 0;
        	}
        }

    	/*
    	 * (non-Javadoc)
    	 * @see java.lang.Object#toString()
    	 */
        public String toString() {
        	StringBuffer sb=new StringBuffer();
            sb.append("v.").append( DLT.buildVersionString((int)this.getVersion()) );

            sb.append(" {");
            
        	for (Iterator iter = langToTypesMap.entrySet().iterator(); iter.hasNext();) {
        		sb.append('[');
        		Map.Entry mapentry = (Map.Entry) iter.next();
        		String key=(String)mapentry.getKey();
        		
                sb.append('"').append(key).append("\" ");
                
        		for (Iterator siter = ((Collection) mapentry.getValue()).iterator();siter.hasNext();){
        			sb.append(siter.next());
                    if (siter.hasNext()) {
                        sb.append(',');
                    }
        		}
                sb.append(']');
                if (iter.hasNext()) {
                    sb.append(',');
                }
        	}

            sb.append('}');        
            return sb.toString();
        }
    
}
