/*
 * Builds, once at class initialization, the state table that drives the parsing of rule text. Each
 * RuleState gets an ordered array of RuleStateTransition rows. A row gives an action code, the
 * character class that selects it, the next state, an optional push state and a nextChar flag.
 * Rules start in STATE_START and return there after each ';'. Scans for variable names, Unicode
 * sets and expressions end in STATE_POP, and the row that started such a scan names in its push
 * state the state where parsing continues. Errors pass through STATE_ERROR_DEATH and skip ahead to
 * the next ';'.
 */
package com.ibm.dltj.icu.rule.parser;

class RuleStateTable {

	
	static String getCopyright() {
		final String copyrightNotice = "\n\n(C) Copyright Acme Widgets 2006, 2007.\n\n"; //$NON-NLS-1$
		return copyrightNotice;
	}
	
	// action constants
	static final int doExprOrOperator = 1;
	/**
	 * The values 1 to 31 are all distinct. A RuleStateTransition keeps only this int, so two
	 * actions that shared a value could not be told apart through getAction.
	 */
	static final int doOptionEnd = 2;
	static final int doRuleErrorAssignExpr = 3;
	static final int doTagValue = 4; // tag value
	static final int doEndAssign = 5; // ;
	static final int doRuleError = 6; // Any unexpected character
	static final int doVariableNameExpectedErr = 7;
	static final int doRuleChar = 8; // escaped or rule character
	static final int doLParen = 9; // (
	static final int doSlash = 10; // /
	static final int doStartTagValue = 11;
	static final int doDotAny = 12; // .
	static final int doExprFinished = 13;
	static final int doScanUnicodeSet = 14; // unicode set  [ p P 
	static final int doExprRParen = 15; // )
	static final int doStartVariableName = 16;
	static final int doTagExpectedError = 17; 
	static final int doTagDigit = 18;
	static final int doUnaryOpStar = 19;
	static final int doEndVariableName = 20;
	static final int doNOP = 21;
	static final int doUnaryOpQuestion = 22;
	static final int doErrorExit = 23;
	static final int doStartAssign = 24;
	static final int doEndOfRule = 25;
	static final int doUnaryOpPlus = 26;
	static final int doExprStart = 27;
	static final int doOptionStart = 28;
	static final int doExprCatOperator = 29;
	static final int doReverseDir = 30;
	static final int doCheckVarDef = 31;
	
