/*
 * Turns one symbol's text into a Symbol. NTFstLexer lexes the text, NTFstParser parses it into a
 * tree, and a fresh NTFstChainer walks that tree and builds the Symbol with the shared
 * FSTElementFactory. Parse and lexing errors come back as SymbolCompileException keyed
 * compile_symbol_failed, with the text and the cause's message as arguments. setPostEmpty changes
 * the factory and so affects the compiles that follow.
 */
package com.ibm.talent.jfst.symbol;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.StringReader;

import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

public class SymbolCompiler
{

  /**
   * This is read once at class load, and only the value 1 turns on printing the parse tree.
   */
  private static final boolean VERBOSE = "1".equals(System.getProperty("JFST.VERBOSE"));

  private final Logger logger;
  
  private final FSTElementFactory factory;

  static String getCopyright()
  {
    return "\n\n" + "(C) Copyright Example Software Co. 2006, 2013." + "\n\n";
  }

  public SymbolCompiler(FSTElementFactory factory, Logger logger)
  {
    this.logger = logger;
    this.factory = factory;
  }

  public Symbol compileSymbol(String symbolText) throws SymbolCompileException
  {
    logger.log(Level.FINEST, symbolText);
    // Callers pass text without a trailing semicolon, which is added here, so X becomes X;.
    String symbolLine = new String(symbolText + ";");
    NTFstLexer lexer = new NTFstLexer(new StringReader(symbolLine));
    NTFstParser parser = new NTFstParser(lexer);
    CommonAST symbolLineTree = null;
    try
    {
      parser.symLine();
      symbolLineTree = (CommonAST) parser.getAST();
      if (VERBOSE)
        System.out.println(" Symbol tree :" + symbolLineTree.toStringList());
      Symbol symbol = new NTFstChainer().symLine(symbolLineTree, factory);
      // The dump is built only when FINE logging is on, and the TSymbol part is added only when
      // the symbol has one.
      if (logger.isLoggable(Level.FINE))
      {
        String symbolDump = symbol.getMSymbol().toStringImage();
        if (symbol.getTSymbol() != null)
          symbolDump = symbolDump.concat("    " + symbol.getTSymbol().getStringImage());
        logger.log(Level.FINEST, " Symbol dump\n" + symbolDump + "\n");
      }
      return symbol;
    }
    catch (UntypedVariableException e)
    {
      // The exception is rethrown as the same type, wrapping the original with the text and its
      // message, and without the SEVERE log line the other handlers write.
      throw new UntypedVariableException("compile_symbol_failed",
              new Object[]
              { symbolText, e.getMessage() }, e);
    }
    catch (SymbolCompileException e)
    {
      logger.log(Level.SEVERE,
              "Symbol " + symbolText + "failed compilation. Compilation continues until all grammars have compiled");
      throw new SymbolCompileException("compile_symbol_failed",
              new Object[]
              { symbolText, e.getMessage() }, e);
    }
    catch (RecognitionException e)
    {
      logger.log(Level.SEVERE,
              "Symbol " + symbolText + "failed compilation. Compilation continues until all grammars have compiled");
      throw new SymbolCompileException("compile_symbol_failed",
              new Object[]
              { symbolText, e.getMessage() }, e);
    }
    catch (TokenStreamException e)
    {
      logger.log(Level.SEVERE,
              "Symbol " + symbolText + "failed compilation. Compilation continues until all grammars have compiled");
      throw new SymbolCompileException("compile_symbol_failed",
              new Object[]
              { symbolText, e.getMessage() }, e);
    }
  }
  
  public void setPostEmpty(boolean delegablePostEmpty) {
    // The factory is held by reference, so this flag reaches every later compileSymbol call.
    factory.postEmpty = delegablePostEmpty;
  }

}
