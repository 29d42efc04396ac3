header {
package com.ibm.talent.jfst.symbol;
}

/*
 * Symbol syntax of the JFST tables (ANTLR 2.7.7). SymbolCompiler feeds one symbol plus ";" to
 * NTFstParser.symLine(); the AST built here is what the tree walker NTFstChainer walks. The token
 * codes come from NTFstParseTokenTypes.txt (the values of NTFstParseTokenTypes.java).
 *
 *   symbol     := match [ "/" transduce ]
 *   match      := "<empty>" | "<down>" | "<up>" | spec
 *   spec       := "!" spec | Type "[" [ test { "," test } ] "]"
 *   test       := "!" test | "+" feat | "-" feat
 *               | "@descend" [ "(" feat ["?"] ")" ] | "@ascend" | "@pause" | "@delegate(" name ")"
 *               | arg op arg            op: == ~= <= >= < >
 *               | arg ("==" | "~=" | ">=") spec
 *   arg        := feat | _pseudo | $var | 12 | -3 | "string" | #"regex" | *ORTHO | @this | * | true | false | null
 *   transduce  := "+" Type [ "(" SuperType ")" ]          open an annotation
 *               | "-" Type [ posts ]                       close it
 *               | posts                                    update the matched annotation
 *               | "!" [ posts ]                            delete the matched annotation
 *               | ">" Type [ posts ]                       promote the matched annotation
 *   posts      := "[" [ post { "," post } ] "]"
 *   post       := target ("=" | ":=" | "+=" | "-=") value | target "++" | target "--"
 *               | target "=" feat "?" spec | "+" feat | "-" feat | "@delete" | "@copy"
 *   target     := feat | _pseudo | $var
 *   value      := arg | @alt | @@pkg.Class(arg,...) | "[" $var { "," $var } "]"
 *
 * A name is letters, digits, '_' and '.', starting with a letter; a leading '\' escapes the
 * first character of a feature name.
 */
class NTFstParser extends Parser;
options {
  importVocab = NTFstParse;
  exportVocab = NTFstGen;
  buildAST = true;
  k = 2;
  defaultErrorHandler = false;
}