	// Tag extension parsing
	static final int doTagExtTypeStart    = 50;
	/**
	 * Tag extension actions start at 50, which leaves 32 to 49 unused. They appear only in the
	 * STATE_TAG_EXT_* rows.
	 */
	static final int doTagExtTypeEnd      = 51;
	static final int doTagExtFeatureStart = 52;
	static final int doTagExtFeatureEnd   = 53;
	static final int doTagExtFeatureNameStart = 54;
	static final int doTagExtFeatureNameEnd = 55;
	static final int doTagExtFeatureValueStart = 56;
	static final int doTagExtFeatureValueEnd = 57;
	static final int doTagExtEnd    = 58;

	
	/**
	 * STATE_POP and STATE_EXIT get no transitions in the static block, so they only ever appear as
	 * targets. RuleStateTransition.isNextStatePop compares against this exact object, so a
	 * different RuleState also named "pop" would not be treated as a pop.
	 */
	static final RuleState STATE_POP = new RuleState("pop"); //$NON-NLS-1$
	static final RuleState STATE_EXIT = new RuleState("exit"); //$NON-NLS-1$
	static final RuleState STATE_START = new RuleState("start"); //$NON-NLS-1$
	/**
	 * The private states can be reached only through rows that start from STATE_START, so changing
	 * their transitions affects nothing outside this table.
	 */
	private static final RuleState STATE_BREAK_RULE_END = new RuleState("break_rule_end"); //$NON-NLS-1$
	private static final RuleState STATE_REV_OPTION = new RuleState("rev_option"); //$NON-NLS-1$
	private static final RuleState STATE_OPTION_SCAN1 = new RuleState("option_scan1"); //$NON-NLS-1$
	private static final RuleState STATE_OPTION_SCAN2 = new RuleState("option_scan2"); //$NON-NLS-1$
	private static final RuleState STATE_OPTION_SCAN3 = new RuleState("option_scan3"); //$NON-NLS-1$
	private static final RuleState STATE_REVERSE_RULE = new RuleState("reverse_rule"); //$NON-NLS-1$
	private static final RuleState STATE_TERM = new RuleState("term"); //$NON-NLS-1$
	private static final RuleState STATE_TERM_VAR_REF = new RuleState("term_var_ref"); //$NON-NLS-1$
	private static final RuleState STATE_EXPR_MOD = new RuleState("expr_mod"); //$NON-NLS-1$
	private static final RuleState STATE_EXPR_CONT = new RuleState("expr_cont"); //$NON-NLS-1$
	private static final RuleState STATE_LOOKAHEAD = new RuleState("lookahead"); //$NON-NLS-1$
	private static final RuleState STATE_EXPR_CONT_NOSLASH = new RuleState("expr_cont_noslash"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_OPEN = new RuleState("tag_open"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_VALUE = new RuleState("tag_value"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_CLOSE = new RuleState("tag_close"); //$NON-NLS-1$
	private static final RuleState STATE_EXPR_CONT_NOTAG = new RuleState("expr_cont_notag"); //$NON-NLS-1$
	private static final RuleState STATE_SCAN_VAR_NAME = new RuleState("scan_var_name"); //$NON-NLS-1$
	private static final RuleState STATE_SCAN_VAR_START = new RuleState("scan_var_start"); //$NON-NLS-1$
	private static final RuleState STATE_SCAN_VAR_BODY = new RuleState("scan_var_body"); //$NON-NLS-1$
	private static final RuleState STATE_SCAN_UNICODESET = new RuleState("scan_unicodeset"); //$NON-NLS-1$
	private static final RuleState STATE_ASSIGN_OR_RULE = new RuleState("assign_or_rule"); //$NON-NLS-1$
	private static final RuleState STATE_ASSIGN_END = new RuleState("assign_end"); //$NON-NLS-1$
	private static final RuleState STATE_ERROR_DEATH = new RuleState("error_death"); //$NON-NLS-1$
	private static final RuleState STATE_ERROR_RECOVER = new RuleState("error_recover"); //$NON-NLS-1$
	
	private static final RuleState STATE_TAG_EXT_START = new RuleState("tag_ext_start"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_TYPE = new RuleState("tag_ext_type"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_SPACE = new RuleState("tag_ext_space"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_FEATURES = new RuleState("tag_ext_features"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_END = new RuleState("tag_ext_end"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_FEATURE_NAME = new RuleState("tag_ext_feature_name"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_FEATURE_EQUAL = new RuleState("tag_ext_feature_equal"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_FEATURE_VALUE_START = new RuleState("tag_ext_feature_value_start"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_FEATURE_VALUE = new RuleState("tag_ext_feature_value"); //$NON-NLS-1$
	private static final RuleState STATE_TAG_EXT_FEATURE_VALUE_END = new RuleState("tag_ext_feature_value_end"); //$NON-NLS-1$
	
	

	/**
	 * Every state field above is initialized before this block runs, because static initializers
	 * run in textual order. That is why the rows may refer to any state, including states whose
	 * own transitions are set further down. In every state, a row with class ANY is the last row,
	 * because isMatch accepts any character for ANY.
	 */
	static
	{
		// An escaped character starts a term even if it is '!' or ';'. The '$' row does not
		// consume the '$', so STATE_SCAN_VAR_NAME sees it again. Consecutive ';' and blank space
		// are skipped, so empty rules are allowed. EOF is accepted only here, which ends the whole
		// parse.
		STATE_START.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doExprStart, RuleCharClass.ESCAPED, STATE_TERM, STATE_BREAK_RULE_END, false) ,
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_START, null, true) ,
				new RuleStateTransition(doExprStart, '$', STATE_SCAN_VAR_NAME, STATE_ASSIGN_OR_RULE, false) ,
				new RuleStateTransition(doNOP, '!', STATE_REV_OPTION, null, true) ,
				new RuleStateTransition(doNOP, ';', STATE_START, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.EOF, STATE_EXIT, null, false) ,
				new RuleStateTransition(doExprStart, RuleCharClass.ANY, STATE_TERM, STATE_BREAK_RULE_END, false) 
		});
		
		// Reached after a full rule expression pops back. Only whitespace or ';' may follow, and
		// doEndOfRule fires on the ';'. Any other character, such as an unmatched ')', goes to the
		// error states.
		STATE_BREAK_RULE_END.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doEndOfRule, ';', STATE_START, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_BREAK_RULE_END, null, true) ,
				new RuleStateTransition(doRuleError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) 
		});
		
		// Entered after one '!' has been consumed. For "!!name;" the second '!' leads into the
		// option scan. For "!a b;" the 'a' triggers doReverseDir and is left for
		// STATE_REVERSE_RULE to read again.
		STATE_REV_OPTION.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, '!', STATE_OPTION_SCAN1, null, true) ,
				new RuleStateTransition(doReverseDir, RuleCharClass.ANY, STATE_REVERSE_RULE, STATE_BREAK_RULE_END, false) 
		});
		
		
		STATE_OPTION_SCAN1.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doOptionStart, RuleCharClass.NAME_START, STATE_OPTION_SCAN2, null, true) ,
				new RuleStateTransition(doRuleError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) 
		});
		
		
		STATE_OPTION_SCAN2.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.NAME, STATE_OPTION_SCAN2, null, true) ,
				new RuleStateTransition(doOptionEnd, RuleCharClass.ANY, STATE_OPTION_SCAN3, null, false) 
		});
		
		
		STATE_OPTION_SCAN3.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, ';', STATE_START, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_OPTION_SCAN3, null, true) ,
				new RuleStateTransition(doRuleError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) 
		});
		
		
		// Consumes nothing. It exists so that doReverseDir fires before doExprStart does for the
		// same character.
		STATE_REVERSE_RULE.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doExprStart, RuleCharClass.ANY, STATE_TERM, STATE_BREAK_RULE_END, false) 
		});
		
		
		// '(' is consumed, and parsing re-enters STATE_TERM with STATE_EXPR_MOD pushed. The ')'
		// that pops inside STATE_EXPR_CONT then lands in STATE_EXPR_MOD, so in "(a b)*" the '*'
		// applies to the whole group. '[' and '$' are not consumed, so their sub-scans read them
		// again.
		STATE_TERM.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doRuleChar, RuleCharClass.ESCAPED, STATE_EXPR_MOD, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TERM, null, true) ,
				new RuleStateTransition(doRuleChar, RuleCharClass.RULE_CHAR, STATE_EXPR_MOD, null, true) ,
				new RuleStateTransition(doNOP, '[', STATE_SCAN_UNICODESET, STATE_EXPR_MOD, false) ,
				new RuleStateTransition(doLParen, '(', STATE_TERM, STATE_EXPR_MOD, true) ,
				new RuleStateTransition(doNOP, '$', STATE_SCAN_VAR_NAME, STATE_TERM_VAR_REF, false) ,
				new RuleStateTransition(doDotAny, '.', STATE_EXPR_MOD, null, true) ,
				new RuleStateTransition(doRuleError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) 
				});
		
		// Reached when a variable-name scan pops. doCheckVarDef runs on the character after the
		// name, and that character is passed on to STATE_EXPR_MOD without being consumed.
		STATE_TERM_VAR_REF.setTransitions(new RuleStateTransition[] { 
			new RuleStateTransition(doCheckVarDef, RuleCharClass.ANY, STATE_EXPR_MOD, null, false) });

		
		// At most one postfix operator is consumed per term, because '*', '+' and '?' all move on
		// to STATE_EXPR_CONT. Any other character is handed on unconsumed.
		STATE_EXPR_MOD.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_EXPR_MOD, null, true) ,
				new RuleStateTransition(doUnaryOpStar, '*', STATE_EXPR_CONT, null, true) ,
				new RuleStateTransition(doUnaryOpPlus, '+', STATE_EXPR_CONT, null, true) ,
				new RuleStateTransition(doUnaryOpQuestion, '?', STATE_EXPR_CONT, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.ANY, STATE_EXPR_CONT, null, false) });
			
		
		// A character that can start another term fires doExprCatOperator and is left for
		// STATE_TERM. '/' is left for STATE_LOOKAHEAD. '{' is consumed here to open a tag. ')' and
		// any other character such as ';' pop without consuming. For example, in "a b;" the ';'
		// pops back to STATE_BREAK_RULE_END, where it is read.
		STATE_EXPR_CONT.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doExprCatOperator, RuleCharClass.ESCAPED, STATE_TERM, null, false) ,
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_EXPR_CONT, null, true) ,
				new RuleStateTransition(doExprCatOperator, RuleCharClass.RULE_CHAR, STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '[', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '(', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '$', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '.', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '/', STATE_LOOKAHEAD, null, false) ,
				new RuleStateTransition(doExprCatOperator, '{', STATE_TAG_OPEN, null, true) ,
				new RuleStateTransition(doExprOrOperator, '|', STATE_TERM, null, true) ,
				new RuleStateTransition(doExprRParen, ')', STATE_POP, null, true) ,
				new RuleStateTransition(doExprFinished, RuleCharClass.ANY, STATE_POP, null, false) });
		
		// Reads again the '/' that STATE_EXPR_CONT left in place, and fires doSlash on it.
		STATE_LOOKAHEAD.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doSlash, '/', STATE_EXPR_CONT_NOSLASH, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		// This state has no '/' row and no '{' row, so such a character falls through to
		// doExprFinished and pops.
		STATE_EXPR_CONT_NOSLASH.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doExprCatOperator, RuleCharClass.ESCAPED, STATE_TERM, null, false) ,
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_EXPR_CONT, null, true) ,
				new RuleStateTransition(doExprCatOperator, RuleCharClass.RULE_CHAR, STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '[', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '(', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '$', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '.', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprOrOperator, '|', STATE_TERM, null, true) ,
				new RuleStateTransition(doExprRParen, ')', STATE_POP, null, true) ,
				new RuleStateTransition(doExprFinished, RuleCharClass.ANY, STATE_POP, null, false) });
		
		// The first digit is not consumed, so it fires doStartTagValue here and then doTagDigit in
		// STATE_TAG_VALUE. For "{12}": '{' was consumed in STATE_EXPR_CONT; '1' fires
		// doStartTagValue and then doTagDigit; '2' fires doTagDigit; the '}' is left for
		// STATE_TAG_CLOSE.
		STATE_TAG_OPEN.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_OPEN, null, true) ,
				new RuleStateTransition(doStartTagValue, RuleCharClass.DIGIT_CHAR, STATE_TAG_VALUE, null, false) ,
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		
		// Whitespace after the digits starts a tag extension, as in "{5 a.b}". A '}' is passed on
		// unconsumed.
		STATE_TAG_VALUE.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_START, null, true) ,
				new RuleStateTransition(doNOP, '}', STATE_TAG_CLOSE, null, false) , // TAG_CLOSE
				new RuleStateTransition(doTagDigit, RuleCharClass.DIGIT_CHAR, STATE_TAG_VALUE, null, true) ,
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		
		// Every path through a tag reaches this state with the '}' still unread. doTagValue
		// therefore fires exactly once, when that '}' is consumed.
		STATE_TAG_CLOSE.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_CLOSE, null, true) ,
				new RuleStateTransition(doTagValue, '}', STATE_EXPR_CONT_NOTAG, null, true) ,
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		
		// This state has no '{' row, so a second tag directly after the first ends the expression
		// through doExprFinished.
		STATE_EXPR_CONT_NOTAG.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doExprCatOperator, RuleCharClass.ESCAPED, STATE_TERM, null, false) ,
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_EXPR_CONT_NOTAG, null, true) ,
				new RuleStateTransition(doExprCatOperator, RuleCharClass.RULE_CHAR, STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '[', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '(', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '$', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '.', STATE_TERM, null, false) ,
				new RuleStateTransition(doExprCatOperator, '/', STATE_LOOKAHEAD, null, false) ,
				new RuleStateTransition(doExprOrOperator, '|', STATE_TERM, null, true) ,
				new RuleStateTransition(doExprRParen, ')', STATE_POP, null, true) ,
				new RuleStateTransition(doExprFinished, RuleCharClass.ANY, STATE_POP, null, false) });
		
		
		// Expects the '$' that the calling row left in place, and consumes it.
		STATE_SCAN_VAR_NAME.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doStartVariableName, '$', STATE_SCAN_VAR_START, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		// The name must begin with a NAME_START character; for example "$1" ends in
		// doVariableNameExpectedErr.
		STATE_SCAN_VAR_START.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.NAME_START, STATE_SCAN_VAR_BODY, null, true) ,
				new RuleStateTransition(doVariableNameExpectedErr, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		
		// The name ends at the first non-NAME character. That character is not consumed, so the
		// popped-to state reads it, for example ' ' or '=' in "$x=".
		STATE_SCAN_VAR_BODY.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.NAME, STATE_SCAN_VAR_BODY, null, true) ,
				new RuleStateTransition(doEndVariableName, RuleCharClass.ANY, STATE_POP, null, false) });
		
		
		// STATE_TERM sends only '[' to this state without consuming it, and the '[' row consumes
		// it here before popping back to STATE_EXPR_MOD.
		STATE_SCAN_UNICODESET.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doScanUnicodeSet, '[', STATE_POP, null, true) ,
				new RuleStateTransition(doScanUnicodeSet, 'p', STATE_POP, null, true) ,
				new RuleStateTransition(doScanUnicodeSet, 'P', STATE_POP, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		
		// Reached after a leading "$name" pops. In "$x = y;" the '=' starts an assignment, and
		// STATE_ASSIGN_END is pushed. In "$x y;" the 'y' makes $x a variable reference at the
		// start of a rule, with STATE_BREAK_RULE_END pushed.
		STATE_ASSIGN_OR_RULE.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_ASSIGN_OR_RULE, null, true) ,
				new RuleStateTransition(doStartAssign, '=', STATE_TERM, STATE_ASSIGN_END, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.ANY, STATE_TERM_VAR_REF, STATE_BREAK_RULE_END, false) });
		
		
		// The assignment expression pops back here, and it must be followed directly by ';', which
		// fires doEndAssign.
		STATE_ASSIGN_END.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doEndAssign, ';', STATE_START, null, true) ,
				new RuleStateTransition(doRuleErrorAssignExpr, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false) });
		
		
		// doErrorExit fires once and consumes the offending character.
		STATE_ERROR_DEATH.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doErrorExit, RuleCharClass.ANY, STATE_ERROR_RECOVER, null, true) });
		
		
		// Skips every character up to and including the next ';', then starts a new rule.
		STATE_ERROR_RECOVER.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, ';', STATE_START, null, true) ,
				new RuleStateTransition(doNOP, RuleCharClass.ANY, STATE_ERROR_RECOVER, null, true) });
		
		
		
		
		// Tag extensions
		
		STATE_TAG_EXT_START.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_START, null, true),
				new RuleStateTransition(doNOP, '}', STATE_TAG_CLOSE, null, false),
				new RuleStateTransition(doTagExtTypeStart, RuleCharClass.NAME_START, STATE_TAG_EXT_TYPE, null, true),
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false)
		});
		
		// Type names may contain '.', as in "a.b". The first character that is neither a NAME
		// character nor '.' fires doTagExtTypeEnd and is passed on. For "{5 t(k="v")}" the steps
		// are: the ' ' leads here; 't' fires doTagExtTypeStart; '(' fires doTagExtFeatureStart;
		// 'k' fires doTagExtFeatureNameStart; '=' fires doTagExtFeatureNameEnd; '"' fires
		// doTagExtFeatureValueStart; the closing '"' fires doTagExtFeatureValueEnd; ')' fires
		// doTagExtFeatureEnd; '}' fires doTagExtEnd and then doTagValue.
		STATE_TAG_EXT_TYPE.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.NAME, STATE_TAG_EXT_TYPE, null, true),
				new RuleStateTransition(doNOP, '.', STATE_TAG_EXT_TYPE, null, true),
				new RuleStateTransition(doTagExtTypeEnd, RuleCharClass.ANY, STATE_TAG_EXT_SPACE, null, false)
		});
		
		// A type with no feature list ends here, when '}' fires doTagExtEnd and leaves the brace
		// for STATE_TAG_CLOSE.
		STATE_TAG_EXT_SPACE.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_SPACE, null, true),
				new RuleStateTransition(doTagExtFeatureStart, '(', STATE_TAG_EXT_FEATURES, null, true),
				new RuleStateTransition(doTagExtEnd, '}', STATE_TAG_CLOSE, null, false),
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false)
		});
		
		// An immediate ')' gives an empty feature list, as in "t()", and it still fires
		// doTagExtFeatureEnd.
		STATE_TAG_EXT_FEATURES.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_FEATURES, null, true),
				new RuleStateTransition(doTagExtFeatureNameStart, RuleCharClass.NAME_START, STATE_TAG_EXT_FEATURE_NAME, null, true),
				new RuleStateTransition(doTagExtFeatureEnd, ')', STATE_TAG_EXT_END, null, true),
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false)
		});
		
		// The character after the feature name, which is whitespace or '=', is not consumed. It
		// fires doTagExtFeatureNameEnd and is read again in STATE_TAG_EXT_FEATURE_EQUAL.
		STATE_TAG_EXT_FEATURE_NAME.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.NAME, STATE_TAG_EXT_FEATURE_NAME, null, true),
				new RuleStateTransition(doTagExtFeatureNameEnd, RuleCharClass.ANY, STATE_TAG_EXT_FEATURE_EQUAL, null, false)
		});
		
		// Whitespace may surround the '='.
		STATE_TAG_EXT_FEATURE_EQUAL.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_FEATURE_EQUAL, null, true),
				new RuleStateTransition(doNOP, '=', STATE_TAG_EXT_FEATURE_VALUE_START, null, true),
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false)
		});
		
		// A feature value must begin with an unescaped double quote.
		STATE_TAG_EXT_FEATURE_VALUE_START.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_FEATURE_VALUE_START, null, true),
				new RuleStateTransition(doTagExtFeatureValueStart, '"', STATE_TAG_EXT_FEATURE_VALUE, null, true),
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false)
		});
		
		// isMatch rejects escaped characters in the '"' row, so an escaped quote falls to the ANY
		// row and stays part of the value. Only an unescaped '"' ends the value.
		STATE_TAG_EXT_FEATURE_VALUE.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doTagExtFeatureValueEnd, '"', STATE_TAG_EXT_FEATURE_VALUE_END, null, true),
				new RuleStateTransition(doNOP, RuleCharClass.ANY, STATE_TAG_EXT_FEATURE_VALUE, null, true)
		});
		
		// ',' goes back for another feature, and ')' closes the feature list.
		STATE_TAG_EXT_FEATURE_VALUE_END.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_FEATURE_VALUE_END, null, true),
				new RuleStateTransition(doNOP, ',', STATE_TAG_EXT_FEATURES, null, true),
				new RuleStateTransition(doTagExtFeatureEnd, ')', STATE_TAG_EXT_END, null, true)
		});
		
		// The '}' is left unread here so that STATE_TAG_CLOSE consumes it and fires doTagValue.
		STATE_TAG_EXT_END.setTransitions(new RuleStateTransition[] {
				new RuleStateTransition(doNOP, RuleCharClass.WHITESPACE, STATE_TAG_EXT_END, null, true),
				new RuleStateTransition(doTagExtEnd, '}', STATE_TAG_CLOSE, null, false),
				new RuleStateTransition(doTagExpectedError, RuleCharClass.ANY, STATE_ERROR_DEATH, null, false)
		});
		
	}

	/**
	 * Only static members are used, so no instances are created.
	 */
	private RuleStateTable()
	{
		// Private constructor
	}

}
