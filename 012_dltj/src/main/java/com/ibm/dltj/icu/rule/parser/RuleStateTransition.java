/*
 * Holds one immutable row of the parser state table. A row has an action code, the character class
 * that selects it, the next state, a push state and a nextChar flag. The push state is null in
 * most rows. RuleStateTable creates every row when it is initialized, and isMatch decides whether
 * a row applies to a RuleChar.
 */
package com.ibm.dltj.icu.rule.parser;

class RuleStateTransition {
	
	static String getCopyright() {
		final String copyrightNotice = "\n\n(C) Copyright Acme Widgets 2006, 2007.\n\n"; //$NON-NLS-1$
		return copyrightNotice;
	}
	
	RuleStateTransition (int action, RuleCharClass charClass, RuleState nextState, RuleState pushState, boolean nextChar) {
		_action = action;
		_charClass = charClass;
		_nextState = nextState;
		_pushState = pushState;
		_nextChar = nextChar;
	}
	
	RuleStateTransition (int action, char ch, RuleState nextState, RuleState pushState, boolean nextChar) {
		this(action, new RuleCharClass(ch), nextState, pushState, nextChar);
	}
	
	
	/**
	 * Unescaped characters match literal and character-set classes; escaped characters match only
	 * ESCAPED, or ESCAPE_P when the character is 'p' or 'P'. The value -1 matches EOF. ANY matches
	 * everything. For example, an escaped '$' fails a '$' row but passes an ESCAPED row.
	 */
	boolean isMatch(RuleChar ruleChar) {
		if (_charClass.isCharMatch(ruleChar.getChar32())) {
			if (!ruleChar.isEscaped())
				return true;
		}
		
		if (_charClass.isClassAny())
			return true;
		
		if (_charClass.isClassEscaped()) {
			if (ruleChar.isEscaped())
				return true;
		}
		
		if (_charClass.isClassEscapeP()) {
			if (ruleChar.isEscaped()) {
				if (ruleChar.getChar32()=='p' || ruleChar.getChar32()=='P') 
					return true;
			}
		}

		if (_charClass.isClassEOF()) {
			if (ruleChar.getChar32() == -1)
				return true;
		}

		if (_charClass.isClassCharSet()) {
			if (!ruleChar.isEscaped() && ruleChar.getChar32() != -1 && _charClass.getSet().contains(ruleChar.getChar32()))
				return true;
		}

		return false;
	}
	
	int getAction() {
		return _action;
	}
	
	RuleState getPushState() {
		return _pushState;
	}
	
	boolean isNextChar() {
		return _nextChar;
	}
	
	boolean isNextStatePop() {
		return _nextState == RuleStateTable.STATE_POP;
	}
	
	RuleState getNextState() {
		return _nextState;
	}
	
	private final int       _action;
	private final RuleCharClass _charClass;
	private final RuleState _nextState;
	private final RuleState _pushState;
	private final boolean   _nextChar;
}
