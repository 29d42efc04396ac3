/*
 * Parses single rule symbols with NTFstParser and prints each tree as a nested s-expression whose
 * node names come from NTFstChainer's token table, so every expected string shows the tree in the
 * token types the walker matches on. tree and render serve the match, transduce and syntax-error
 * tests, while the delegate test compiles whole symbols through SymbolCompiler over a one-type
 * UIMA type system.
 */
package com.ibm.talent.jfst.symbol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.junit.jupiter.api.Test;

import antlr.ANTLRException;
import antlr.collections.AST;

import com.ibm.talent.jfst.type.TypeResolver;
import com.ibm.talent.jfst.type.TypeSystemMappingSource;

/**
 * The symbol grammar: the trees NTFstParser builds, in the token types NTFstChainer walks, and
 * its syntax errors.
 */
class NTFstParserTest {

  /** The tree of one symbol, parsed as SymbolCompiler does, with each node's walker token name. */
  static String tree(String symbol) throws ANTLRException {
    // The ';' is appended because symLine parses a complete symbol line, and the AST is read only
    // after symLine has returned.
    NTFstParser parser = new NTFstParser(new NTFstLexer(new StringReader(symbol + ";")));
    parser.symLine();
    return render(parser.getAST());
  }

  static String render(AST t) {
    // Token types index NTFstChainer._tokenNames, so parser and chainer must share token
    // numbering. A leaf prints its bare name when its text equals that name, as MFEATS does, and
    // otherwise NAME:text, as in ANNOTYPE:Sentence.
    String name = NTFstChainer._tokenNames[t.getType()];
    if (t.getFirstChild() == null)
      return name.equals(t.getText()) ? name : name + ":" + t.getText();
    // An inner node prints as (NAME child ...), with its children in sibling order and rendered
    // recursively; its own text is not shown.
    StringBuilder sb = new StringBuilder("(").append(name);
    for (AST c = t.getFirstChild(); c != null; c = c.getNextSibling())
      sb.append(' ').append(render(c));
    return sb.append(')').toString();
  }

  @Test
  void matchSymbols() throws Exception {
    assertEquals("(SYMBOL (MATCH (FSTYPE (TYPE ANNOTYPE:Sentence) MFEATS)))", tree("Sentence[]"));
    assertEquals("(SYMBOL EMPTY:<empty>)", tree("<empty>"));
    assertEquals("(SYMBOL (MATCH (OP_NEGATE (FSTYPE (TYPE ANNOTYPE:Token) MFEATS))))", tree("!Token[]"));
    // Each test inside the brackets becomes one MFEATS child, in source order. A leading ! wraps
    // the test in OP_NEGATE, @pause yields DONT_MOVE, and the backslash before _f stays in the
    // FEATNAME text.
    assertEquals("(SYMBOL (MATCH (FSTYPE (TYPE ANNOTYPE:Token) (MFEATS"
        + " (OP_EQUALS (EXPR (PFNAME PSEUDO_FEATURE:_string)) (STRING VAL_QSTRING:\"x\"))"
        + " (OP_NEGATE (OP_GEQUAL (EXPR (FNAME FEATNAME:len)) (EXPR (NUMBER VAL_NUMBER:3))))"
        + " (OP_TEST_TRUE (FNAME FEATNAME:cap)) (OP_TEST_FALSE (FNAME FEATNAME:\\_f))"
        + " (DESCEND (FNAME FEATNAME:kids) TEST:?) DONT_MOVE ASCEND (DELEGATE FEATNAME:d)"
        + " (OP_LESS (EXPR (VAR VARIABLE:$v)) (EXPR (NEG_NUMBER VAL_NEG_NUMBER:-2)))"
        + " (OP_MATCHES (SELF_STR ASTERISK:*) (REGEXP VAL_REGEX:\"a.*\"))"
        + " (OP_EQUALS (EXPR (PFNAME PSEUDO_FEATURE:_string)) (ORTH ORTHO_TEST:*UPPER))"
        + " (OP_EQUALS (EXPR (FNAME FEATNAME:head)) (FSTYPE (TYPE ANNOTYPE:Token) MFEATS))"
        + " (OP_MATCHES (EXPR (PFNAME PSEUDO_FEATURE:_type)) (OP_NEGATE (FSTYPE (TYPE ANNOTYPE:Lemma) MFEATS)))))))",
        tree("Token[_string == \"x\", !len >= 3, +cap, -\\_f, @descend(kids?), @pause, @ascend, @delegate(d),"
            + " $v < -2, * ~= #\"a.*\", _string == *UPPER, head == Token[], _type ~= !Lemma[]]"));
  }

