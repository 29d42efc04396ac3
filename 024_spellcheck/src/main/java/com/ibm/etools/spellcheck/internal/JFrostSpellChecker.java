/*
 * Spell-checking service over the DLT library, kept as one shared instance with a reference count.
 * getInstance creates the instance, registers it for preference changes and initializes DLT from
 * the dictionary folder. Dictionaries load lazily: the first public call runs startService, which
 * builds the system dictionaries, the user dictionary, a SpellCheckerSession over both, and an
 * AdvancedLookupDriver for suggestions. While the dictionaries are loaded, a language or
 * user-dictionary preference change rebuilds all of these. stopService releases them when the
 * count reaches zero or when forced, saving the addenda first.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.dltj.CapMatrix;
import com.ibm.dltj.DLT;
import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.MisspeltWord;
import com.ibm.dltj.SpellCheckerSession;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.parser.RBBICategory;
import com.ibm.etools.spellcheck.SpellCheckPlugin;
import com.ibm.etools.spellcheck.dictionaries.DictionariesPlugin;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckException;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class JFrostSpellChecker implements SpellChecker, IPropertyChangeListener
{
	/**
	 * Null until resetDictionaries succeeds, and null again after shutdownDictionaries; addWord,
	 * deleteWord and checkSpelling do nothing while it is null.
	 */
	private SpellCheckerSession checkerDriver;
	/**
	 * Entries for the target language; each one is activated into the matching slot of
	 * systemDictionaries and deactivated on shutdown.
	 */
	private CapMatrix.Entry[] 	systemEntries;
	private Dictionary[] systemDictionaries;
	private Dictionary   userDictionary;
	private AdvancedLookupDriver aidDriver;
	
	private SpellCheckOptions options;
	/**
	 * refCount counts getInstance calls minus stopService calls; started records whether
	 * resetDictionaries has been run for the current instance.
	 */
	private static JFrostSpellChecker checker;
	private static int refCount;
	private static boolean started;
	
	/**
	 * Read once at class load. When the option is "true" (in any case), each timed DLT call prints
	 * its duration in milliseconds, using the shared time0 field.
	 */
	private static final boolean debugTime = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.etools.spellcheck/jfrost/time"));
	private long time0 = 0;
	
	/**
	 * Parsing callback that collects the text of each standard and unknown word the analyzer
	 * reports, in report order; breakpoints, punctuation and groups are ignored.
	 */
	class SilentParsingStream implements ParsingStream 
	{
		private ArrayList words = new ArrayList();
		private final String original;
		
		public SilentParsingStream(String original) 
		{
			this.original = original;
		}
		public void reset(UniLexAnalyzer analyzer) 
		{
		}

		public void close() 
		{
		}
		
		public void createStd(int pass, int begin, int end, GlossCollection gc) 
		{
			// Spans reaching past either end of the original string are dropped instead of letting
			// substring throw.
			if( begin >= 0  &&  end <= original.length() )
			{
				words.add(original.substring(begin,end));
			}
		}
		
		public void createUnknown(int pass, int begin, int end, int wordClass) 
		{
			if( begin >= 0  &&  end <= original.length() )
			{
				words.add(original.substring(begin,end));
			}
		}
		
		String[] getWords() 
		{
			if (words.size() > 0) 
			{
				return (String[]) words.toArray(new String[words.size()]);
			}
			return new String[0];
		}

		/* @see com.ibm.dltj.parser.ParsingStream#createBreakpoint(int, int, int)
		 */
		public void createBreakpoint(int pass, int pos, int breakType) {
		}
		/* @see com.ibm.dltj.parser.ParsingStream#createPunctuation(int, int, int, int)
		 */
		public void createPunctuation(int pass, int begin, int end, int flags) {
		}
		/* @see com.ibm.dltj.parser.ParsingStream#startGroup(int, int, int)
		 */
		public int startGroup(int begin, int end, int type) {
			return 0;
		}
		/* @see com.ibm.dltj.parser.ParsingStream#closeGroup(int)
		 */
		public void closeGroup(int decompGroup) {
		}
		/* @see com.ibm.dltj.parser.ParsingStream#fork()
		 */
		public void fork() {
		}
		/* @see com.ibm.dltj.parser.ParsingStream#addToFork()
		 */
		public void addToFork() {
		}
		/* @see com.ibm.dltj.parser.ParsingStream#mergeRoutes(int)
		 */
		public void mergeRoutes(int numRoutes) {
		}
	}
	
	/**
	 * Create, and listen for preference changes
	 */
	private JFrostSpellChecker(SpellCheckOptions options) 
	{
		// Registered before any dictionary is loaded; propertyChange ignores events until
		// startService has run.
		SpellCheckPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		this.options = options;
	}
	

	private void initializeDLT() {
		try {
			// Skipped when DLT is already initialized or when there is no dictionary folder; a
			// failing init is logged, not thrown.
			if (!DLT.isInitialized()) {
				String path = getDictionaryPath();
				if (path != null) {
					if (debugTime) time0 = System.currentTimeMillis();
					DLT.init(path);
					if (debugTime) System.out.println(getClass().getName() + " DLT.init : ran in " + (System.currentTimeMillis()-time0) + "ms");
				}
			}
		} 
		catch (DLTException e) {
			Logger.log(e);
		}
	}

	/**
	 * Rebuilds all dictionary state for the current language. Everything open is saved and
	 * released first, so the method can run again on each preference change. With no language, or
	 * no entries for it, the fields stay in their shut-down state.
	 */
	private void resetDictionaries() {
		shutdownDictionaries();

		String targetLang = options.getLanguage();

		if (targetLang != null) {
			try {
				CapMatrix cm = new CapMatrix(getDictionaryPath());

				systemEntries = cm.getAvailableEntries(targetLang, 15);

				if (systemEntries != null && systemEntries.length > 0) {
					int sysdLen = systemEntries.length;
					systemDictionaries = new Dictionary[sysdLen];

					for (int i = 0; i < sysdLen; i++) {
						if (debugTime) time0 = System.currentTimeMillis();
						systemDictionaries[i] = systemEntries[i].activate();
						if (debugTime) System.out.println(getClass().getName() + " Entry#activate : ran in " + (System.currentTimeMillis()-time0) + "ms");
					}

					String userDicName = options.getFullUserDictionaryName();
					File userd = new File(userDicName);

					// An existing file is opened as it is; otherwise a new dictionary is created
					// at that path and given the "UserLexicon" feature-set type.
					if (userd.exists()) {
						userDictionary = new Dictionary(userd);
					} else {
						// create a new user dictionary file
						userDictionary = new Dictionary(userd, 768, 1);
						if (debugTime) time0 = System.currentTimeMillis();
						userDictionary.registerType(GlossTypes.TYPE_FEATURESET, "UserLexicon");
						if (debugTime) System.out.println(getClass().getName() + " Dictionary#registerType : ran in " + (System.currentTimeMillis()-time0) + "ms");
					}

					// The session and the lookup driver both see the system dictionaries first and
					// the user dictionary last; with two system entries, masters is [sys0, sys1,
					// user] and sysdLen is 2.
					Dictionary[] masters = new Dictionary[sysdLen + 1];
					System.arraycopy(systemDictionaries, 0, masters, 0, sysdLen);
					masters[sysdLen] = userDictionary;

					if (debugTime) time0 = System.currentTimeMillis();
					checkerDriver = new SpellCheckerSession(masters, sysdLen, targetLang);
					if (debugTime) System.out.println(getClass().getName() + " new SpellCheckerSession() : ran in " + (System.currentTimeMillis()-time0) + "ms");
				
					// Runs only after checkerDriver exists, because migrated words go through
					// addWord, which needs the session; addWord's own startService call returns at
					// once, since started is already set.
					migratePOEUserDictionary();					
					
					if (debugTime) time0 = System.currentTimeMillis();
					aidDriver = new AdvancedLookupDriver(masters);
					if (debugTime) System.out.println(getClass().getName() + " new AdvancedLookupDriver() : ran in " + (System.currentTimeMillis()-time0) + "ms");
				}
			} catch (DLTException e) {
				// Partial state is released, so later public calls do nothing, or return null or
				// an empty array.
				Logger.log(e);
				shutdownDictionaries();
			}
		}
	}


	/**
	 * Imports the word list named by the POE user-dictionary preference into the addenda. The
	 * first line must start with the expected key; each following trimmed, non-empty line becomes
	 * one word, and a file with any other first line adds nothing. The preference is deleted in
	 * the finally block, whether the file was missing, unreadable or imported.
	 */
	private void migratePOEUserDictionary() {
		String poeFullDic = options.getFullPOEUserDictionaryName();
		if (poeFullDic != null && poeFullDic.length()>0) {	
			BufferedReader reader=null;
			try {
				FileReader in = new FileReader(poeFullDic);				
				reader = new BufferedReader(in);
				String line = reader.readLine();
				if (line!=null) {
					String key = "IBM v1.0 t4-";
					boolean added = false;
					// Lines shorter than the key fail the length test instead of throwing from
					// substring.
					if (line.length() >= key.length() && line.substring(0, key.length()).compareTo(key)==0) {
						while ((line = reader.readLine())!=null) {
							line = line.trim();
							if (line.length()>0) {
								addWord(line);
								if (!added)
									added = true;
							}
						}
					}
					// Saved only when at least one word was added.
					if (added)
						saveUserDictionary();
				}
			}
			catch (FileNotFoundException ex) {}
			catch (IOException ioException) {
				// A missing file is silent; other read errors are logged.
				Logger.log(ioException);
			}
			finally {
				if (reader != null) {
					try {
						reader.close();
					}
					catch (IOException closeException) {
						Logger.log(closeException);
					}
				}
				options.deletePOEUserDictionaryPreference();
			}
		}
	}
	
	/**
	 * Releases everything resetDictionaries built; each field is nulled, so a repeated call skips
	 * whatever is already released.
	 */
	private void shutdownDictionaries() {
		// Must come first, since saving needs both the session and the user dictionary, and both
		// are released below.
		saveUserDictionary();
		
		if (checkerDriver != null) 
		{
			if (debugTime) time0 = System.currentTimeMillis();
			checkerDriver.close();
			if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#close : ran in " + (System.currentTimeMillis()-time0) + "ms");
			
			if (debugTime) time0 = System.currentTimeMillis();
			checkerDriver.dispose();
			if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#dispose : ran in " + (System.currentTimeMillis()-time0) + "ms");
			checkerDriver = null;
		}

		// deactivate Dictionaries, and Entries, as isolated operations
		systemDictionaries = new Dictionary[0];
		if (systemEntries != null) 
		{
			int sysdLen = systemEntries.length;
			for (int i = 0; i < sysdLen; i++) 
			{
				if (systemEntries[i] != null) 
				{
					if (debugTime) time0 = System.currentTimeMillis();
					systemEntries[i].deactivate();
					if (debugTime) System.out.println(getClass().getName() + " Entry#deactivate : ran in " + (System.currentTimeMillis()-time0) + "ms");
				}
			}
			systemEntries = null;
		}

		if (userDictionary != null) 
		{
			try 
			{
				if (debugTime) time0 = System.currentTimeMillis();
				userDictionary.dispose();
			    if (debugTime) System.out.println(getClass().getName() + " Dictionary#dispose : ran in " + (System.currentTimeMillis()-time0) + "ms");
			} 
			catch (DLTException e) 
			{
				Logger.log(e);
			}
			userDictionary = null;
		}

		if (aidDriver != null) 
		{
			if (debugTime) time0 = System.currentTimeMillis();
			aidDriver.dispose();
			if (debugTime) System.out.println(getClass().getName() + " AdvancedLookupDriver#dispose : ran in " + (System.currentTimeMillis()-time0) + "ms"); 
			aidDriver = null;
		}
	}

	/**
	 * Writes the session's addenda, and does nothing while either the session or the user
	 * dictionary is absent. A missing file or a DLT error is ignored; other I/O errors are logged.
	 */
	private void saveUserDictionary() 
	{
		if (checkerDriver != null && userDictionary != null) 
		{
			try 
			{
				if (debugTime) time0 = System.currentTimeMillis();
				checkerDriver.saveAddenda();
				if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#saveAddenda : ran in " + (System.currentTimeMillis()-time0) + "ms");
			} 
			catch (FileNotFoundException fileException) 
			{ // ignored
			} 
			catch (DLTException dltException) 
			{// ignored
			} catch (IOException e) {
				Logger.log(e);
			}
		}
	}
	
	/**
	 * Each call counts one user, and only the first call creates the instance and initializes DLT.
	 * With two getInstance calls refCount is 2; the first stopService(false) leaves it at 1 with
	 * the dictionaries still loaded, and the second brings it to 0 and unloads them.
	 */
	public static synchronized SpellChecker getInstance() 
	{
		if( checker == null ) 
		{
			checker = new JFrostSpellChecker(SpellCheckOptions.getInstance());
			checker.initializeDLT();
		}
		refCount ++;
		return checker; 
	}
	 
	/* (non Java-doc)
	 * @see com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker#addWord(java.lang.String)
	 */
	public synchronized void addWord(String text) 
	{
		// Loads the dictionaries on first use; null or empty words are ignored.
		startService();
		if (checkerDriver != null && text != null && text.length() > 0) 
		{
			if (debugTime) time0 = System.currentTimeMillis();
			checkerDriver.addWordToAddenda(text);
		    if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#addWordToAddenda : ran in " + (System.currentTimeMillis()-time0) + "ms");
		}
	}

	/* (non Java-doc)
	 * @see com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker#deleteWord(java.lang.String)
	 */
	public synchronized void deleteWord(String text) 
	{
		startService();
		if (checkerDriver != null && text != null && text.length() > 0) 
		{
			if (debugTime) time0 = System.currentTimeMillis();
			checkerDriver.removeWordFromAdenda(text);
			if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#removeWordFromAdenda : ran in " + (System.currentTimeMillis()-time0) + "ms");
		}
	}

	/* (non Java-doc)
	 * @see com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker#getUserWords()
	 */
	public synchronized String[] getUserWords() 
	{
		startService();

		// Returns null when there is no user dictionary, when it is empty, when counting fails, or
		// when nothing is found.
		if (userDictionary != null) {			
			long num = 0;
			try {
				num = userDictionary.getNumberOfEntries();
			}
			catch (DLTException countException) {
				Logger.log(countException);
			}			
			if (num > 0) {
				// Up to 1000 entries are fetched by a wildcard match through a temporary lookup
				// driver over the user dictionary alone; larger dictionaries are walked by
				// iterator, keeping each entry's key.
				if (num <= 1000) {
					AdvancedLookupDriver aidDriver4UserDic = null;
					try {
						Dictionary[] udic = new Dictionary[]{userDictionary};
						aidDriver4UserDic = new AdvancedLookupDriver(udic);
						String[] list = null;
						try {
							if (debugTime) time0 = System.currentTimeMillis();
							list = aidDriver4UserDic.match("*", 1, 1000);		
						    if (debugTime) System.out.println(getClass().getName() + " AdvancedLookupDriver#match : ran in " + (System.currentTimeMillis()-time0) + "ms");
						} catch (DLTException e) {
							Logger.log(e);
						}
						return list;
					}
					finally {
						// The temporary driver is disposed even on the early return of list.
						if (aidDriver4UserDic != null) {
							aidDriver4UserDic.dispose();
							aidDriver4UserDic = null;
						}
					}
				}
				else {
					try {
						if (debugTime) time0 = System.currentTimeMillis();
						Iterator iter = userDictionary.iterator();
					    if (debugTime) System.out.println(getClass().getName() + " Dictionary#iterator : ran in " + (System.currentTimeMillis()-time0) + "ms");
	
						ArrayList list = new ArrayList(1000);
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
							list.add(entry.getKey());
						}
						if (list.size() > 0) {
							return (String[]) list.toArray(new String[list.size()]);
						}
					}
					catch (DLTException e) {
						Logger.log(e);
					}
				}
			}
		} 

		return null;		
	}

	/* (non Java-doc)
	 * @see com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker#getCandidates(com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement)
	 */
	public synchronized String[] getCandidates(SpellCheckElement element) 
	{
		startService();

		String[] candidate = null;

		// Suggestions come from the lookup driver over all the dictionaries, for the trimmed word.
		// The result is null when there is no driver, when the element or its string is null, or
		// when the match fails.
		if (aidDriver != null && element != null) 
		{
			String target = element.getString();
			if (target != null) 
			{
				target = target.trim();
				try 
				{
					if (debugTime) time0 = System.currentTimeMillis();
					candidate = aidDriver.match(target, 2, 20);
				    if (debugTime) System.out.println(getClass().getName() + " AdvancedLookupDriver#match : ran in " + (System.currentTimeMillis()-time0) + "ms");
				}
				catch (DLTException e) 
				{
					Logger.log(e);
				}
			}
		}

		return candidate;
	}

	/* (non Java-doc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public synchronized void propertyChange(PropertyChangeEvent event) 
	{
		// Changes made before startService are ignored; startService reads the current options
		// when it loads anyway.
		if (started)
		{
			String prop = event.getProperty();
	
			if ( "spellchecklang".equals(prop)) 
			{
				resetDictionaries();
			}
			else if ( "addenda_dictionary".equals(prop))
			{
				resetDictionaries();
			}
		}
	}
	
	/**
	 * Loads the dictionaries for the shared instance once. started is set before
	 * resetDictionaries, so the addWord calls made during migration do not start it again.
	 */
	static synchronized void startService() 
	{
		if (checker!=null && !started)
		{
			started = true;
			checker.resetDictionaries();
		}
	}
	
	/**
	 * Drops one user. The dictionaries unload when the count reaches zero or forceShutdown is set,
	 * and the count then resets to zero.
	 */
	static synchronized void stopService(boolean forceShutdown) 
	{
		if (checker !=null)
		{
			refCount --;
			if (started && (refCount<=0 || forceShutdown))
			{
				checker.shutdownDictionaries();
				started = false;
				refCount = 0;
			}
		}
	}
	
    public static synchronized void shutdownJFrost() 
    {
    	if (checker != null) {
			stopService(true);
			checker = null;
		}
	}

	private String getDictionaryPath() 
	{
		IPath ipath = DictionariesPlugin.getDefault().getDictionaryIPath();
		
        if (ipath != null) 
        {
        	return ipath.addTrailingSeparator().append("*.dic").toOSString();
        }
		return null;
	}
	
	/**
	 * Returns the misspelled words of the text; never null
	 * @throws SpellCheckException
	 */
	public synchronized SpellCheckElement[] checkSpelling(String text) throws SpellCheckException 
	{
		// result starts as an empty array and is replaced only when at least one reportable token
		// remains.
		startService();
		
		JFrostSpellCheckElement[] result = new JFrostSpellCheckElement[0];
		
		if(checkerDriver != null && text != null  && text.length() > 0)
		{
				try 
				{
					if (debugTime) time0 = System.currentTimeMillis();
					// The session is opened for this one call and closed in the finally block,
					// even when checking throws.
					checkerDriver.open();
				    if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#open : ran in " + (System.currentTimeMillis()-time0) + "ms");

					List tokens = null;
					try
					{
						if (debugTime) time0 = System.currentTimeMillis();
						tokens = checkerDriver.checkSpelling(text);
					    if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#checkSpelling : ran in " + (System.currentTimeMillis()-time0) + "ms");
					}
					finally
					{
					    if (debugTime) time0 = System.currentTimeMillis();
						checkerDriver.close();
					    if (debugTime) System.out.println(getClass().getName() + " SpellCheckerSession#close : ran in " + (System.currentTimeMillis()-time0) + "ms");
					}

					if( tokens != null  &&  tokens.size() > 0 )
					{
						ArrayList list = new ArrayList(tokens.size());
						Iterator iter = tokens.iterator();
						while( iter.hasNext() )
						{
							MisspeltWord token = (MisspeltWord)iter.next();
							// URL tokens are not reported; token offsets index into text,
							// end exclusive.
							if( token != null && token.type != RBBICategory.TOKEN_TYPE_URL )
							{
								// For text "teh [x", a token at 4..5 yields "[" and is dropped by
								// the test below, while "teh" at 0..3 becomes an element.
								String target = text.substring(token.start, token.end);
								
								// Lone '[', '{' or '|' tokens are skipped; longer tokens that
								// start with these characters are kept.
								if( (target.length ()==1 && target.startsWith("["))  ||
									(target.length ()==1 && target.startsWith("{"))  ||
									(target.length ()==1 && target.startsWith("|")) )
									continue;
								list.add( JFrostSpellCheckElement.getInstance(target, token.start, token.end, true));
							}
						}
						if (list.size() > 0)
							result = (JFrostSpellCheckElement[]) list.toArray(new JFrostSpellCheckElement[list.size()]); 
						return result;
					}
				}
				catch (DLTException e) 
				{
					// DLT errors are logged, and the empty array is returned.
					Logger.log(e);
				}
		}
		return result;
	}
	
}
