/*
 * Walks a finished ANTLR tree for one symbol line and builds FST symbol objects from it: symLine
 * pairs a match side (an MSymbol made from MiniTest conditions) with an optional transduce side (a
 * TSymbol made from MiniPost actions). Each rule method checks its node's type with match, steps
 * into the children, then rewinds to the saved node and moves to its next sibling. It leaves that
 * position in the shared _retTree field, which the caller must read at once. Leaf values become
 * RelArg objects with a kind code and a bracketed display image, and FSTElementFactory turns them
 * into tests and posts.
 */
package com.ibm.talent.jfst.symbol;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import com.ibm.talent.jfst.symbol.post.MiniPost;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTestDelegate;
import com.ibm.talent.jfst.symbol.test.MiniTestDescend;

import java.util.ArrayList;
import java.util.List;

/**
 * Token type constants such as FNAME or OP_EQUALS come from NTFstChainerTokenTypes. Every rule
 * method reads and writes the inherited fields _retTree and inputState, so one instance must not
 * walk two trees at the same time.
 */
public class NTFstChainer extends antlr.TreeParser       implements NTFstChainerTokenTypes
 {

/**
 * Returns a fixed notice string with two newlines before it and two after it; each '\n'+"\n" pair
 * joins a char to a string, which gives "\n\n".
 */
static String getCopyright() {
	return '\n'+"\n" +
	"(C) Copyright Example Holdings 2006, 2013."  +
	'\n'+"\n";
}

/**
 * Strips one leading backslash from a feature name. An input of \case yields case, an input that
 * starts with two backslashes keeps the second one, and any other text comes back unchanged. A
 * null argument throws NullPointerException from startsWith.
 */
private static final String unEscape(String fName){
	String res = fName;
	if(fName.startsWith("\\")){
		 res = fName.substring(1);
	}
	return res;
}
/**
 * Installs the token-name table in the inherited tokenNames field, which ANTLR uses to print token
 * types by name when it builds mismatch error messages.
 */
public NTFstChainer() {
	tokenNames = _tokenNames;
}

	/**
	 * Parses FNAME(FEATNAME) into a RelArg of kind 1 that holds the unescaped name; for a FEATNAME
	 * text of \x, both the value and the image "[feature name: x]" drop the backslash. After a
	 * reported error, the empty RelArg made at the start is returned.
	 */
	public final RelArg  ftrName(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST ftrName_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST ft = null;
		AST ftrName_AST = null;
		
		try {      // for error handling
			// The subtree root is saved before descending. Once the children are matched, the walk
			// returns to it and continues with its next sibling. The same save, descend, rewind
			// and advance steps recur in every rule that has children.
			AST __t210 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,FNAME);
			_t = _t.getFirstChild();
			ft = _t==ASTNULL ? null : (AST)_t;
			match(_t,FEATNAME);
			_t = _t.getNextSibling();
			// Rewinding here means any children after FEATNAME are never checked; only the first
			// child is matched.
			_t = __t210;
			_t = _t.getNextSibling();
			// Actions run only when inputState.guessing is zero. During a trial parse for a
			// syntactic predicate, the tree is walked but no RelArg, test or post is built.
			if (inputState.guessing==0) {
				rel = new RelArg(1,unEscape(ft.getText()));
				rel.setStringImage("[feature name: "+ unEscape(ft.getText()) + "]");
			}
		}
		catch (RecognitionException ex) {
			// Outside a trial parse, the error is reported and the walk skips to the next sibling
			// of whatever node _t had reached, which can be a child rather than this rule's own
			// node. Inside a trial parse, the exception is rethrown so that the predicate which
			// started the trial sees the failure.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// Callers read _retTree right after the call to learn where to resume; without that read,
		// the caller would match the same node again.
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses PFNAME(PSEUDO_FEATURE) into a RelArg of kind 13, storing the child's text as it is;
	 * unlike ftrName, no backslash is removed.
	 */
	public final RelArg  pseudoFName(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST pseudoFName_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST p = null;
		AST pseudoFName_AST = null;
		
		try {      // for error handling
			AST __t212 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,PFNAME);
			_t = _t.getFirstChild();
			p = _t==ASTNULL ? null : (AST)_t;
			match(_t,PSEUDO_FEATURE);
			_t = _t.getNextSibling();
			_t = __t212;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(13,p.getText());
				rel.setStringImage("[pseudo feature: " + p.getText() + "]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses VAR(VARIABLE) into a RelArg of kind 2 with the image "[variable name: ...]"; atom,
	 * transArg and arrayFS all reach variables through this rule.
	 */
	public final RelArg  varName(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST varName_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST v = null;
		AST varName_AST = null;
		
		try {      // for error handling
			AST __t214 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,VAR);
			_t = _t.getFirstChild();
			v = _t==ASTNULL ? null : (AST)_t;
			match(_t,VARIABLE);
			_t = _t.getNextSibling();
			_t = __t214;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(2,v.getText());
				rel.setStringImage("[variable name: " + v.getText() + "]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Accepts either NUMBER(VAL_NUMBER) or NEG_NUMBER(VAL_NEG_NUMBER) and gives both kind 3, so
	 * the two differ afterwards only in their text. The numeral is kept as a string and is not
	 * parsed here.
	 */
	public final RelArg  numValue(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST numValue_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST o = null;
		
		try {      // for error handling
			// A null node is replaced by ASTNULL so that getType can be called; ASTNULL's type,
			// NULL_TREE_LOOKAHEAD, matches no case here and falls to the default branch.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NUMBER:
			{
				AST __t216 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,NUMBER);
				_t = _t.getFirstChild();
				n = _t==ASTNULL ? null : (AST)_t;
				match(_t,VAL_NUMBER);
				_t = _t.getNextSibling();
				_t = __t216;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
					rel = new RelArg(3,n.getText());
					rel.setStringImage("[numLiteral: "+n.getText()+"]");
				}
				break;
			}
			case NEG_NUMBER:
			{
				AST __t217 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,NEG_NUMBER);
				_t = _t.getFirstChild();
				o = _t==ASTNULL ? null : (AST)_t;
				match(_t,VAL_NEG_NUMBER);
				_t = _t.getNextSibling();
				_t = __t217;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
					// The child's text is stored unchanged; this rule adds no sign of its own.
					rel = new RelArg(3,o.getText());
					rel.setStringImage("[numLiteral: "+o.getText()+"]");
				}
				break;
			}
			default:
			{
				// Any other node type raises NoViableAltException, which the catch below handles
				// in the same way as a mismatch.
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Maps TRUE to kind 5 with the value "true" and FALSE to kind 6 with the value "false"; the
	 * value strings are fixed here rather than taken from the tree.
	 */
	public final RelArg  boolValue(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST boolValue_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST t = null;
		AST f = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case TRUE:
			{
				AST __t219 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,TRUE);
				_t = _t.getFirstChild();
				t = _t==ASTNULL ? null : (AST)_t;
				// Token type 4 is the entry listed as the "true" literal in _tokenNames; the
				// child's type is checked, but its text is not used.
				match(_t,4);
				_t = _t.getNextSibling();
				_t = __t219;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
					rel = new RelArg(5,"true");
					rel.setStringImage("[boolVal: "+"true"+"]");
				}
				break;
			}
			case FALSE:
			{
				AST __t220 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,FALSE);
				_t = _t.getFirstChild();
				f = _t==ASTNULL ? null : (AST)_t;
				// Token type 5 is the "false" literal entry in _tokenNames, checked in the same
				// way.
				match(_t,5);
				_t = _t.getNextSibling();
				_t = __t220;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
					rel = new RelArg(6,"false");
					rel.setStringImage("[boolVal: "+"false"+"]");
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses STRING(VAL_QSTRING) into kind 7 and stores the child's text unchanged.
	 */
	public final RelArg  qString(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST qString_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST qString_AST = null;
		
		try {      // for error handling
			AST __t222 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,STRING);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,VAL_QSTRING);
			_t = _t.getNextSibling();
			_t = __t222;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(7,n.getText());
				rel.setStringImage("[qString: "+n.getText()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses REGEXP(VAL_REGEX) into kind 8. The pattern text is stored, not compiled, so a
	 * malformed pattern is not detected in this rule.
	 */
	public final RelArg  regExp(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST regExp_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST regExp_AST = null;
		
		try {      // for error handling
			AST __t224 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,REGEXP);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,VAL_REGEX);
			_t = _t.getNextSibling();
			_t = __t224;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(8,n.getText());
				rel.setStringImage("[regEx: "+n.getText()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses ORTH(ORTHO_TEST) into kind 9 with the image "[orthProperties: ...]".
	 */
	public final RelArg  orthoTest(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST orthoTest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST orthoTest_AST = null;
		
		try {      // for error handling
			AST __t226 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,ORTH);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,ORTHO_TEST);
			_t = _t.getNextSibling();
			_t = __t226;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(9,n.getText());
				rel.setStringImage("[orthProperties: "+n.getText()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses SELF_TFS(SELFTFS) into kind 10; both relArg and transVal dispatch to it.
	 */
	public final RelArg  selfTFS(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST selfTFS_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST selfTFS_AST = null;
		
		try {      // for error handling
			AST __t228 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,SELF_TFS);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,SELFTFS);
			_t = _t.getNextSibling();
			_t = __t228;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(10,n.getText());
				rel.setStringImage("[self TFS: "+n.getText()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses SELF_ALT(SELFALT) into kind 18. Only transVal dispatches here, so this node can
	 * appear as an assigned value but not as a compared argument.
	 */
	public final RelArg  selfALT(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST selfALT_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST selfALT_AST = null;
		
		try {      // for error handling
			AST __t230 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,SELF_ALT);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,SELFALT);
			_t = _t.getNextSibling();
			_t = __t230;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(18,n.getText());
				rel.setStringImage("[self ALT: "+n.getText()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses SELF_STR, whose single child must be ASTERISK, into kind 11 and uses the asterisk
	 * node's text as the value.
	 */
	public final RelArg  selfString(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST selfString_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST selfString_AST = null;
		
		try {      // for error handling
			AST __t232 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,SELF_STR);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,ASTERISK);
			_t = _t.getNextSibling();
			_t = __t232;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(11,n.getText());
				rel.setStringImage("[covered string: "+n.getText()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses NULL, whose child has type 6 (the "null" literal entry in _tokenNames), into kind 16
	 * with the fixed value "null".
	 */
	public final RelArg  nullValue(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST nullValue_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		
		try {      // for error handling
			AST __t234 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,NULL);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,6);
			_t = _t.getNextSibling();
			_t = __t234;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(16,"null");
				rel.setStringImage("[nullVal: null]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses JAVA_CLASS(JAVA_CLASS_FEATURE) into kind 19 with the child's text; only transVal
	 * reaches it.
	 */
	public final RelArg  jclassValue(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST jclassValue_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST n = null;
		AST jclassValue_AST = null;
		
		try {      // for error handling
			AST __t236 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,JAVA_CLASS);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null : (AST)_t;
			match(_t,JAVA_CLASS_FEATURE);
			_t = _t.getNextSibling();
			_t = __t236;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = new RelArg(19,n.getText());
				rel.setStringImage("[covered string: "+n.getText()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Dispatches one argument of a comparison on its node type: EXPR, STRING, REGEXP, ORTH,
	 * SELF_TFS, SELF_STR, TRUE, FALSE and NULL each go to their own rule, and that rule's result
	 * is returned unchanged. Nodes such as SELF_ALT, JAVA_CLASS or ARRAY, which transVal accepts,
	 * raise NoViableAltException here.
	 */
	public final RelArg  relArg(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST relArg_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				RelArg leafExpr48=null;
				leafExpr48=leafExpr(_t);
				// The sub-rule has already moved past its node, so its end position is taken from
				// _retTree.
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = leafExpr48;
				}
				break;
			}
			case STRING:
			{
				RelArg qString52=null;
				qString52=qString(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = qString52;
				}
				break;
			}
			case REGEXP:
			{
				RelArg regExp51=null;
				regExp51=regExp(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = regExp51;
				}
				break;
			}
			case ORTH:
			{
				RelArg orthoTest54=null;
				orthoTest54=orthoTest(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = orthoTest54;
				}
				break;
			}
			case SELF_TFS:
			{
				RelArg selfTFS55=null;
				selfTFS55=selfTFS(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = selfTFS55;
				}
				break;
			}
			case SELF_STR:
			{
				RelArg selfString58=null;
				selfString58=selfString(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = selfString58;
				}
				break;
			}
			case TRUE:
			case FALSE:
			{
				RelArg boolValue56=null;
				boolValue56=boolValue(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = boolValue56;
				}
				break;
			}
			case NULL:
			{
				RelArg nullValue59=null;
				nullValue59=nullValue(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = nullValue59;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses an EXPR wrapped around one expression and decorates that expression's image. For
	 * EXPR(VAR(x)), varName yields "[variable name: x]", expression wraps it as "([variable name:
	 * x])", and this rule sets "[expr: ([variable name: x])]".
	 */
	public final RelArg  leafExpr(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST leafExpr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		
		try {      // for error handling
			AST __t239 = _t;
			q = _t==ASTNULL ? null :(AST)_t;
			match(_t,EXPR);
			_t = _t.getFirstChild();
			RelArg expr=expression(_t);
			_t = _retTree;
			_t = __t239;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
				rel = expr;
				// The RelArg returned by expression is relabelled in place, not copied, so the
				// caller receives that same object with its image extended.
				rel.setStringImage("[expr: "+rel.getStringImage()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Turns one condition node of a match into a MiniTest for the given type. Each operator node
	 * passes its own code and its relArg operands to efac.mkMiniTest. OP_EQUALS, OP_MATCHES and
	 * OP_GEQUAL also have a second form whose right side is a nested symSpec list, and trial
	 * parses choose between the two forms. After a reported error, null is returned.
	 */
	public final MiniTest  mFeat(AST _t,
		FSTElementFactory efac,   RelArg type
	) throws RecognitionException, SymbolCompileException {
		MiniTest test = null;
		
		AST mFeat_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		AST a = null;
		AST o = null;
		AST g = null;
		AST l = null;
		AST n = null;
		AST gs = null;
		AST t = null;
		AST p = null;
		
		
		RelArg expr, expr1, expr2;   ArrayList symSpe;
		String allMinis = new String();
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case OP_LEQUAL:
			{
				AST __t243 = _t;
				l = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_LEQUAL);
				_t = _t.getFirstChild();
				expr1=relArg(_t);
				_t = _retTree;
				expr2=relArg(_t);
				_t = _retTree;
				_t = __t243;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      // The caller's type RelArg is passed through, so each comparison test is
				      // tied to the annotation type named by the enclosing FSTYPE.
				      test = efac.mkMiniTest(type, 4, expr1, expr2);
				}
				break;
			}
			case OP_LESS:
			{
				AST __t245 = _t;
				o = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_LESS);
				_t = _t.getFirstChild();
				expr1=relArg(_t);
				_t = _retTree;
				expr2=relArg(_t);
				_t = _retTree;
				_t = __t245;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      test = efac.mkMiniTest(type, 6, expr1, expr2);
				}
				break;
			}
			case OP_GREATER:
			{
				AST __t246 = _t;
				a = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_GREATER);
				_t = _t.getFirstChild();
				expr1=relArg(_t);
				_t = _retTree;
				expr2=relArg(_t);
				_t = _retTree;
				_t = __t246;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      test = efac.mkMiniTest(type, 7, expr1, expr2);
				}
				break;
			}
			case OP_NEGATE:
			{
				AST __t247 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_NEGATE);
				_t = _t.getFirstChild();
				// Negation recurses on the single child with the same type and factory, then calls
				// setNegated on the test that comes back instead of wrapping it in a new object.
				test=mFeat(_t,efac,type);
				_t = _retTree;
				_t = __t247;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      test.setNegated();
				}
				break;
			}
			case DESCEND:
			case ASCEND:
			case DONT_MOVE:
			case DELEGATE:
			{
				// Movement and delegation nodes are handed to mOp, which matches the node itself,
				// so no descent happens here.
				MiniTest op=mOp(_t,type,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					test = op;
				}
				break;
			}
			case OP_TEST_TRUE:
			{
				AST __t250 = _t;
				gs = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_TEST_TRUE);
				_t = _t.getFirstChild();
				// OP_TEST_TRUE and OP_TEST_FALSE take a single feature name and pass it, with
				// codes 8 and 9, to the three-argument mkMiniTest.
				expr=ftrName(_t);
				_t = _retTree;
				_t = __t250;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      test = efac.mkMiniTest(type,8,expr);
				}
				break;
			}
			case OP_TEST_FALSE:
			{
				AST __t249 = _t;
				n = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_TEST_FALSE);
				_t = _t.getFirstChild();
				expr=ftrName(_t);
				_t = _retTree;
				_t = __t249;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      test = efac.mkMiniTest(type,9,expr);
				}
				break;
			}
			default:
			{
				// OP_EQUALS has two shapes: two relArg children, or a relArg followed by a symSpec
				// subtree. A trial parse of the two-relArg shape decides which shape this node
				// has.
				boolean synPredMatched251 = false;
				if (((_t.getType()==OP_EQUALS))) {
					AST __t251 = _t;
					synPredMatched251 = true;
					// Raising guessing makes every nested rule skip its actions and rethrow errors
					// instead of reporting them. A failed trial therefore builds nothing and
					// reaches the catch below.
					inputState.guessing++;
					try {
						{
						t = _t==ASTNULL ? null :(AST)_t;
						match(_t,OP_EQUALS);
						_t = _t.getFirstChild();
						relArg(_t);
						_t = _retTree;
						relArg(_t);
						_t = _retTree;
						_t = __t251;
						_t = _t.getNextSibling();
						}
					}
					catch (RecognitionException pe) {
						// Any recognition failure during the trial, such as relArg meeting an
						// FSTYPE node it has no case for, only marks the first shape as not
						// matched.
						synPredMatched251 = false;
					}
					// The trial has moved _t, so it is reset to the saved node before the real
					// parse starts; guessing is lowered whether or not the trial matched.
					_t = __t251;
					inputState.guessing--;
				}
				if ( synPredMatched251 ) {
					AST __t252 = _t;
					t = _t==ASTNULL ? null :(AST)_t;
					match(_t,OP_EQUALS);
					_t = _t.getFirstChild();
					expr1=relArg(_t);
					_t = _retTree;
					expr2=relArg(_t);
					_t = _retTree;
					_t = __t252;
					_t = _t.getNextSibling();
					if (inputState.guessing==0) {
					      test = efac.mkMiniTest(type, 3, expr1, expr2);
					}
				}
				else {
					boolean synPredMatched254 = false;
					if (((_t.getType()==OP_MATCHES))) {
						AST __t254 = _t;
						synPredMatched254 = true;
						inputState.guessing++;
						try {
							{
							p = _t==ASTNULL ? null :(AST)_t;
							match(_t,OP_MATCHES);
							_t = _t.getFirstChild();
							relArg(_t);
							_t = _retTree;
							relArg(_t);
							_t = _retTree;
							_t = __t254;
							_t = _t.getNextSibling();
							}
						}
						catch (RecognitionException pe) {
							synPredMatched254 = false;
						}
						_t = __t254;
						inputState.guessing--;
					}
					if ( synPredMatched254 ) {
						AST __t255 = _t;
						p = _t==ASTNULL ? null :(AST)_t;
						match(_t,OP_MATCHES);
						_t = _t.getFirstChild();
						expr1=relArg(_t);
						_t = _retTree;
						expr2=relArg(_t);
						_t = _retTree;
						_t = __t255;
						_t = _t.getNextSibling();
						if (inputState.guessing==0) {
						      test = efac.mkMiniTest(type, 2, expr1, expr2);
						}
					}
					else if ((_t.getType()==OP_EQUALS)) {
						// Second OP_EQUALS shape, taken without a trial once the first shape has
						// failed. The right side is a symSpec list, and the whole list goes to the
						// factory with code 16 together with the left argument.
						AST __t256 = _t;
						t = _t==ASTNULL ? null :(AST)_t;
						match(_t,OP_EQUALS);
						_t = _t.getFirstChild();
						expr=relArg(_t);
						_t = _retTree;
						symSpe=symSpec(_t,efac);
						_t = _retTree;
						_t = __t256;
						_t = _t.getNextSibling();
						if (inputState.guessing==0) {
						       for(int i=0; i<symSpe.size(); i++) {
                                    MiniTest mt = (MiniTest)symSpe.get(i);
                                    allMinis +="\n" + mt.toStringImage();
						       }
                                
                            test = efac.mkMiniTest(type, 16, expr, symSpe);
						}
					}
					else if ((_t.getType()==OP_MATCHES)) {
						// Second OP_MATCHES shape, reached only when the trial for the
						// two-argument form failed; its symSpec list is passed with code 15.
						AST __t257 = _t;
						p = _t==ASTNULL ? null :(AST)_t;
						match(_t,OP_MATCHES);
						_t = _t.getFirstChild();
						expr=relArg(_t);
						_t = _retTree;
						symSpe=symSpec(_t,efac);
						_t = _retTree;
						_t = __t257;
						_t = _t.getNextSibling();
						if (inputState.guessing==0) {
						       for(int i=0; i<symSpe.size(); i++) {
                                    MiniTest mt = (MiniTest)symSpe.get(i);
                                    allMinis +="\n" + mt.toStringImage();
						       }
                                
                            test = efac.mkMiniTest(type, 15, expr, symSpe);
						}
					}
					else {
						// OP_GEQUAL is examined only after the equality and match checks, and the
						// same trial approach splits it into a two-argument form and a list form.
						boolean synPredMatched258 = false;
						if (((_t.getType()==OP_GEQUAL))) {
							AST __t258 = _t;
							synPredMatched258 = true;
							inputState.guessing++;
							try {
								{
								g = _t==ASTNULL ? null :(AST)_t;
								match(_t,OP_GEQUAL);
								_t = _t.getFirstChild();
								relArg(_t);
								_t = _retTree;
								relArg(_t);
								_t = _retTree;
								_t = __t258;
								_t = _t.getNextSibling();
								}
							}
							catch (RecognitionException pe) {
								synPredMatched258 = false;
							}
							_t = __t258;
							inputState.guessing--;
						}
						if ( synPredMatched258 ) {
							AST __t259 = _t;
							g = _t==ASTNULL ? null :(AST)_t;
							match(_t,OP_GEQUAL);
							_t = _t.getFirstChild();
							expr1=relArg(_t);
							_t = _retTree;
							expr2=relArg(_t);
							_t = _retTree;
							_t = __t259;
							_t = _t.getNextSibling();
							if (inputState.guessing==0) {
							      test = efac.mkMiniTest(type, 5, expr1, expr2);
							}
						}
						else if ((_t.getType()==OP_GEQUAL)) {
							AST __t260 = _t;
							g = _t==ASTNULL ? null :(AST)_t;
							match(_t,OP_GEQUAL);
							_t = _t.getFirstChild();
							expr=relArg(_t);
							_t = _retTree;
							symSpe=symSpec(_t,efac);
							_t = _retTree;
							_t = __t260;
							_t = _t.getNextSibling();
							if (inputState.guessing==0) {
							       for(int i=0; i<symSpe.size(); i++) {
                                        MiniTest mt = (MiniTest)symSpe.get(i);
                                        allMinis +="\n" + mt.toStringImage();
							       }
                                    
                                // The list form keeps code 5, the same code as the two-argument
                                // form, and differs only in passing the symSpec list as the last
                                // argument.
                                test = efac.mkMiniTest(type, 5, expr, symSpe);
							}
						}
						else {
							// Reached only for node types that are outside every case and are not
							// one of these three operators. A failed trial never ends here,
							// because the list form is then taken without a trial.
							throw new NoViableAltException(_t);
						}
						
					}
					}
					break;
				}
				}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing==0) {
					reportError(ex);
					if (_t != null) {_t = _t.getNextSibling();}
				} else {
				  throw ex;
				}
			}
			_retTree = _t;
			return test;
		}
		
	/**
	 * Builds the list of tests for one typed sub-pattern. FSTYPE(TYPE(T), MFEATS(a, b)) gives
	 * [type test for T, test a, test b]. OP_NEGATE(inner) parses the inner spec and replaces the
	 * result with a one-element list holding the factory's global negation of it. For any other
	 * node, the reported error leaves the list empty.
	 */
	public final ArrayList  symSpec(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		ArrayList all = new ArrayList();
		
		AST symSpec_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		MSymbol ms;  ArrayList lms;  AST t, b;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case OP_NEGATE:
			{
				AST __t264 = _t;
				b = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_NEGATE);
				_t = _t.getFirstChild();
				lms=symSpec(_t,efac);
				_t = _retTree;
				_t = __t264;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      // The inner list is folded into one negation element, and a fresh list is
				      // made so that nothing else from this call sits beside it.
				      ms = efac.mkMiniTestNegateGlobal(lms);
				      all = new ArrayList();
				      all.add(ms);
				}
				break;
			}
			case FSTYPE:
			{
				AST __t265 = _t;
				t = _t==ASTNULL ? null :(AST)_t;
				match(_t,FSTYPE);
				_t = _t.getFirstChild();
				RelArg type=annoType(_t);
				_t = _retTree;
				// mFeats appends to the same list it is given and returns that list, so after this
				// call all holds the feature tests in tree order.
				all=mFeats(_t,efac,type,all);
				_t = _retTree;
				_t = __t265;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      // The type test is inserted at index 0 after mFeats has filled the list, so
				      // it comes before the feature tests; two features give three elements with
				      // the type test first.
				      all.add(0, efac.mkMiniTestType(type));
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return all;
	}
	
	/**
	 * Dispatches DESCEND, ASCEND, DONT_MOVE and DELEGATE to their own rules; only opDescend needs
	 * the type, so the other rules receive only the factory.
	 */
	public final MiniTest  mOp(AST _t,
		RelArg type, FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniTest test = null;
		
		AST mOp_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case DESCEND:
			{
				MiniTest descend=opDescend(_t,type,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					test = descend;
				}
				break;
			}
			case ASCEND:
			{
				MiniTest ascend=opAscend(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					test = ascend;
				}
				break;
			}
			case DONT_MOVE:
			{
				MiniTest pause=opPause(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					test = pause;
				}
				break;
			}
			case DELEGATE:
			{
				MiniTest delegate=opDelegate(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					test = delegate;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return test;
	}
	
	/**
	 * Parses DESCEND with up to two children: an optional feature name and, only after it, an
	 * optional TEST marker. DESCEND alone gives r null and the flag false; DESCEND(FNAME(x)) gives
	 * r for x and false; DESCEND(FNAME(x), TEST) gives r and true.
	 */
	public final MiniTest  opDescend(AST _t,
		RelArg type, FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniTest test=null;
		
		AST opDescend_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		MiniTestDescend md=null; RelArg r=null; AST b=null;
		
		try {      // for error handling
			AST __t270 = _t;
			AST tmp2_AST_in = (AST)_t;
			match(_t,DESCEND);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case FNAME:
			{
				r=ftrName(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case TEST:
				{
					b = _t==ASTNULL ? null :(AST)_t;
					match(_t,TEST);
					_t = _t.getNextSibling();
					break;
				}
				// Type 3 is NULL_TREE_LOOKAHEAD, the type ASTNULL reports, so this case means no
				// further child exists.
				case 3:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(_t);
				}
				}
				}
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t270;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      // Only whether a TEST node was seen is passed on; the TEST node's own text and
			      // children are ignored.
			      md = efac.mkMiniTestDescendInto(type, r, b!=null );
			}
			// This assignment sits outside the guessing check; during a trial md is still null, so
			// null is returned.
			test = md;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return test;
	}
	
	/**
	 * ASCEND is a leaf: it is matched and passed over, and mkMiniTest is called with code 11 and
	 * no type or argument.
	 */
	public final MiniTest  opAscend(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniTest test=null;
		
		AST opAscend_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST tmp3_AST_in = (AST)_t;
			match(_t,ASCEND);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      test = efac.mkMiniTest(11);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return test;
	}
	
	/**
	 * Parses DELEGATE(FEATNAME) and passes the child's raw text to mkMiniTestDelegate; unlike
	 * ftrName, no leading backslash is removed. The text is read again through d.getFirstChild()
	 * because the matched child is not kept in a variable.
	 */
	public final MiniTest  opDelegate(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniTestDelegate mtp=null;
		
		AST opDelegate_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST d = null;
		AST opDelegate_AST = null;
		
		try {      // for error handling
			AST __t271 = _t;
			d = _t==ASTNULL ? null :(AST)_t;
			match(_t,DELEGATE);
			_t = _t.getFirstChild();
			AST tmp4_AST_in = (AST)_t;
			match(_t,FEATNAME);
			_t = _t.getNextSibling();
			_t = __t271;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      mtp = efac.mkMiniTestDelegate(d.getFirstChild().getText());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mtp;
	}
	
	/**
	 * DONT_MOVE is a leaf handled like ASCEND, using code 14.
	 */
	public final MiniTest  opPause(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniTest test=null;
		
		AST opPause_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST tmp5_AST_in = (AST)_t;
			match(_t,DONT_MOVE);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      test = efac.mkMiniTest(14);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return test;
	}
	
	/**
	 * Parses TYPE(ANNOTYPE) into kind 12 with the image "[type: ...]". annoNewType, annoCloseType
	 * and annoPromoteType match the same shape and build the same kind.
	 */
	public final RelArg  annoType(AST _t) throws RecognitionException {
		RelArg rel=new RelArg();
		
		AST annoType_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST annoType_AST = null;
		
		try {      // for error handling
			AST __t268 = _t;
			AST tmp6_AST_in = (AST)_t;
			match(_t,TYPE);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,ANNOTYPE);
			_t = _t.getNextSibling();
			_t = __t268;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      rel = new RelArg(12,n.getText());
			      rel.setStringImage("[type: "+rel.getValString()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses MFEATS and appends one MiniTest per child to the list passed in, which is also the
	 * list returned; the caller's list is changed in place, not copied.
	 */
	public final ArrayList  mFeats(AST _t,
		FSTElementFactory efac,   RelArg type,  ArrayList all
	) throws RecognitionException, SymbolCompileException {
		ArrayList res = all;
		
		AST mFeats_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t285 = _t;
			AST tmp7_AST_in = (AST)_t;
			match(_t,MFEATS);
			_t = _t.getFirstChild();
			{
			_loop287:
			do {
				if (_t==null) _t=ASTNULL;
				// The loop continues while the next child's type is a member of _tokenSet_0 and
				// stops at the first child that is not. Any children after that child are left
				// unchecked when the walk rewinds.
				if ((_tokenSet_0.member(_t.getType()))) {
					MiniTest m=mFeat(_t,efac,type);
					_t = _retTree;
					if (inputState.guessing==0) {
					        // A null test, which mFeat returns after a reported error, is still
					        // added, so the list can hold null entries.
					        res.add(m);
					}
				}
				else {
					break _loop287;
				}
				
			} while (true);
			}
			_t = __t285;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return res;
	}
	
	/**
	 * Builds the match side of a symbol line. EMPTY, DOWN and UP are leaves, each mapped to its
	 * own factory call; MATCH(spec) turns the symSpec list into one multi test.
	 */
	public final MSymbol  mSymbol(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MSymbol ms = null;
		
		AST mSymbol_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		ArrayList mtl; String allCond = new String();
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EMPTY:
			{
				AST tmp8_AST_in = (AST)_t;
				match(_t,EMPTY);
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
					  ms =  efac.mkMiniTestEmpty();
				}
				break;
			}
			case DOWN:
			{
				AST tmp9_AST_in = (AST)_t;
				match(_t,DOWN);
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      ms =  efac.mkMiniTestEmptyDown();
				}
				break;
			}
			case UP:
			{
				AST tmp10_AST_in = (AST)_t;
				match(_t,UP);
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      ms =  efac.mkMiniTestEmptyUp();
				}
				break;
			}
			case MATCH:
			{
				AST __t275 = _t;
				AST tmp11_AST_in = (AST)_t;
				match(_t,MATCH);
				_t = _t.getFirstChild();
				mtl=symSpec(_t,efac);
				_t = _retTree;
				_t = __t275;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      for(int i=0; i<mtl.size(); i++) {
                        MiniTest mt = (MiniTest)mtl.get(i);
                        allCond += "\n" + mt.toStringImage();
					  }
				      // The whole list goes to mkMultiTest, with the type test first as symSpec
				      // arranges it.
				      ms = efac.mkMultiTest(mtl);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return ms;
	}
	
	/**
	 * Same shape and kind as annoType, labelled "[new type: ...]"; annoStart uses it for the type
	 * named under TYPE_OPEN.
	 */
	public final RelArg  annoNewType(AST _t) throws RecognitionException {
		RelArg rel=new RelArg();
		
		AST annoNewType_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST annoNewType_AST = null;
		
		try {      // for error handling
			AST __t292 = _t;
			AST tmp12_AST_in = (AST)_t;
			match(_t,TYPE);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,ANNOTYPE);
			_t = _t.getNextSibling();
			_t = __t292;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      rel = new RelArg(12,n.getText());
			      rel.setStringImage("[new type: "+rel.getValString()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Same TYPE(ANNOTYPE) shape again; annoEnd uses it for the type named under TYPE_CLOSE.
	 */
	public final RelArg  annoCloseType(AST _t) throws RecognitionException {
		RelArg rel=new RelArg();
		
		AST annoCloseType_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST annoCloseType_AST = null;
		
		try {      // for error handling
			AST __t293 = _t;
			AST tmp13_AST_in = (AST)_t;
			match(_t,TYPE);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,ANNOTYPE);
			_t = _t.getNextSibling();
			_t = __t293;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      rel = new RelArg(12,n.getText());
			      rel.setStringImage("[new type: "+rel.getValString()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Same shape, labelled "[promote to type: ...]"; annoPromote reads its type through this rule.
	 */
	public final RelArg  annoPromoteType(AST _t) throws RecognitionException {
		RelArg rel=new RelArg();
		
		AST annoPromoteType_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST annoPromoteType_AST = null;
		
		try {      // for error handling
			AST __t294 = _t;
			AST tmp14_AST_in = (AST)_t;
			match(_t,TYPE);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,ANNOTYPE);
			_t = _t.getNextSibling();
			_t = __t294;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      rel = new RelArg(12,n.getText());
			      rel.setStringImage("[promote to type: "+rel.getValString()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses SUPERTYPE(ANNOTYPE) into kind 12 with the image "[supertype: ...]".
	 */
	public final RelArg  superType(AST _t) throws RecognitionException {
		RelArg rel=new RelArg();
		
		AST superType_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST n = null;
		AST superType_AST = null;
		
		try {      // for error handling
			AST __t295 = _t;
			AST tmp15_AST_in = (AST)_t;
			match(_t,SUPERTYPE);
			_t = _t.getFirstChild();
			n = _t==ASTNULL ? null :(AST)_t;
			match(_t,ANNOTYPE);
			_t = _t.getNextSibling();
			_t = __t295;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      rel = new RelArg(12,n.getText());
			      rel.setStringImage("[supertype: "+rel.getValString()+"]");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses TYPE_OPEN(TYPE(name), optional SUPERTYPE) and asks the factory for a post with code 1
	 * for the new type. A reported error leaves the result null.
	 */
	public final MiniPost  annoStart(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniPost mp = null;
		
		AST annoStart_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		RelArg newtype; RelArg supertype = null;
		
		try {      // for error handling
			AST __t288 = _t;
			AST tmp16_AST_in = (AST)_t;
			match(_t,TYPE_OPEN);
			_t = _t.getFirstChild();
			newtype=annoNewType(_t);
			_t = _retTree;
			{
			// A SUPERTYPE child is consumed when present, so the walk ends at the right place;
			// case 3 covers the end of the children.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case SUPERTYPE:
			{
				supertype=superType(_t);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t288;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      mp = (supertype==null)? efac.mkMiniPost(  
            					1, newtype ) :
            					efac.mkMiniPost(  
            					1, newtype );
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mp;
	}
	
	/**
	 * Parses TYPE_CLOSE(TYPE(name), optional TFEATS). Feature posts from tFeats go into the list
	 * first, then the close post (code 2) for the named type is put at index 0. With two features,
	 * the result is [close, post 1, post 2].
	 */
	public final ArrayList  annoEnd(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		ArrayList mlp = new ArrayList();
		
		AST annoEnd_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		RelArg oldtype;
		
		try {      // for error handling
			AST __t290 = _t;
			AST tmp17_AST_in = (AST)_t;
			match(_t,TYPE_CLOSE);
			_t = _t.getFirstChild();
			oldtype=annoCloseType(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case TFEATS:
			{
				mlp=tFeats(_t,efac,oldtype,mlp);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t290;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      mlp.add(0, efac.mkMiniPost(
            			 2, oldtype) );
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mlp;
	}
	
	/**
	 * Parses TFEATS and appends one MiniPost per child to the passed list, which is returned. The
	 * loop stops at the first child whose type is not in _tokenSet_1.
	 */
	public final ArrayList  tFeats(AST _t,
		FSTElementFactory efac,   RelArg atype,  ArrayList mlp
	) throws RecognitionException, SymbolCompileException {
		ArrayList res = mlp;
		
		AST tFeats_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		boolean untyped = false;
		
		try {      // for error handling
			AST __t302 = _t;
			AST tmp18_AST_in = (AST)_t;
			match(_t,TFEATS);
			_t = _t.getFirstChild();
			{
			_loop304:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					MiniPost mp=tFeat(_t,efac,atype);
					_t = _retTree;
					if (inputState.guessing==0) {
					        res.add(mp);
					        // A null post, whether from the factory or from a reported error
					        // inside tFeat, is recorded rather than rejected at once, so all
					        // children are still walked.
					        if( mp == null) untyped = true;
					}
				}
				else {
					break _loop304;
				}
				
			} while (true);
			}
			_t = __t302;
			_t = _t.getNextSibling();
			
			  // After the whole TFEATS subtree is consumed, and only outside a trial, any null
			  // post aborts with an UntypedVariableException. The exception is built from a bundle
			  // name, the key untyped_variable and an empty argument array.
			  if (inputState.guessing==0 && untyped) throw new UntypedVariableException(
					  "com.ibm.talent.jfst.symbol.FstSymbols_Messages", "untyped_variable", new Object[0]);
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return res;
	}
	
	/**
	 * Parses TYPE_PROMOTE(TYPE(name), optional TFEATS) in the same way as annoEnd, but the head
	 * post uses code 4 and the name read by annoPromoteType.
	 */
	public final ArrayList  annoPromote(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		ArrayList mlp = new ArrayList();
		
		AST annoPromote_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		RelArg atype;
		
		try {      // for error handling
			AST __t298 = _t;
			AST tmp19_AST_in = (AST)_t;
			match(_t,TYPE_PROMOTE);
			_t = _t.getFirstChild();
			atype=annoPromoteType(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case TFEATS:
			{
				mlp=tFeats(_t,efac,atype,mlp);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t298;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			        // Inserted at index 0 after the feature posts, so the promote post leads the
			        // list.
			        mlp.add(0, efac.mkMiniPost(4, atype));
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mlp;
	}
	
	/**
	 * Parses TYPE_DELETE with an optional TFEATS child. The node has no TYPE child of its own, so
	 * feature posts use the atype passed in.
	 */
	public final ArrayList  annoDelete(AST _t,
		FSTElementFactory efac,   RelArg atype
	) throws RecognitionException, SymbolCompileException {
		ArrayList mlp = new ArrayList();
		
		AST annoDelete_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t278 = _t;
			AST tmp20_AST_in = (AST)_t;
			match(_t,TYPE_DELETE);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case TFEATS:
			{
				mlp=tFeats(_t,efac,atype,mlp);
				_t = _retTree;
				break;
			}
			case 3:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t278;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      // Unlike in annoEnd and annoPromote, the code 3 post is appended after the
			      // feature posts instead of being inserted first, and it is given a null type
			      // argument.
			      mlp.add(efac.mkMiniPost(3, null));
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mlp;
	}
	
	/**
	 * Parses TYPE_UPDATE, whose TFEATS child is required: there is no case for an empty child
	 * list, so tFeats reports a missing TFEATS as a mismatch. No head post is added, so the list
	 * holds only the feature posts.
	 */
	public final ArrayList  annoUpdate(AST _t,
		FSTElementFactory efac,   RelArg atype
	) throws RecognitionException, SymbolCompileException {
		ArrayList mlp = new ArrayList();
		
		AST annoUpdate_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST __t282 = _t;
			AST tmp21_AST_in = (AST)_t;
			match(_t,TYPE_UPDATE);
			_t = _t.getFirstChild();
			mlp=tFeats(_t,efac,atype,mlp);
			_t = _retTree;
			_t = __t282;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mlp;
	}
	
	/**
	 * Turns one feature action into a MiniPost for atype. OP_ASSIGN, OP_ASSIGN_DELAYED, OP_INCR
	 * and OP_DECR read a target with transArg and a value with transVal, and use codes 6, 15, 10
	 * and 11. OP_SET_TRUE and OP_SET_FALSE take only a feature name. OP_FIND takes a target, a
	 * feature name and a symSpec list.
	 */
	public final MiniPost  tFeat(AST _t,
		FSTElementFactory efac,   RelArg atype
	) throws RecognitionException, SymbolCompileException {
		MiniPost mp=null;
		
		AST tFeat_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST q = null;
		
		
		RelArg val,f;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case OP_ASSIGN:
			{
				AST __t306 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_ASSIGN);
				_t = _t.getFirstChild();
				// The target must be a feature, a pseudo feature or a variable; transArg rejects
				// literals.
				f=transArg(_t);
				_t = _retTree;
				val=transVal(_t);
				_t = _retTree;
				_t = __t306;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				        mp = efac.mkMiniPost(
				        				6, atype, f, val);
				}
				break;
			}
			case OP_ASSIGN_DELAYED:
			{
				AST __t307 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_ASSIGN_DELAYED);
				_t = _t.getFirstChild();
				f=transArg(_t);
				_t = _retTree;
				val=transVal(_t);
				_t = _retTree;
				_t = __t307;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				        mp = efac.mkMiniPost(
				         15, atype, f, val );
				}
				break;
			}
			case OP_INCR:
			{
				AST __t308 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_INCR);
				_t = _t.getFirstChild();
				f=transArg(_t);
				_t = _retTree;
				val=transVal(_t);
				_t = _retTree;
				_t = __t308;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				       mp = efac.mkMiniPost(
				         10, atype, f, val );
				}
				break;
			}
			case OP_DECR:
			{
				AST __t309 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_DECR);
				_t = _t.getFirstChild();
				f=transArg(_t);
				_t = _retTree;
				val=transVal(_t);
				_t = _retTree;
				_t = __t309;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				         mp = efac.mkMiniPost(
				         11, atype, f, val );
				}
				break;
			}
			case OP_SELF_INCR:
			{
				AST __t310 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_SELF_INCR);
				_t = _t.getFirstChild();
				f=transArg(_t);
				_t = _retTree;
				_t = __t310;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				       // The self forms have no value child, so a literal 1 is built in the shape
				       // numValue produces (kind 3, image "[numLiteral: 1]"). The post reuses the
				       // code of OP_INCR or OP_DECR, so OP_SELF_INCR on x gives the same post as
				       // OP_INCR of x by 1.
				       RelArg one = new RelArg(3,"1");
				       one.setStringImage("[numLiteral: "+one.getValString()+"]");
				       mp = efac.mkMiniPost(
				         10, atype, f, one );
				}
				break;
			}
			case OP_SELF_DECR:
			{
				AST __t311 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_SELF_DECR);
				_t = _t.getFirstChild();
				f=transArg(_t);
				_t = _retTree;
				_t = __t311;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				       RelArg one = new RelArg(3,"1");
				       one.setStringImage("[numLiteral: "+one.getValString()+"]");
				       mp = efac.mkMiniPost(
				         11, atype, f, one );
				}
				break;
			}
			case DELETE:
			case COPY:
			{
				// DELETE and COPY are leaves handled by tOp, which does not use atype.
				MiniPost op=tOp(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					mp = op;
				}
				break;
			}
			case OP_SET_TRUE:
			{
				AST __t312 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_SET_TRUE);
				_t = _t.getFirstChild();
				f=ftrName(_t);
				_t = _retTree;
				_t = __t312;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				        // The third argument is null because a set-to-true action has no value
				        // child; OP_SET_FALSE below does the same with code 9.
				        mp = efac.mkMiniPost(
				        				8, atype, f, null );
				}
				break;
			}
			case OP_SET_FALSE:
			{
				AST __t314 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_SET_FALSE);
				_t = _t.getFirstChild();
				f=ftrName(_t);
				_t = _retTree;
				_t = __t314;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				        mp = efac.mkMiniPost(
				        				9, atype, f, null );
				}
				break;
			}
			case OP_FIND:
			{
				AST __t313 = _t;
				q = _t==ASTNULL ? null :(AST)_t;
				match(_t,OP_FIND);
				_t = _t.getFirstChild();
				f=transArg(_t);
				_t = _retTree;
				// OP_FIND's children come in a fixed order: the target, then the feature name,
				// then the typed sub-pattern.
				RelArg fi=ftrName(_t);
				_t = _retTree;
				ArrayList l=symSpec(_t,efac);
				_t = _retTree;
				_t = __t313;
				_t = _t.getNextSibling();
				if (inputState.guessing==0) {
				      mp = efac.mkMiniPost(
				        				16, atype, f, fi, l );
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mp;
	}
	
	/**
	 * Dispatches the target of an action: FNAME, PFNAME or VAR, each returned unchanged from its
	 * rule.
	 */
	public final RelArg  transArg(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST transArg_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case FNAME:
			{
				RelArg ftrName78=null;
				ftrName78=ftrName(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = ftrName78;
				}
				break;
			}
			case PFNAME:
			{
				RelArg pseudoFName79=null;
				pseudoFName79=pseudoFName(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = pseudoFName79;
				}
				break;
			}
			case VAR:
			{
				RelArg varName80=null;
				varName80=varName(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = varName80;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Dispatches the value of an action over a different set than relArg: it adds PFNAME,
	 * SELF_ALT, JAVA_CLASS and ARRAY but has no REGEXP or ORTH case.
	 */
	public final RelArg  transVal(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST transVal_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXPR:
			{
				RelArg leafExpr81=null;
				leafExpr81=leafExpr(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = leafExpr81;
				}
				break;
			}
			case STRING:
			{
				RelArg qString82=null;
				qString82=qString(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = qString82;
				}
				break;
			}
			case PFNAME:
			{
				RelArg pseudoFName83=null;
				pseudoFName83=pseudoFName(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = pseudoFName83;
				}
				break;
			}
			case SELF_TFS:
			{
				RelArg selfTFS85=null;
				selfTFS85=selfTFS(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = selfTFS85;
				}
				break;
			}
			case SELF_ALT:
			{
				RelArg selfALT86=null;
				selfALT86=selfALT(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = selfALT86;
				}
				break;
			}
			case SELF_STR:
			{
				RelArg selfString87=null;
				selfString87=selfString(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = selfString87;
				}
				break;
			}
			case TRUE:
			case FALSE:
			{
				RelArg boolValue84=null;
				boolValue84=boolValue(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = boolValue84;
				}
				break;
			}
			case NULL:
			{
				RelArg nullValue88=null;
				nullValue88=nullValue(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = nullValue88;
				}
				break;
			}
			case JAVA_CLASS:
			{
				RelArg jclassValue89=null;
				jclassValue89=jclassValue(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = jclassValue89;
				}
				break;
			}
			case ARRAY:
			{
				RelArg arrayFS90=null;
				arrayFS90=arrayFS(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = arrayFS90;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Dispatches DELETE to opDelete and COPY to opCopy; any other node type is reported and null
	 * is returned.
	 */
	public final MiniPost  tOp(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniPost mp=null;
		
		AST tOp_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case DELETE:
			{
				MiniPost delete=opDelete(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					mp = delete;
				}
				break;
			}
			case COPY:
			{
				MiniPost copy=opCopy(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					mp = copy;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mp;
	}
	
	/**
	 * DELETE is a leaf, and its post is made from code 12 alone, with no type or argument.
	 */
	public final MiniPost  opDelete(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniPost mp = null;
		
		AST opDelete_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST tmp22_AST_in = (AST)_t;
			match(_t,DELETE);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			    mp = efac.mkMiniPost(
				        12 );
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mp;
	}
	
	/**
	 * COPY is a leaf handled in the same way, with code 13.
	 */
	public final MiniPost  opCopy(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		MiniPost mp = null;
		
		AST opCopy_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			AST tmp23_AST_in = (AST)_t;
			match(_t,COPY);
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			    mp = efac.mkMiniPost(
				        13);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return mp;
	}
	
	/**
	 * Parses the operand inside an expression: a feature, pseudo feature, variable or number.
	 * Strings and booleans are not accepted here.
	 */
	public final RelArg  atom(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST atom_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case FNAME:
			{
				RelArg ftrName38=null;
				ftrName38=ftrName(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = ftrName38;
				}
				break;
			}
			case PFNAME:
			{
				RelArg pseudoFName39=null;
				pseudoFName39=pseudoFName(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = pseudoFName39;
				}
				break;
			}
			case VAR:
			{
				RelArg varName40=null;
				varName40=varName(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = varName40;
				}
				break;
			}
			case NUMBER:
			case NEG_NUMBER:
			{
				RelArg numValue41=null;
				numValue41=numValue(_t);
				_t=_retTree;
				if (inputState.guessing==0) {
					rel = numValue41;
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Passes a single atom through unchanged; no operator nodes are read, so an expression holds
	 * exactly one atom.
	 */
	public final RelArg  prodExpr(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST prodExpr_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			RelArg atom37=null;
			atom37=atom(_t);
			_t=_retTree;
			if (inputState.guessing==0) {
				rel = atom37;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Wraps the atom's image in parentheses, changing the RelArg in place; leafExpr then adds its
	 * own label around that.
	 */
	public final RelArg  expression(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST expression_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		try {      // for error handling
			RelArg prodExpr36=null;
			prodExpr36=prodExpr(_t);
			_t=_retTree;
			if (inputState.guessing==0) {
				rel = prodExpr36;
				rel.setStringImage("("+rel.getStringImage()+")");
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Parses ARRAY with zero or more VAR children into one list-valued RelArg, appending each
	 * variable's value string followed by a comma to the image.
	 */
	public final RelArg  arrayFS(AST _t) throws RecognitionException {
		RelArg rel = new RelArg();
		
		AST arrayFS_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		List list = new ArrayList();
        StringBuilder tempString = new StringBuilder();
		AST arrayFS_AST = null;
		
		try {      // for error handling
			AST __t316 = _t;
			AST tmp24_AST_in = (AST)_t;
			match(_t,ARRAY);
			_t = _t.getFirstChild();
			{
			_loop318:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==VAR)) {
					RelArg r=varName(_t);
					_t = _retTree;
					if (inputState.guessing==0) {
						list.add(r); tempString.append(r.getValString()); tempString.append(',');
					}
				}
				else {
					break _loop318;
				}
				
			} while (true);
			}
			_t = __t316;
			_t = _t.getNextSibling();
			// For variables a and b, the builder holds "a,b," and the deletion that follows leaves
			// "a,b". The size check matters: with no variables the builder is empty, and deleting
			// from index -1 would throw StringIndexOutOfBoundsException.
			if (inputState.guessing==0) {
			        // drop the trailing separator
			        if( list.size() > 0 ) tempString.delete(tempString.length()-1,tempString.length());
			        rel = new RelArg(list);
			        rel.setStringImage(tempString.toString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return rel;
	}
	
	/**
	 * Builds the transduce side from one of five top nodes. Open, close and promote read the type
	 * named in their own subtree, while update and delete use the type passed in from symLine.
	 * Each branch joins the display image of every post, one per line, under the heading "
	 * transduce:" and stores the result as the symbol string.
	 */
	public final TSymbol  tSymbol(AST _t,
		FSTElementFactory efac,   RelArg type
	) throws RecognitionException, SymbolCompileException {
		TSymbol ts = null;
		
		AST tSymbol_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		
		ArrayList mpl;  String allPosts = new String("    transduce:");
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case TYPE_OPEN:
			{
				MiniPost mp=annoStart(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					
					  allPosts += "\n"+ mp.getStringImage();
			
					    ts = efac.mkTSymbol(mp);
			
					   if( ts != null )
          			     ts.setSymbolString(allPosts);
				}
				break;
			}
			case TYPE_CLOSE:
			{
				mpl=annoEnd(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					
					 for(int i=0; i<mpl.size(); i++) {
                        MiniPost mp = (MiniPost)mpl.get(i);
                        allPosts += "\n"+ mp.getStringImage();
					 }
					
					    ts = efac.mkTSymbol(mpl);
			
					    if( ts != null )
                          ts.setSymbolString(allPosts);
				}
				break;
			}
			case TYPE_UPDATE:
			{
				mpl=annoUpdate(_t,efac,type);
				_t = _retTree;
				if (inputState.guessing==0) {
					// The update branch builds its text in a separate string, with an extra marker
					// line between the heading and the post images.
					String d = allPosts + "\n    [op update anno just matched]";
			
					 for(int i=0; i<mpl.size(); i++) {
                        MiniPost mp = (MiniPost)mpl.get(i);
                        d += "\n"+ mp.getStringImage();
					 }
					
					 ts = efac.mkTSymbol(mpl);
			 
					
					   if( ts != null )
                          ts.setSymbolString(d);
				}
				break;
			}
			case TYPE_DELETE:
			{
				mpl=annoDelete(_t,efac,type);
				_t = _retTree;
				if (inputState.guessing==0) {
					
					  for(int i=0; i<mpl.size(); i++) {
                        MiniPost mp = (MiniPost)mpl.get(i);
                        allPosts += "\n"+ mp.getStringImage();
					  }
					
					 ts = efac.mkTSymbol(mpl);
			 
					
					  // Besides the text, this branch sets post type 3 on the symbol, the same
					  // code annoDelete uses for its delete post.
					  ts.setSymbolString(allPosts);
					  ts.setPostType(3);
				}
				break;
			}
			case TYPE_PROMOTE:
			{
				mpl=annoPromote(_t,efac);
				_t = _retTree;
				if (inputState.guessing==0) {
					
					 for(int i=0; i<mpl.size(); i++) {
                        MiniPost mp = (MiniPost)mpl.get(i);
                        allPosts += "\n"+ mp.getStringImage();
					 }
					
					    ts = efac.mkTSymbol(mpl);
			
					   if( ts != null )
                          ts.setSymbolString(allPosts);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return ts;
	}
	
	/**
	 * Parses SYMBOL(match side, optional transduce side) into a Symbol. The transduce side
	 * receives a kind 12 RelArg built from the match side's getFSType(), which is the type that
	 * update and delete actions use. The symbol string is either the match image alone or the
	 * match image, a newline and the transduce text.
	 */
	public final Symbol  symLine(AST _t,
		FSTElementFactory efac
	) throws RecognitionException, SymbolCompileException {
		Symbol s=null;
		
		AST symLine_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST symLine_AST = null;
		
		MSymbol m;   TSymbol t=null;
			
		RelArg type=null;
		
		try {      // for error handling
			AST __t297 = _t;
			AST tmp25_AST_in = (AST)_t;
			match(_t,SYMBOL);
			_t = _t.getFirstChild();
			m=mSymbol(_t,efac);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Type 3 is the ASTNULL type, so a SYMBOL with only a match child leaves t null.
			case 3:
			{
				break;
			}
			case TYPE_OPEN:
			case TYPE_CLOSE:
			case TYPE_UPDATE:
			case TYPE_DELETE:
			case TYPE_PROMOTE:
			{
				t=tSymbol(_t,efac,new RelArg(12,m.getFSType()));
				_t = _retTree;
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			}
			_t = __t297;
			_t = _t.getNextSibling();
			if (inputState.guessing==0) {
			      s = new Symbol(m,t);
			      if( t == null)
                 	s.setSymbolString(m.toStringImage()); 
                  else
                 	s.setSymbolString(m.toStringImage()+"\n"+t.getSymbolString());
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return s;
	}
	
	
	/**
	 * Names indexed by token type, so _tokenNames[n] names type n; entries 4 to 6 are the quoted
	 * literals that boolValue and nullValue check as children.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"true\"",
		"\"false\"",
		"\"null\"",
		"EMPTY",
		"DOWN",
		"UP",
		"ASTERISK",
		"PLUS",
		"COMMA",
		"MINUS",
		"FSLASH",
		"SEMICOLON",
		"BRA",
		"KET",
		"TEST",
		"L_PAREN",
		"R_PAREN",
		"QMARK",
		"LOWLINE",
		"LETTER",
		"DIGIT",
		"LATIN",
		"ESC",
		"CRLF",
		"EXT_LATIN",
		"ANNOTYPE",
		"FULL_FEATNAME",
		"FEATNAME",
		"PSEUDO_FEATURE",
		"VARIABLE",
		"VAL_NUMBER",
		"VAL_NEG_NUMBER",
		"CLAZZ_NAME",
		"CLAZZ_LITERAL",
		"CLAZZ_ARG",
		"JAVA_CLASS_FEATURE",
		"ESCAPED_CHAR",
		"VAL_QSTRING",
		"ESCAPED_COLON",
		"ESCAPED_PCT",
		"ESCAPED_OTHER",
		"COLON_TO_QUOTE",
		"VAL_REGEX",
		"ORTHO_TEST",
		"SELFTFS",
		"SELFALT",
		"OP_EQUALS",
		"OP_MATCHES",
		"OP_LEQUAL",
		"OP_GEQUAL",
		"OP_LESS",
		"OP_GREATER",
		"OP_NEGATE",
		"OP_ASSIGN",
		"OP_ASSIGN_DELAYED",
		"OP_INCR",
		"OP_DECR",
		"OP_SELF_INCR",
		"OP_SELF_DECR",
		"OP_DESCEND",
		"OP_ASCEND",
		"OP_DONTMOVE",
		"OP_DELETE",
		"OP_COPY",
		"OP_DELEGATE",
		"WS",
		"COMMENT",
		"UNCODE_LETTER",
		"UNCODE_DIGIT",
		"SYMBOL",
		"MATCH",
		"FSTYPE",
		"TYPE",
		"MFEATS",
		"FNAME",
		"PFNAME",
		"VAR",
		"EXPR",
		"NUMBER",
		"NEG_NUMBER",
		"STRING",
		"REGEXP",
		"ORTH",
		"BOOL",
		"TRUE",
		"FALSE",
		"SELF_TFS",
		"SELF_ALT",
		"SELF_STR",
		"NULL",
		"JAVA_CLASS",
		"DESCEND",
		"ASCEND",
		"DONT_MOVE",
		"DELEGATE",
		"DELETE",
		"COPY",
		"TRANSDUCE",
		"SUPERTYPE",
		"TYPE_OPEN",
		"TYPE_CLOSE",
		"TYPE_UPDATE",
		"TYPE_DELETE",
		"TYPE_PROMOTE",
		"TFEATS",
		"OP_SET_TRUE",
		"OP_SET_FALSE",
		"OP_TEST_TRUE",
		"OP_TEST_FALSE",
		"OP_FIND",
		"ARRAY"
	};
	
	/**
	 * Bitmask of the token types that may start one mFeat child; the mFeats loop runs while the
	 * next child is a member.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 142989288169013248L, 422244677320704L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	/**
	 * Bitmask of the token types that may start one tFeat child, tested in the same way by the
	 * tFeats loop.
	 */
	private static final long[] mk_tokenSet_1() {
		long[] data = { 9079256848778919936L, 668606148902912L, 0L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	
	}
