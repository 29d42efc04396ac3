/*
 * Collects parser output as text and a type map. Options and flattened expressions are appended to
 * one buffer as statements ending in ";" and a newline. Tag values fill a map from a node's text
 * to the sorted set of texts further down its left-hand chain. parse clears both before delegating
 * to the inherited parse, so results are read through the getters after parse returns and are
 * replaced by the next call.
 */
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
  /**
   * getStatements returns this live buffer, so a later parse changes what callers already hold.
   */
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
      // An option named foo is written as !!foo; followed by a newline.
      _statements.append("!!").append(option).append(";\n");
  }

  protected void flatten(ParseNode expr)
  {
      expr.flatten(_statements);
      _statements.append(";\n");
  }

  // Records, under the text of the left-hand node, the texts of all
  // further left-hand nodes down the chain.
  protected void addTagValue(Integer thisTagEntry, ParseNode tagValVar) {
      super.addTagValue(thisTagEntry, tagValVar);
      
      // For a chain a, b, c (each the left-hand node of the one before), b and c are recorded
      // under a, and the set drops repeats; with no left-hand node nothing is recorded.
      ParseNode node = tagValVar.getLeftHandNode();
      if(node == null) 
          return;
      
      String type = node.getText();
      
      Set featureNames = (Set) _typeDataMap.get(type);
      if(featureNames == null) {
          featureNames = new TreeSet();
          _typeDataMap.put(type, featureNames);
      }
      
      while(true) {
          node = node.getLeftHandNode();
          if(node == null) 
              break;
          String featureName = node.getText();
          featureNames.add(featureName);
      }
  }
}
