/*
 * Parses a finite-state transducer description from a reader into a table of numbered states whose
 * transitions are linked into chains, together with the compiled symbols and option settings. load
 * reads, in order, a header of option and keyword lines that ends at a line of two numbers (symbol
 * count, then state count), then a delimiter-separated symbol line, one line per state, a required
 * trailing line and an optional boundary count and list. compileSymbols fills the symbols array
 * from stringSymbols by index. It must run after the symbol line is read and before the state
 * lines, which look symbols up by index. The getters return the fields that load fills.
 */
package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.MSymbol;
import com.ibm.talent.jfst.symbol.Symbol;
import com.ibm.talent.jfst.symbol.SymbolCompileException;
import com.ibm.talent.jfst.symbol.SymbolCompiler;
import com.ibm.talent.jfst.symbol.UntypedVariableException;
import com.ibm.talent.jfst.type.TypeResolver;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.uima.analysis_engine.annotator.AnnotatorConfigurationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorInitializationException;
import org.apache.uima.cas.Type;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Holds one loaded transducer; graph and symbols stay null until load has run, so getLength and
 * getInitialTransition need a completed load.
 */
class StateTransitionTable {
	private static final int OLD_SYMBOL_STYLE = 2;

	private static final int NEW_SYMBOL_STYLE = 1;

	private static final int UNDEFINED_SYMBOL_STYLE = 0;

	/**
	 * Diagnostic printing to standard output is on only when the system property JFST.VERBOSE is
	 * exactly "1".
	 */
	private static final boolean VERBOSE = "1".equals(System.getProperty("JFST.VERBOSE"));

	private static final String BUNDLE_NAME = "com.ibm.talent.jfst.Fst_Annotator_Messages";//$NON-NLS-1$

	private static final String SYMBOL_BUNDLE_NAME = "com.ibm.talent.jfst.symbol.FstSymbols_Messages";//$NON-NLS-1$

	/**
	 * Indexed by state number: states are numbered from 1 and slot 0 is never filled, so the
	 * length is the state count plus one.
	 */
	StateDescription[] graph;

	private int nStates;

	/**
	 * After load this counts the file's own symbols plus every honour name appended after them.
	 */
	private int nSymbols;

	/**
	 * Source text of each symbol, parallel to symbols: entry i is the text that symbols[i] was
	 * compiled from.
	 */
	private String[] stringSymbols;

	private Symbol[] symbols;

	private List<String> boundaryNames = null;

	private List<Type> boundarySymbols = null;

	private List<String> honourTypeNames = null;

	private List<List<Type>> ambiguousTypes = null;

	/**
	 * advance and match keep their none values until the end of load, which replaces them with
	 * skip and longest when no option line set them.
	 */
	private int advance = Constants.advanceNone;

	private int match = Constants.matchNone;

	private final boolean postEmpty = true;

	private MSymbol[] focusSymbols = null;

	/**
	 * Raw focus strings gathered from header lines; focusSymbols holds their compiled forms and
	 * stays null when no focus line was seen.
	 */
	private ArrayList<String> focusSymbolsV = null;

	private int symbolStyle = UNDEFINED_SYMBOL_STYLE;

	private final Logger logger;

	private String componentId;

	static String getCopyright() {
		return "\n\n(C) Copyright Acme Holdings 2006, 2013.\n\n"; //$NON-NLS-1$
	}

	StateTransitionTable(Logger logger) {
		this.logger = logger;

		boundaryNames = new ArrayList<String>();
		boundarySymbols = new ArrayList<Type>();
		honourTypeNames = new ArrayList<String>();
		focusSymbolsV = new ArrayList<String>();
	}

	private StateDescription getState(int n) {
		return graph[n];
	}

	private void setState(StateDescription sd, int n) {
		graph[n] = sd;
	}

	public int getLength() {
		return graph.length;
	}

	/**
	 * @return the boundaryName
	 */
	public List<String> getBoundaryNames() {
		return boundaryNames;
	}