  @Test
  void transduceSymbols() throws Exception {
    // A leading <down> becomes a DOWN leaf where a MATCH would stand, and +City(Place) opens City
    // with Place as its SUPERTYPE.
    assertEquals("(SYMBOL DOWN:<down> (TYPE_OPEN (TYPE ANNOTYPE:City) (SUPERTYPE ANNOTYPE:Place)))",
        tree("<down>/+City(Place)"));
    // A := assignment gives OP_ASSIGN_DELAYED and n++ gives a one-child OP_SELF_INCR. The
    // JAVA_CLASS text loses the space after the comma but keeps the one inside the quoted y z.
    assertEquals("(SYMBOL (MATCH (FSTYPE (TYPE ANNOTYPE:Token) MFEATS)) (TYPE_CLOSE (TYPE ANNOTYPE:City) (TFEATS"
        + " (OP_ASSIGN (FNAME FEATNAME:a) (EXPR (NUMBER VAL_NUMBER:1)))"
        + " (OP_ASSIGN_DELAYED (FNAME FEATNAME:b) (EXPR (VAR VARIABLE:$v)))"
        + " (OP_SELF_INCR (FNAME FEATNAME:n)) (OP_DECR (FNAME FEATNAME:m) (EXPR (NUMBER VAL_NUMBER:2)))"
        + " (OP_SET_TRUE (FNAME FEATNAME:f)) (OP_SET_FALSE (FNAME FEATNAME:g))"
        + " (OP_FIND (FNAME FEATNAME:x) (FNAME FEATNAME:heads) (FSTYPE (TYPE ANNOTYPE:Token) MFEATS))"
        + " (OP_ASSIGN (FNAME FEATNAME:c) (JAVA_CLASS JAVA_CLASS_FEATURE:@@a.B(x,\"y z\"))))))",
        tree("Token[]/-City[a = 1, b := $v, n++, m -= 2, +f, -g, x = heads ? Token[], c = @@a.B(x, \"y z\")]"));
    // A bare /[...] with no type gives TYPE_UPDATE. The escaped quote inside the last string
    // literal reaches the tree text without its backslash, and null renders with its quoted
    // keyword as the token name.
    assertEquals("(SYMBOL (MATCH (FSTYPE (TYPE ANNOTYPE:Token) MFEATS)) (TYPE_UPDATE (TFEATS"
        + " (OP_ASSIGN (FNAME FEATNAME:a) (ARRAY (VAR VARIABLE:$x) (VAR VARIABLE:$y)))"
        + " (OP_ASSIGN (FNAME FEATNAME:b) (SELF_TFS SELFTFS:@this)) (OP_ASSIGN (FNAME FEATNAME:c) (SELF_ALT SELFALT:@alt))"
        + " (OP_ASSIGN (FNAME FEATNAME:d) (NULL \"null\":null)) (OP_ASSIGN (PFNAME PSEUDO_FEATURE:_string) (STRING VAL_QSTRING:\"q\"\")))))",
        tree("Token[]/[a = [$x,$y], b = @this, c = @alt, d = null, _string = \"q\\\"\"]"));
    assertEquals("(SYMBOL (MATCH (FSTYPE (TYPE ANNOTYPE:Token) MFEATS)) TYPE_DELETE)", tree("Token[]/!"));
    assertEquals("(SYMBOL (MATCH (FSTYPE (TYPE ANNOTYPE:Token) MFEATS)) (TYPE_PROMOTE (TYPE ANNOTYPE:Town) (TFEATS DELETE COPY)))",
        tree("Token[]/>Town[@delete, @copy]"));
  }

  @Test
  void delegateKeepsItsTargetSymbol() throws Exception {
    // The type system holds only uima.tt.TokenAnnotation, so Token resolves through the uima.tt.
    // namespace given to TypeSystemMappingSource.
    TypeSystemDescription tsd = UIMAFramework.getResourceSpecifierFactory().createTypeSystemDescription();
    tsd.addType("uima.tt.TokenAnnotation", "", "uima.tcas.Annotation");
    TypeSystem ts = CasCreationUtils.createCas(tsd, null, null).getTypeSystem();
    TypeResolver r = new TypeResolver("en");
    r.setTypeSystemSource(new TypeSystemMappingSource(ts, "uima.tt."));
    SymbolCompiler c = new SymbolCompiler(new FSTElementFactory(ts, r, null, UIMAFramework.getLogger()),
        UIMAFramework.getLogger());
    Symbol city = c.compileSymbol("Token[@delegate(City)]"), town = c.compileSymbol("Token[@delegate(Town)]");
    // Symbols that differ only in their delegate target must compile to distinct M-symbols and
    // distinct symbol strings. The first symbol string is the failure message.
    assertFalse(city.getMSymbol().equals(town.getMSymbol()));
    assertFalse(city.getSymbolString().equals(town.getSymbolString()), city.getSymbolString());
  }

  @Test
  void syntaxErrors() {
    // Each input must fail with ANTLRException: unclosed brackets, a missing operand, two symbols
    // on one line, an unknown @ directive, a type as the operand of <, features after an opening
    // +City, a bare feature in a closing -City, and an unterminated string.
    for (String bad : new String[] {"Token[", "Token[a ==]", "Token[] Token[]", "Token[@bogus]", "Token[a < Token[]]",
        "Token[]/+City[a = 1]", "Token[]/-City[a]", "Token[a = \"open"})
      assertThrows(ANTLRException.class, () -> tree(bad), bad);
  }
}