symLine
  : mSymbol (FSLASH! tSymbol)? SEMICOLON! EOF!
    { ## = #(#[SYMBOL,"SYMBOL"], ##); }
  ;

mSymbol
  : EMPTY
  | DOWN
  | UP
  | symSpec { ## = #(#[MATCH,"MATCH"], ##); }
  ;

symSpec
  : OP_NEGATE^ symSpec
  | annoType BRA! mFeats KET! { ## = #(#[FSTYPE,"FSTYPE"], ##); }
  ;

annoType
  : n:FEATNAME { #n.setType(ANNOTYPE); ## = #(#[TYPE,"TYPE"], ##); }
  ;

superType
  : n:FEATNAME { #n.setType(ANNOTYPE); ## = #(#[SUPERTYPE,"SUPERTYPE"], ##); }
  ;

mFeats
  : (mFeat (COMMA! mFeat)*)? { ## = #(#[MFEATS,"MFEATS"], ##); }
  ;

mFeat
  : OP_NEGATE^ mFeat
  | mOp
  | PLUS! ftrName { ## = #(#[OP_TEST_TRUE,"OP_TEST_TRUE"], ##); }
  | MINUS! ftrName { ## = #(#[OP_TEST_FALSE,"OP_TEST_FALSE"], ##); }
  | relArg
    ( ( OP_EQUALS^ | OP_MATCHES^ | OP_GEQUAL^ )
      ( (FEATNAME BRA | OP_NEGATE) => symSpec | relArg )
    | ( OP_LEQUAL^ | OP_LESS^ | OP_GREATER^ ) relArg
    )
  ;

mOp
  : OP_DESCEND! (L_PAREN! ftrName (q:QMARK { #q.setType(TEST); })? R_PAREN!)?
    { ## = #(#[DESCEND,"DESCEND"], ##); }
  | OP_ASCEND! { ## = #[ASCEND,"ASCEND"]; }
  | OP_DONTMOVE! { ## = #[DONT_MOVE,"DONT_MOVE"]; }
  | OP_DELEGATE! L_PAREN! FEATNAME R_PAREN! { ## = #(#[DELEGATE,"DELEGATE"], ##); }
  ;

relArg
  : leafExpr | qString | regExp | orthoTest | selfTFS | selfString | boolValue | nullValue
  ;

leafExpr
  : atom { ## = #(#[EXPR,"EXPR"], ##); }
  ;

atom
  : ftrName | pseudoFName | varName | numValue
  ;

ftrName     : FEATNAME { ## = #(#[FNAME,"FNAME"], ##); } ;
pseudoFName : PSEUDO_FEATURE { ## = #(#[PFNAME,"PFNAME"], ##); } ;
varName     : VARIABLE { ## = #(#[VAR,"VAR"], ##); } ;
numValue
  : VAL_NUMBER { ## = #(#[NUMBER,"NUMBER"], ##); }
  | VAL_NEG_NUMBER { ## = #(#[NEG_NUMBER,"NEG_NUMBER"], ##); }
  ;
qString     : VAL_QSTRING { ## = #(#[STRING,"STRING"], ##); } ;
regExp      : VAL_REGEX { ## = #(#[REGEXP,"REGEXP"], ##); } ;
orthoTest   : ORTHO_TEST { ## = #(#[ORTH,"ORTH"], ##); } ;
selfTFS     : SELFTFS { ## = #(#[SELF_TFS,"SELF_TFS"], ##); } ;
selfALT     : SELFALT { ## = #(#[SELF_ALT,"SELF_ALT"], ##); } ;
selfString  : ASTERISK { ## = #(#[SELF_STR,"SELF_STR"], ##); } ;
boolValue
  : "true" { ## = #(#[TRUE,"TRUE"], ##); }
  | "false" { ## = #(#[FALSE,"FALSE"], ##); }
  ;
nullValue   : "null" { ## = #(#[NULL,"NULL"], ##); } ;
jclassValue : JAVA_CLASS_FEATURE { ## = #(#[JAVA_CLASS,"JAVA_CLASS"], ##); } ;
arrayFS
  : BRA! (varName (COMMA! varName)*)? KET! { ## = #(#[ARRAY,"ARRAY"], ##); }
  ;

tSymbol
  : PLUS! annoType (L_PAREN! superType R_PAREN!)? { ## = #(#[TYPE_OPEN,"TYPE_OPEN"], ##); }
  | MINUS! annoType (tFeats)? { ## = #(#[TYPE_CLOSE,"TYPE_CLOSE"], ##); }
  | tFeats { ## = #(#[TYPE_UPDATE,"TYPE_UPDATE"], ##); }
  | OP_NEGATE! (tFeats)? { ## = #(#[TYPE_DELETE,"TYPE_DELETE"], ##); }
  | OP_GREATER! annoType (tFeats)? { ## = #(#[TYPE_PROMOTE,"TYPE_PROMOTE"], ##); }
  ;

tFeats
  : BRA! (tFeat (COMMA! tFeat)*)? KET! { ## = #(#[TFEATS,"TFEATS"], ##); }
  ;

tFeat
  : (transArg OP_ASSIGN FEATNAME QMARK) =>
    transArg OP_ASSIGN! ftrName QMARK! symSpec { ## = #(#[OP_FIND,"OP_FIND"], ##); }
  | transArg
    ( OP_ASSIGN^ transVal
    | OP_ASSIGN_DELAYED^ transVal
    | OP_INCR^ transVal
    | OP_DECR^ transVal
    | OP_SELF_INCR^
    | OP_SELF_DECR^
    )
  | PLUS! ftrName { ## = #(#[OP_SET_TRUE,"OP_SET_TRUE"], ##); }
  | MINUS! ftrName { ## = #(#[OP_SET_FALSE,"OP_SET_FALSE"], ##); }
  | OP_DELETE! { ## = #[DELETE,"DELETE"]; }
  | OP_COPY! { ## = #[COPY,"COPY"]; }
  ;

transArg
  : ftrName | pseudoFName | varName
  ;

transVal
  : leafExpr | qString | selfTFS | selfALT | selfString | boolValue | nullValue | jclassValue | arrayFS
  ;


class NTFstLexer extends Lexer;
options {
  importVocab = NTFstParse;
  exportVocab = NTFstLex;
  k = 2;
  charVocabulary = '\u0003'..'\uFFFE';
  testLiterals = false;
  defaultErrorHandler = false;
}

WS
  : (' ' | '\t' | '\r' | '\n')+ { $setType(Token.SKIP); }
  ;

SEMICOLON : ';' ;
COMMA     : ',' ;
BRA       : '[' ;
KET       : ']' ;
L_PAREN   : '(' ;
R_PAREN   : ')' ;
QMARK     : '?' ;
FSLASH    : '/' ;
OP_NEGATE : '!' ;
OP_MATCHES : "~=" ;
OP_ASSIGN_DELAYED : ":=" ;

// "*" alone is the covered text; "*UPPER" and the like are orthographic tests
ASTERISK
  : '*' ( ('A'..'Z')+ { $setType(ORTHO_TEST); } )?
  ;

PLUS
  : '+' ( '=' { $setType(OP_INCR); } | '+' { $setType(OP_SELF_INCR); } )?
  ;

MINUS
  : '-' ( '=' { $setType(OP_DECR); } | '-' { $setType(OP_SELF_DECR); }
        | (DIGIT)+ { $setType(VAL_NEG_NUMBER); } )?
  ;

OP_EQUALS
  : '=' ( '=' | { $setType(OP_ASSIGN); } )
  ;

OP_LESS
  : ("<empty>") => "<empty>" { $setType(EMPTY); }
  | ("<down>") => "<down>" { $setType(DOWN); }
  | ("<up>") => "<up>" { $setType(UP); }
  | "<=" { $setType(OP_LEQUAL); }
  | '<'
  ;

OP_GREATER
  : '>' ( '=' { $setType(OP_GEQUAL); } )?
  ;

VAL_NUMBER : (DIGIT)+ ;

FEATNAME
  options { testLiterals = true; }
  : (LETTER | '\\' ~('\r' | '\n')) (LETTER | DIGIT | '_' | '.')*
  ;

PSEUDO_FEATURE
  : '_' (LETTER | DIGIT | '_')* ('?')?
  ;

VARIABLE
  : '$' (LETTER | DIGIT | '_')+
  ;

// the text keeps its quotes; \" and \\ stand for " and \
VAL_QSTRING
  : '"' ( ESC | ~('"' | '\\') )* '"'
  ;

// #"..." : the text is the quoted regular expression, backslashes kept
VAL_REGEX
  : '#'! '"' ( '\\' ~('\r' | '\n') | ~('"' | '\\') )* '"'
  ;

// "@" words; "@@pkg.Class(args)" names a normalizer class (text kept whole, blanks outside
// quotes dropped)
OP_DONTMOVE
  : '@'
    ( '@' CLAZZ_NAME '(' ( CLAZZ_LITERAL | ' '! | ~('"' | ')' | ' ') )* ')' { $setType(JAVA_CLASS_FEATURE); }
    | w:CLAZZ_NAME
      {
        String n = w.getText();
        if (n.equals("descend")) $setType(OP_DESCEND);
        else if (n.equals("ascend")) $setType(OP_ASCEND);
        else if (n.equals("pause")) $setType(OP_DONTMOVE);
        else if (n.equals("delegate")) $setType(OP_DELEGATE);
        else if (n.equals("delete")) $setType(OP_DELETE);
        else if (n.equals("copy")) $setType(OP_COPY);
        else if (n.equals("this")) $setType(SELFTFS);
        else if (n.equals("alt")) $setType(SELFALT);
        else throw new RecognitionException("unknown operator @" + n, getFilename(), getLine(), getColumn());
      }
    )
  ;

protected CLAZZ_NAME : LETTER (LETTER | DIGIT | '_' | '.' | '$')* ;
protected CLAZZ_LITERAL : '"' ( ~'"' )* '"' ;
protected ESC : '\\'! ('"' | '\\') ;
protected DIGIT : '0'..'9' ;
protected LETTER : 'a'..'z' | 'A'..'Z' | '\u00C0'..'\uFFFE' ;