	public List<Type> getBoundarySymbols() {
		return boundarySymbols;
	}

	/**
	 * Return true if this state transition table declares "ambiguous" type
	 * lists.
	 * 
	 * @return true if this state transition table declares "ambiguous" type
	 *         lists
	 */
	boolean hasAmbiguousTypes() {
		return (ambiguousTypes != null);
	}

	/**
	 * Returns the ambiguous lists and clears the field, so a second call returns null and
	 * hasAmbiguousTypes then reports false.
	 */
	public List<List<Type>> grabAmbiguousTypeNames() {
		List<List<Type>> val = ambiguousTypes;
		ambiguousTypes = null;
		return val;
	}

	/**
	 * @return the symbols
	 */
	public Symbol[] getSymbols() {
		return symbols;
	}

	public int getMatchRegime() {
		return match;
	}

	public int getAdvance() {
		return advance;
	}

	public String load(String fst_file_name, BufferedReader br, SymbolCompiler symbolCompiler,
			TypeResolver typeResolver) throws NumberFormatException, EOFException, IOException,
			AnnotatorInitializationException, AnnotatorConfigurationException {

		logger.log(Level.FINE,
				Messages.getFormattedMessage("info.fst.filename", fst_file_name)); //$NON-NLS-1$
		componentId = getComponentId(fst_file_name);
		String s;
		// Counts and options are reset at the start so settings from an earlier load on this
		// instance are not carried over.
		nStates = 0;
		nSymbols = 0;
		StringTokenizer st = null;
		match = Constants.matchNone;
		advance = Constants.advanceNone;
		String skipBy;
		while ((s = br.readLine()) != null) {
			s = s.trim();

			// empty line
			if (s.length() == 0) {
				continue;
			}
			// A line of two space-separated numbers, symbol count then state count, ends the
			// header; s keeps that line for parsing below.
			if (s.matches("^[0-9]* [0-9]*$")) { //$NON-NLS-1$
				break;
			}
			// The last character decides the line's kind: ')' marks an option line of the form
			// name(value), and any other character becomes the delimiter for the rest of the line,
			// e.g. "boundary;Sentence[];" splits on ';'.
			skipBy = s.substring(s.length() - 1);

			// option lines of the form name(value)
			if (skipBy.equals(")")) { //$NON-NLS-1$
				// A line ending in ')' must also contain '('; otherwise indexOf returns -1 and
				// substring throws.
				String optionName = s.substring(0, s.indexOf("(")); //$NON-NLS-1$
				if (optionName.equalsIgnoreCase("advance")) { //$NON-NLS-1$
					// Values are found by substring search after the first character; when both
					// words appear, step is checked last and wins.
					if (s.indexOf("skip") > 0) { //$NON-NLS-1$
						advance = Constants.advanceSkip;
					}
					if (s.indexOf("step") > 0) { //$NON-NLS-1$
						advance = Constants.advanceStep;
					}
					continue;
				} else if (optionName.equalsIgnoreCase("match")) { //$NON-NLS-1$
					// The checks run in a fixed order, so a later hit overrides an earlier one,
					// e.g. a value containing both first and longest ends as longest.
					if (s.indexOf("all") > 0) { //$NON-NLS-1$
						match = Constants.matchAll;
					}
					if (s.indexOf("first") > 0) { //$NON-NLS-1$
						match = Constants.matchFirst;
					}
					if (s.indexOf("last") > 0) { //$NON-NLS-1$
						match = Constants.matchLast;
					}
					if (s.indexOf("shortest") > 0) { //$NON-NLS-1$
						match = Constants.matchShort;
					}
					if (s.indexOf("longest") > 0) { //$NON-NLS-1$
						match = Constants.matchLong;
					}
					continue;
				}
				else if (optionName.equalsIgnoreCase("empty")) {//$NON-NLS-1$
					// Any other value, and any unknown option name, leaves every setting
					// unchanged.
					if (s.indexOf("false") > 0) { //$NON-NLS-1$
						symbolCompiler.setPostEmpty(false);
					}
				}
				continue;
			}

			// tokenize the line using its last character as the delimiter
			StringTokenizerEscapes stt = new StringTokenizerEscapes(s, skipBy, '\\');
			String keyword = stt.nextToken();
			// Honour names are appended to the symbol table later, so they receive indices after
			// the file's own symbols.
			if (keyword.equalsIgnoreCase("honour") || keyword.equalsIgnoreCase("honor")) { //$NON-NLS-1$ //$NON-NLS-2$
				while (stt.hasMoreTokens()) {
					s = stt.nextToken();
					honourTypeNames.add(s);
				}
			}
			if (keyword.equalsIgnoreCase("boundary")) { //$NON-NLS-1$
				while (stt.hasMoreTokens()) {
					s = stt.nextToken();
					boundaryNames.add(s);
				}
			}
			if (keyword.equalsIgnoreCase("focus")) { //$NON-NLS-1$
				while (stt.hasMoreTokens()) {
					s = stt.nextToken();
					focusSymbolsV.add(s);
				}
			}
			// Each ambiguous line adds one list, even when none of its names resolve to a type; in
			// that case the list is empty.
			if (keyword.equalsIgnoreCase("ambiguous")) { //$NON-NLS-1$
				List<Type> ambigList = new ArrayList<Type>();
				while (stt.hasMoreTokens()) {
					s = stt.nextToken();
					int pos = s.indexOf('['); // strip any '[...]' suffix
					if (pos >= 0) {
						s = s.substring(0, pos);
					}
					Type t = typeResolver.findLocalizedTypeForSymbol(s);
					if (t != null) { // unknown type names are skipped
						ambigList.add(t);
					}
				}
				if (ambiguousTypes == null) {
					ambiguousTypes = new ArrayList<List<Type>>();
				}
				ambiguousTypes.add(ambigList);
			}
		}
		// Focus strings are compiled with the same compiler before the symbol line is read.
		if (focusSymbolsV.size() > 0) {
			focusSymbols = new MSymbol[focusSymbolsV.size()];
			for (int i = 0; i < focusSymbolsV.size(); i++) {
				focusSymbols[i] = symbolCompiler.compileSymbol(focusSymbolsV.get(i)).getMSymbol();
			}

		}

		// Reaching end of input without a count line leaves s null.
		if (s == null) {
			throw new AnnotatorConfigurationException(BUNDLE_NAME, "Bad_fst_file_header", new Object[] {
					fst_file_name });
		}
		st = new StringTokenizer(s);
		if (st.hasMoreTokens()) {
			nSymbols = Integer.parseInt(st.nextToken());
		} else {
			throw new AnnotatorConfigurationException(BUNDLE_NAME, "Bad_fst_file_header", new Object[] {
					fst_file_name });
		}

		logger.log(Level.FINE,
				Messages.getFormattedMessage("info.fst.symbols_num", nSymbols)); //$NON-NLS-1$

		if (st.hasMoreTokens()) {
			nStates = Integer.parseInt(st.nextToken());
		} else {
			throw new AnnotatorConfigurationException(BUNDLE_NAME, "Bad fst_file_header", new Object[] {
					fst_file_name });
		}

		logger.log(Level.FINE,
				Messages.getFormattedMessage("info.fst.states_num", nStates)); //$NON-NLS-1$

		// Room is reserved after the file's symbols for the honour names.
		stringSymbols = new String[nSymbols + honourTypeNames.size()];

		// //////////////////////////////////////////////////////////////////////////
		// build symbols
		s = br.readLine();

		if (s == null) {
			logger.log(Level.SEVERE, Messages.getMessage("Error_in_fst_file_detail"));//$NON-NLS-1$
			throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file",
					new Object[] { fst_file_name });
		}
		// The first character of the symbol line is its delimiter, so the line starts with it,
		// e.g. ";Token[];Noun[]".
		String delimiter = s.substring(0, 1);
		String symbolRegex = delimiter + "[A-Z]\\w+\\["; //$NON-NLS-1$

