/*
 * Wraps the dictionary that a build creates or modifies. openDictionary either creates a new
 * output file from the build context's settings or loads the existing one, checking that an addend
 * build matches its reverse and case flags, and then hands the dictionary to the gloss registry.
 * Words and glosses are added through addGlossToWord and addGloss. Surface forms that contain
 * spaces are tokenised by a session run and stored as multi-word units when the release
 * compatibility allows it. endBuild, contractDictionary and saveDictionary finish the net,
 * optionally shrink it and write the file, and each does nothing while no dictionary is open.
 */
package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.Session;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.builder.format.BuildFormat;
import com.ibm.dltj.fst.MultiNet;
import com.ibm.dltj.fst.Node;
import com.ibm.dltj.parser.ParsingStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Implements DictionarySupport over a single Dictionary, which stays null until openDictionary or
 * appendDictionary assigns it.
 */
class
DictionaryProxy implements DictionarySupport {

  /**
   * Null until a dictionary is created or loaded, so getDictionary can return null; the finishing
   * methods check for this and return early.
   */
  private Dictionary _dict = null;
  private final BuildContext _context;
  private final GlossRegistry _glossRegistry; 

  /**
   * Fixed flags passed by position to the DictionaryInfo constructor, so a new dictionary always
   * starts minimizable, not yet minimized and deterministic.
   */
  private static final boolean MINIMIZABLE = true;
  private static final boolean MINIMIZED = false;
  private static final boolean DETERMINISTIC = true;
  
  public
  DictionaryProxy(BuildContext context, GlossRegistry glossRegistry) {
    _context = context;
    _glossRegistry  = glossRegistry;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.DictionarySupport#getDictionary()
   */
  public Dictionary
  getDictionary() {
    return _dict;
  }
  
  void
  contractDictionary() 
  throws DLTException {
    // Contraction works in place. When reporting is on, reportFst(true) keeps a visited set so
    // that a node reached by several transitions is counted once.
    if (_dict == null) return;
    
    _dict.contract();
    
    if (_context.isReport()) reportFst(true);
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.DictionarySupport#getNet()
   */
  public MultiNet
  getNet() {
    return _dict.getNet();
  }
  
  void
  endBuild() {
    if (_dict == null) return;
    
    // Ends the net's build phase. The returned count of shared gloss collections is logged only
    // when reporting and contraction are both on and the operation is not TEST.
    int sharedCollections = getNet().endBuild();
    
    if (_context.isReport() &&
	_context.isContract() &&
	! _context.isOperation(BuildOperation.TEST)) {
      Log.logMsg("trace.sharedglosscoll", new Integer(sharedCollections));
    }
  }
  

  void
  saveDictionary() 
  throws DLTException, FileNotFoundException, IOException {
    if (_dict == null) return;
    
    // save fills saveInfo with the sizes of the five file sections, which are logged after the
    // call.
    Dictionary.SaveInfo saveInfo = new Dictionary.SaveInfo();

    if (! _context.isEditable()) {
      _dict.getSummary().setNotEditable();
    }
    
    // Add a new entry (e.g., "key=value") to this map to save additional build data.
    {
    	// A TreeMap keeps the keys sorted, so the history step stores them in key order rather
    	// than insertion order.
    	Map<String, String> histValues = new TreeMap<String, String>();
    	
    	// The mode used to build the dictionary
    	histValues.put("BuildType", _context.getBuildType());
    	
    	// The name of the builder input file
    	histValues.put("BuildSource", _context.getInFileName());

    	// The version of the builder. Omits level and just uses spec-impl, which
    	// is easier to read.
    	Package pkg = DictionaryProxy.class.getPackage();
    	// Without package metadata the version is the localized unknown message; otherwise the
    	// specification and implementation versions are joined by '-', so 2.1 and 7 give 2.1-7.
    	histValues.put("BuilderVersion",  pkg == null ? Messages.get("msg.unknown")
    			: pkg.getSpecificationVersion() + '-' + pkg.getImplementationVersion());
    	
    	_dict.getSummary().addBuildHistoryStep("XSDictBuilder2", histValues.entrySet());
    }
                    
    // Passes the context's isFsaOld flag to save, and saveInfo is read only after the call
    // returns.
    _dict.save(_context.isFsaOld(), saveInfo);
    
    Log.logMsg("msg.saveinfo", 
	new Object[] { new Integer(saveInfo.getHeaderSize()),
		       new Integer(saveInfo.getFsaHeaderSize()),
                       new Integer(saveInfo.getFsaSize()), 
		       new Integer(saveInfo.getGlossCollectionSize()),
		       new Integer(saveInfo.getGlossSize()) });
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.DictionarySupport#openDictionary()
   */
  public void
  openDictionary() 
  throws DLTException, BuildStopException {
    // Repeat calls are ignored, so the registry receives the dictionary only once.
    if (_dict != null) return;  // is already open
    
    if (_context.isOperation(BuildOperation.CREATE)) {
      createDictionary();
    } else {
      openExistingDictionary();
    }
    
    // This must follow creation or loading, because the registry reads the dictionary's existing
    // gloss pools and then registers any gloss types queued before it had a dictionary.
    _glossRegistry.setDictionary(_dict);
  }
  
  public void
  appendDictionary( DictionaryProxy copyDictProxy ) 
  throws DLTException, BuildStopException {
    // Always starts a new output dictionary, deleting any existing output file, before appending
    // the other proxy's dictionary. Unlike openDictionary, it does not pass the result to the
    // gloss registry.
    createDictionary();
    _dict.append( copyDictProxy.getDictionary(), 1 );
 }
  
  private void
  createDictionary() 
  throws DLTException, BuildStopException {
    DictionaryInfo dictInfo;
    try {
	dictInfo =
	    new DictionaryInfo(_context.getVersion(),
				      true,
				      MINIMIZABLE,
				      MINIMIZED,
				      DETERMINISTIC,
				      _context.isReverse(),
				      _context.getCopyright(),
				      _context.isCase(Case.PROPER),
				      _context.isCase(Case.LOWER),
				      _context.isViewable(),
				      _context.getReleaseCompatibility().getCompatibility());
    } catch (IllegalArgumentException e) {
	// Any IllegalArgumentException from the constructor is logged as a release-compatibility error
	// and stops the build.
	Log.logError( "error.relcompat", e.getMessage() );
	throw new BuildStopException();
    }
    
    dictInfo.setDescription(_context.getDescription());
    
    File outfile = new File(_context.getOutFileName());
    
    // A file that cannot be deleted only produces a warning, and creation then proceeds on the
    // same path.
    if ( outfile.exists() && ! outfile.delete()) {
      Log.logWarning("warn.nodelete", outfile.getPath());
    }
    
    _dict = Dictionary.createDictionary(outfile, dictInfo);
    
    MultiNet net = getNet();
    net.setChainPolicy(_context.isEnchain());
    // The non-short-circuit & evaluates all three calls. The flag is true only for a contracting
    // CREATE build whose format is not OOV.
    net.startBuild(_context.isContract() &
		   _context.isOperation(BuildOperation.CREATE) &
		   ! _context.isFormat(BuildFormat.OOV));
  }
  
  private void
  openExistingDictionary() 
  throws DLTException, BuildStopException {
    File outfile = new File(_context.getOutFileName());
    
    // Loads the dictionary from the output file. Any operation other than ADD uses it as is,
    // skipping the updates and checks below.
    _dict = new Dictionary(outfile);
    
    if (! _context.isOperation(BuildOperation.ADD)) return;
    
    DictionaryInfo dictInfo = _dict.getSummary();
    
    // The new dictionary version number overrides any
    // current value (an addend build).
    
    if (! _context.isViewable()) {
      dictInfo.setNotViewable();
    }
    
    // A version of 0 means none was given, so the stored version is kept.
    if (_context.getVersion() != 0) {
      dictInfo.setVersion(_context.getVersion());
    }
    
    String desc = _context.getDescription();
    if (desc != null && desc.length() > 0) {
      dictInfo.setDescription(desc);
    }
    
    String copy = _context.getCopyright();
    if (copy != null && copy.length() > 0) {
      dictInfo.mergeCopyright(copy);
    }
    
    // The dictionary has the same reverse orientation
    
    if (dictInfo.hasFunction(GlossTypes.TYPE_MORPH_RULE)
	&& dictInfo.isReversed()) {
      Log.logError("error.oov");
      throw new BuildStopException();
    }
    
    if ( ! _dict.isModifiable()) {
      Log.logError("error.modifiable");
      throw new BuildStopException();
    }

    // The context's reverse flag and both case flags must equal the stored ones exactly, and any
    // mismatch stops the build before anything is added.
    if ( _context.isReverse() != dictInfo.isReversed() ) {
      Log.logError("error.badreverse");
      throw new BuildStopException();
    }
    
    if ( _context.isCase(Case.PROPER) != dictInfo.isProperCase() ) {
      Log.logError("error.badcase");
      throw new BuildStopException();
    }
    
    if ( _context.isCase(Case.LOWER) != dictInfo.isLowerCase() ) {
      Log.logError("error.badcase");
      throw new BuildStopException();
    }
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.DictionarySupport#addGloss(com.ibm.dltj.Gloss)
   */
  public Gloss
  addGloss(Gloss gloss) 
  throws DLTException {
    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.addgloss", gloss.toString());
    }
    
    //  Register the gloss type in case this is a dynamically
    //  created gloss type.
    
    _glossRegistry.registerGloss(gloss.getType(), gloss.getClass(), null);
    
    // The registry call above runs first, so a gloss type created at run time is known before the
    // dictionary stores the gloss. If the class was already tied to another type, that call throws
    // and nothing is stored.
    return _dict.addGloss(gloss.getType(), gloss);
  }

  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.DictionarySupport#registerGloss(int, java.lang.Class)
   */
  public void
  registerGloss(int type, Class<? extends Gloss> glossClass) 
  throws DLTException {
    // Passes null class bytes, so a type at or above the user-defined minimum is registered with
    // its class but without bytecode.
    _glossRegistry.registerGloss(type, glossClass, null);
  }
  
  /* (non-Javadoc)
   * @see com.ibm.dltj.builder.DictionarySupport#addGlossToWord(java.text.CharacterIterator, com.ibm.dltj.Gloss)
   */
  public void
  addGlossToWord(CharacterIterator surfaceFormIter, Gloss gloss)
  throws DLTException {
    if (Log.isTraceEnabled()) {
      Log.logTrace("trace.addwordgloss", gloss.toString());
    }
    
    surfaceFormIter.first();
    boolean isMWU = false;
    // The surface form is scanned only when multi-word handling is on, and the first space marks a
    // multi-word unit: "ice cream" is one, "ice-cream" is not.
    if ( _context.isMultiWord()) {
          // Examine surface form and determine if  the term is a multi-word-unit (MWU).
          // If the surface form has a space make it a MWU.
	    for (char c = surfaceFormIter.first(); c != CharacterIterator.DONE;
         c = surfaceFormIter.next()) {
        if (c == ' ') {
             isMWU = true;
             break;
        }
    }
    }

    // Now add the surface forms and their associated glosses into the dictionary.
    // MWU and non MWU glosses require different dictionary handling depending upon the release compatability of
    // the build context. 
    if (_context.getReleaseCompatibility() != ReleaseCompatibility.V53
       && _context.getReleaseCompatibility() != ReleaseCompatibility.V60 
       && _context.getReleaseCompatibility() != ReleaseCompatibility.V61 && isMWU ) {
       addGlossMultiWord( surfaceFormIter, gloss );   
    } else {
           // Rewinds the iterator, because the space scan may have left it at the end. getEndIndex
           // is passed as the length so the whole form is added.
           surfaceFormIter.first();
           _dict.addWord(surfaceFormIter, surfaceFormIter.getEndIndex(), gloss);
    }
  }

  private void addGlossMultiWord( final CharacterIterator surfaceFormIter, final Gloss gloss) 
  throws DLTException {
    	
		// Builds one MWUElement per token, with no intervening words and no permutation.
		// mwuOptionalWordsSet is always empty here, so each element's optional flag comes from its
		// token alone.
		List<Dictionary.MWUElement> mwuElementList = new ArrayList<Dictionary.MWUElement>();
		      int mwuInterveningWords = 0;
		      boolean mwuPermuteWords = false;
		      Set<Integer> mwuOptionalWordsSet = new TreeSet<Integer>();
		    
		      // Future: add support for intervening words and permutations....
		      
		      // Tokenise the MWU. 
		      ParseToken[] tokens = tokeniseMWU(surfaceFormIter);

		      // Check, if all tokens are optional...if so, make them non-optional.
		      boolean allOptional = true;
		      // Only punctuation tokens start out optional. If every token is optional, all of
		      // them are made required, so no unit is stored with only optional elements.
		      for (int index = 0; index < tokens.length; index++) {
		         if (! tokens[index].isOptional() ) {
		        	 allOptional = false;
		         }
		      }
		      if (allOptional) {
		         for (int index = 0; index < tokens.length; index++) {
		        	 tokens[index].setOptional( false );
		        }
		      }
		      // Construct the one element per parsed token.
		      for (int index = 0; index < tokens.length; index++) {
		         // Each element holds a one-entry list with the token text. The optional set
		         // counts from 1, so element index is looked up as index+1.
		         mwuElementList.add( new Dictionary.MWUElement( Arrays.asList(new String[] {tokens[index].getToken()} ), null,
		                         tokens[index].isOptional() | mwuOptionalWordsSet.contains(new Integer(index+1) ) ));
		      }
		      _dict.addMWU(mwuElementList, mwuInterveningWords, mwuPermuteWords, gloss);
	};


// Parsing a token string, returns subtokens seperated by white space...
  
public ParseToken[] tokeniseMWU( final CharacterIterator surfaceFormIter) {
    // Copies the surface form into a string whose indexes the parsing stream uses to cut tokens.
    // It then runs a session over the iterator, and the stream collects standard, unknown and
    // punctuation tokens.
    StringBuffer surfaceForm = new StringBuffer();
    for (char c = surfaceFormIter.first(); c != CharacterIterator.DONE;
         c = surfaceFormIter.next()) {
       surfaceForm.append(c);
    }
    BuilderParsingStream builderParsingString = new BuilderParsingStream(surfaceForm.toString());
          
    Session session = null;
    try {
         session = new com.ibm.dltj.Session("");
        session.open(0, 0, 0);
        // Rewinds the iterator, because the copy loop left it past the end.
        surfaceFormIter.first();
        session.processText(surfaceFormIter, builderParsingString);
    } catch (DLTException e) {
         // A DLTException is logged and printed, and the method still returns whatever tokens were
         // collected before the failure.
         Log.logError( "error.parseMWU", surfaceForm, e.getMessage());
         System.out.println(Messages.format("error.parseMWU", surfaceForm, e.getMessage()));
         e.printStackTrace();
    } finally {
         // The session is closed whether processing succeeded or failed.
         if (session != null) {
         session.close();
        }
    }
   
    return builderParsingString.getTokens();
}



  
  /* (non-Javadoc)
 * @see com.ibm.dltj.builder.DictionarySupport#get(java.text.CharacterIterator, int)
 */
public GlossCollection
  get(CharacterIterator ci, int length) 
  throws DLTException {
    return _dict.get(ci, length);
  }

  void
  report() {
    // Logs free memory and the size of each non-null gloss pool by index, then the FST counts.
    Runtime runTime = Runtime.getRuntime();
    Log.logMsg("trace.memory", new Long(runTime.freeMemory()));
    
    for (int index = 0; index < _dict.pools.length; index++) {
      com.ibm.dltj.gloss.GlossPool glossPool = _dict.pools[index];
      
      if (glossPool != null) {
        examineGlossPool(index, glossPool);
      }
    }
    
    // Without a visited set, a node reached along several paths is counted once per path.
    reportFst(false);
  }
  
  private void
  reportFst(boolean checkUnique) {
    TraverseNode traverse = new TraverseNode(getNet().first(), checkUnique);
    
    Log.logMsg("trace.fst", new Object[] {
        traverse.getNodeCount(),
        traverse.getGlossListElementCount(),
        traverse.getGlossCollectionCount() });
    
  }

  private void
  examineGlossPool(int pool, com.ibm.dltj.gloss.GlossPool glossPool) {
    Log.logMsg("trace.glosspool", new Integer(pool), new Integer(glossPool.getSize()));
  }

  
  /**
   * Walks the net recursively from the root while it is being constructed. It counts nodes, counts
   * final nodes as gloss collections, and sums the sizes of those collections.
   */
  private static class 
  TraverseNode {
    private int _nodeCount;
    private int _glossListElementCount;
    private int _glossCollectionCount;
    private final Set<Node> _unique;
    
    TraverseNode(Node root, boolean checkUnique) {
      // With checkUnique, a HashSet of visited nodes stops repeat visits; otherwise shared nodes
      // are counted again each time they are reached.
      _unique = checkUnique ? new HashSet<Node>() : null;
      
      traverseNodes(root);
    }
    
    Integer
    getNodeCount() {
      return _nodeCount;
    }
    
    Integer
    getGlossListElementCount() {
      return _glossListElementCount;
    }
    
    Integer
    getGlossCollectionCount() {
      return _glossCollectionCount;
    }
    
    private void
    traverseNodes(Node node) {
      // Null transitions end that branch.
      if (node == null) return;
      
      if (_unique != null) {
	if (_unique.contains(node)) return;
	
	_unique.add(node);
      }
      
      ++_nodeCount;
      
      if (node.isFinal()) {
        examineFinalNode(node);
      }
      
      for (int transIndex = 0; transIndex < node.num_trans(); ++transIndex) {
        traverseNodes(node.get_trans(transIndex));
      }
    }
  
    private void
    examineFinalNode(Node node) {
      // Each final node counts as one collection and adds its size to the element count, so two
      // final nodes holding 3 and 2 glosses give counts of 2 and 5.
      GlossCollection glossColl = node.getGloss();
      ++_glossCollectionCount;
      _glossListElementCount += glossColl.size();
    }
    
  }

  /**
   * Receives token callbacks from a session run and keeps tokens in arrival order. Standard and
   * unknown tokens are kept as required, and punctuation as optional. The other callbacks do
   * nothing, and startGroup always returns 0.
   */
  private class
  BuilderParsingStream
  implements ParsingStream {
    private final String _parseText;
    private final ArrayList<ParseToken> _tokenList = new ArrayList<ParseToken>();

    BuilderParsingStream(String parseText) {
      _parseText = parseText; 
    }

   ParseToken[]
    getTokens() {
      return _tokenList.toArray(new ParseToken[0]);
    }

    public void
    close() {
    }

    public void
    createStd(int id, int begin, int end, com.ibm.dltj.GlossCollection gc) {
      // begin and end are used as indexes into the text given at construction, which gives the
      // token text.
      _tokenList.add(new ParseToken(_parseText.substring(begin, end), false));
    }

    public void
    createUnknown(int id, int begin, int end, int wclass) {
      _tokenList.add(new ParseToken(_parseText.substring(begin, end), false));
    }

    public void
    createBreakpoint(int id, int pos, int breakType) {
    }

    public void
    createPunctuation(int id, int begin, int end, int flags) {
      
      // Punctuation is the only kind of token marked optional.
      _tokenList.add(new ParseToken(_parseText.substring(begin, end), true));
    }

    public void
    reset(UniLexAnalyzer analyzer) {
    }

    public int
    startGroup(int begin, int end, int groupType) {
      return 0;
    }

    public void
    closeGroup(int decompGroupN) {
    }

    public void
    fork() {
    }

    public void 
    addToFork() {
    }

    public void
    mergeRoutes(int num_routes) {
    }
  }


  /**
   * Holds a token's text and an optional flag, which addGlossMultiWord may clear when every token
   * is optional.
   */
  public class 
  ParseToken {
    private final String _token;
    private boolean _optional;
 
    ParseToken(String token, boolean optional) {
      _token = token;
      _optional = optional;
    }
    
    String
    getToken() {
      return _token;
    }

    boolean
     isOptional() {
       return _optional;
     }

    void
    setOptional(boolean optional) {
       _optional = optional;
     }
   }


}
