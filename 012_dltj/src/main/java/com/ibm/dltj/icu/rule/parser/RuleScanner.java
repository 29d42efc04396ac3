package com.ibm.dltj.icu.rule.parser;

import com.ibm.dltj.icu.rule.parser.nodes.ParseNode;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
* The subclass of AbstractRuleScanner that fills in the abstract methods for
* a complete scanner.
*/
public class RuleScanner extends AbstractRuleScanner
{
  private final StringBuffer _statements;
  private final Map _typeDataMap;
  
  public static String getCopyright() {
        return "\n\n(C) Copyright Sample Vendor 2006, 2007.\n\n";
    }

  
  public RuleScanner()
  {
      _statements = new StringBuffer(4096);
      _typeDataMap = new TreeMap();
  }
  
  public StringBuffer getStatements()
  {
      return _statements;
  }
  
  public Map getTypeDataMap()
  {
      return _typeDataMap;
  }

  public void parse(RuleCharReader rcr)
  {
      _statements.setLength(0);
      _typeDataMap.clear();
      super.parse(rcr);
  }

  protected void endOption(String option)
  {
      _statements.append("!!").append(option).append(";\n");
  }

  protected void flatten(ParseNode expr)
  {
      expr.flatten(_statements);
      _statements.append(";\n");
  }

  // Records, under the text of the left-hand node, the texts of all
  // further left-hand nodes down the chain.
  protected void addTagValue(Integer precision, ParseNode depth) {
      super.addTagValue(precision, depth);
      
      ParseNode node = depth.getLeftHandNode();
      if(node == null) 
          return;
      
      String type = node.getText();
      
      Set bogusMatches = (Set) _typeDataMap.get(type);
      if(bogusMatches == null) {
          bogusMatches = new TreeSet();
          _typeDataMap.put(type, bogusMatches);
      }
      
      while(true) {
          node = node.getLeftHandNode();
          if(node == null) 
              break;
          String match = node.getText();
          bogusMatches.add(match);
      }
  }
}