		if (VERBOSE) {
			System.out.println(symbolRegex);
			System.out.println(s);
		}
		// Only the bracketed style is accepted: with ';' as delimiter the pattern finds ";Token[",
		// and a line with no delimiter followed by an uppercase name and '[' is rejected as old
		// style.
		if (!Pattern.compile(symbolRegex).matcher(s).find()) {
			symbolStyle = OLD_SYMBOL_STYLE;
			if (VERBOSE) {
				System.out.println("OLD"); //$NON-NLS-1$
			}
			throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file_oldsymbol",
					new Object[] { fst_file_name });
		} else {
			symbolStyle = NEW_SYMBOL_STYLE;
			if (VERBOSE) {
				System.out.println("NEW"); //$NON-NLS-1$
			}
		}

		logger.log(Level.FINE, Messages.getFormattedMessage(
				"info.fst.symbol_style", Integer.valueOf(symbolStyle))); //$NON-NLS-1$

		logger
				.log(Level.FINE, Messages.getFormattedMessage("info.fst.delimiter", delimiter)); //$NON-NLS-1$

		// read symbols and type names
		StringTokenizerEscapes stt = new StringTokenizerEscapes(s, delimiter, '\\');
		for (int i = 0; i < nSymbols; i++) {
			if (stt.hasMoreTokens()) {
				stringSymbols[i] = stt.nextToken();
			} else {
				throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file",
						new Object[] { fst_file_name });
			}
			if (VERBOSE) {
				System.out.println("  " + stringSymbols[i]);
			}
		}
		// Honour names fill the slots after the file symbols, e.g. with 4 file symbols and 2
		// honour names they take indices 4 and 5, and nSymbols becomes 6.
		for (int i = 0; i < honourTypeNames.size(); i++) {
			stringSymbols[nSymbols + i] = new String(honourTypeNames.get(i));

			if (VERBOSE) {
				System.out.println(" " + stringSymbols[nSymbols + i]);
			}
		}
		nSymbols += honourTypeNames.size();

		// Runs after nSymbols includes the honour names and before the state lines, which read
		// symbols[n2] directly.
		compileSymbols(symbolCompiler, typeResolver, fst_file_name);

		graph = new StateDescription[nStates + 1];
		// build the graph
		int i = 1;
		while (i <= nStates) {
			s = br.readLine();
			if (s == null)
			{
				throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file",
						new Object[] { fst_file_name });
			}
			boolean terminal = false;
			if (VERBOSE) {
				System.out.println(s);
			}

			// The tokens are counted first to decide how many transitions to read. A line such as
			// ": 3 2 5 4 -1" has 6 tokens, so n = (6 - 2) / 2 = 2 and the pairs (3,2) and (5,4)
			// are read. n is raised to at least 1, so "t -1" with 2 tokens still gives one
			// transition.
			int i2 = 0;
			st = new StringTokenizer(s);
			while (st.hasMoreTokens()) {
				i2++;
				st.nextToken();
			}
			int n = (i2 - 2) / 2;
			if (n < 2) {
				n = 1;
			}
			st = new StringTokenizer(s);

			s = st.nextToken();
			// The first token must be "t" for a terminal state or ":" for any other state.
			if (s.compareTo("t") == 0) {
				terminal = true;
			} else if (s.compareTo(":") != 0)
			{
				throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file",
						new Object[] { fst_file_name });
			}

			Transition[] transitions = new Transition[n];
			for (int j = 0; j < n; j++) {
				int next_state = 0;
				int n2 = Integer.parseInt(st.nextToken());
				// symbol -1, or a missing token, leaves the next state at 0
				if ((st.hasMoreTokens()) && (n2 != -1)) {
					next_state = Integer.parseInt(st.nextToken());
				}
				Symbol sm;
				// A non-negative symbol index must be below nSymbols; a negative one gives a
				// transition with no symbol or text.
				if (n2 >= 0) {
					sm = symbols[n2];
					transitions[j] = new Transition(n2, next_state, i, sm,
							stringSymbols[n2]);
				} else {
					transitions[j] = new Transition(n2, next_state, i, null, null);
				}

			}
			setState(new StateDescription(transitions, terminal), i);
			i++;
		}
		if (i + 1 < nStates)
		{
			throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file",
					new Object[] { fst_file_name });
		}
		// link each transition to its alternates and to the next state
		for (i = 1; i <= nStates; i++) {
			StateDescription state = getState(i);
			if (!state.isTerminal()) {
				for (int j = 0; j < state.getLength(); j++) {
					Transition transition = state.getTransition(j);
					if (j + 1 < state.getLength()) {
						transition.setNextAlternate(state.getTransition(j + 1));
					}
					transition.setNextState((getState(transition.getNextStateNumber()))
							.getTransition(0));
				}
			} else {
				state.getTransition(0).setTerminal();
			}
		}

		// One more line after the states is required, but its content is not used.
		s = br.readLine();
		if (s == null)
		{
			throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file",
					new Object[] { fst_file_name });
		}

		// use specific bdry types provided via the 'boundary' field, if they
		// were given
		if (boundaryNames.size() == 0) {
			s = br.readLine();
			if (s != null) {
				st = new StringTokenizer(s);
				if (st.hasMoreTokens()) {
					i = Integer.parseInt(st.nextToken());
				} else {
					throw new AnnotatorConfigurationException(BUNDLE_NAME, "Error_in_fst_file",
							new Object[] { fst_file_name });
				}
				s = br.readLine();
				if (s != null) {
					// Exactly the declared number of names must follow, split on the symbol-line
					// delimiter without escape handling; too few or too many is an error.
					st = new StringTokenizer(s, delimiter);
					for (int j = 0; j < i; j++) {
						if (st.hasMoreTokens()) {
							s = st.nextToken();
						} else {
							throw new AnnotatorConfigurationException(BUNDLE_NAME,
									"Error_in_fst_file", new Object[] { fst_file_name });
						}
						boundaryNames.add(s);
					}
					if (st.hasMoreTokens()) {
						throw new AnnotatorConfigurationException(BUNDLE_NAME,
								"Error_in_fst_file", new Object[] { fst_file_name });
					}
				}
			}
		}
		// default to "longest"
		if (match == Constants.matchNone) {
			match = Constants.matchLong;
		}

		// default to "skip"
		if (advance == Constants.advanceNone) {
			advance = Constants.advanceSkip;
		}

		// With no boundary from the header or the trailing lines, Sentence[] is used.
		if (boundaryNames.size() == 0) {
			boundaryNames.add("Sentence[]"); //$NON-NLS-1$                    
		}

		if (VERBOSE) {
			logger.log(Level.FINE, Messages.getFormattedMessage(
					"info.fst.boundary_type_num", Integer.valueOf(boundaryNames.size()))); //$NON-NLS-1$
			System.out
					.println(Messages.getFormattedMessage("info.fst.boundary_type_num",
							Integer.valueOf(boundaryNames.size()))); //$NON-NLS-1$
		}
		Symbol sm = null;
		String symb;
		for (i = 0; i < boundaryNames.size(); i++) {
			symb = boundaryNames.get(i);
			logger.log(Level.FINE, Messages.getFormattedMessage("info.fst.boundary_type_name",
					symb)); //$NON-NLS-1$
			// A bare type name gets an empty bracket before compiling, e.g. Paragraph becomes
			// Paragraph[]; only the type returned by getFSType is kept.
			if (symb.indexOf("[") < 0) //$NON-NLS-1$
			{
				symb += "[]"; //$NON-NLS-1$
			}
			sm = symbolCompiler.compileSymbol(symb);
			boundarySymbols.add(sm.getMSymbol().getFSType());
		}

		// load closes the reader when it returns normally.
		br.close();
		return componentId;
	}

	/**
	 * Drops the last four characters, e.g. "names.fst" gives "names"; null and names of four
	 * characters or fewer are returned unchanged.
	 */
	private String getComponentId(String fst_file_name) {
		if (fst_file_name != null && fst_file_name.length() > 4) {
			return fst_file_name.substring(0, fst_file_name.length() - 4);
		} else {
			return fst_file_name;
		}
	}

	public int getNumSymbols() {
		return nSymbols;
	}

	/**
	 * Compiles every entry of stringSymbols into symbols at the same index. A symbol whose compile
	 * throws UntypedVariableException is left null and retried in later passes. Passes repeat only
	 * while each one resolves at least one symbol, so the loop ends. When a pass resolves none,
	 * the exception is thrown for stringSymbols[i], the last index tried in that pass. Other
	 * compile errors propagate at once.
	 */
	private void compileSymbols(SymbolCompiler symbolCompiler, TypeResolver typeResolver,
			String fstFileName) throws AnnotatorConfigurationException, SymbolCompileException {
		ArrayList<Integer> failed = new ArrayList<Integer>();
		ArrayList<Integer> failed1 = new ArrayList<Integer>();
		this.symbols = new Symbol[nSymbols];
		Symbol sm = null;
		int i = 0;
		String localSymbolStr;
		for (i = 0; i < nSymbols; i++) {
			sm = null;
			// the T-symbol string is left empty
			localSymbolStr = "";
			logger.log(Level.FINE, Messages.getFormattedMessage(
					"info.fst.symbol.compile", stringSymbols[i])); //$NON-NLS-1$                        
			String symbolString = stringSymbols[i];
			try {
				sm = symbolCompiler.compileSymbol(symbolString);
			} catch (UntypedVariableException unused) {
				failed.add(Integer.valueOf(i));
			}
			if (VERBOSE && sm != null) {
				System.out.println("C: " + sm.getMSymbol().toString() + sm.getMSymbol().toStringImage());
			}
			symbols[i] = sm;
			if (sm != null) {
				// A compiled symbol keeps its source text on the MSymbol and an empty string on
				// the TSymbol, if there is one; the retry pass does the same.
				symbols[i].getMSymbol().setSymbolString(symbolString);
				if (symbols[i].getTSymbol() != null) {
					symbols[i].getTSymbol().setSymbolString(localSymbolStr);
				}
			}
		}
		// keep trying to resolve symbols for which the first pass failed
		failed1.clear();
		while (failed.size() > 0) {
			for (int j = 0; j < failed.size(); j++) {
				i = failed.get(j).intValue();
				try {
					sm = symbolCompiler.compileSymbol(stringSymbols[i]);
				} catch (UntypedVariableException ute) {
					failed1.add(Integer.valueOf(i));
					sm = null;
				}
				symbols[i] = sm;
				if (sm != null) {
					sm.getMSymbol().setSymbolString(stringSymbols[i]);
					if (sm.getTSymbol() != null) {
						sm.getTSymbol().setSymbolString("");
					}
				}
			}
			// if resolution by list didn't work, then we are done -- complain
			// about the remaining symbol types
			if (failed1.size() == failed.size()) {
				logger.log(Level.SEVERE, Messages.getFormattedMessage(
						"Error_symbol_compile", stringSymbols[i])); //$NON-NLS-1$                            
				throw new UntypedVariableException(SYMBOL_BUNDLE_NAME,
						"untyped_variable", new Object[] { stringSymbols[i] }); //$NON-NLS-1$
			}
			// Swapping reuses the two lists: the indices that still fail become the next pass's
			// work list.
			ArrayList<Integer> tmp = failed;
			failed = failed1;
			failed1 = tmp;
			failed1.clear();
		}
	}

	/**
	 * @return the focusSymbols
	 */
	public MSymbol[] getFocusSymbols() {
		return focusSymbols;
	}

	/**
	 * @return the componentId
	 */
	protected String getComponentId() {
		return componentId;
	}

	/**
	 * Get the initial state that the FST should start in.
	 * 
	 * @return The Transition to use as the starting state.
	 */
	protected Transition getInitialTransition() {
		// initial state of fst
		return (graph[1]).getTransition(0);
	}

}
