package com.ibm.talent.jfst.symbol;

import java.util.ArrayList;

/**
 * Symbol compilation objects
 * 
 * 
 */
public class Symbol
{

  static String getCopyright()
  {
    return "\n\n(C) Copyright Example Software Co. 2006, 2013.\n\n";
  }

  private MSymbol mSymbol;
  private TSymbol tSymbol;
  private VSymbol vSymbol;
  private MSymbol regexSymbol;
  private String symbolString = "";

  /**
   * vSymbol and regexSymbol are derived only here. Setting mSymbol or tSymbol later does not
   * recompute them.
   */
  public Symbol(MSymbol mSymbol, TSymbol tSymbol)
  {
    this.mSymbol = mSymbol;
    this.tSymbol = tSymbol;
    if (tSymbol != null)
    {
      // vSymbol is created only when there is at least one vSet. Otherwise it stays null.
      ArrayList vSets = tSymbol.getVSets();
      if (vSets != null && vSets.size() > 0)
        vSymbol = new VSymbol(vSets);
    }
    if (mSymbol != null)
    {
      // Some symbols don't have regex matches.
      ArrayList groupedRegexes = mSymbol.getGroupedRegexes();
      // A null or empty list leaves regexSymbol null, so getRegexSymbol callers must allow null.
      if (groupedRegexes != null && groupedRegexes.size() > 0)
        regexSymbol = new MSymbol(groupedRegexes);
    }
  }

  /**
   * @return the mSymbol
   */
  public MSymbol getMSymbol()
  {
    return mSymbol;
  }

  /**
   * @param symbol
   *          the mSymbol to set
   */
  public void setMSymbol(MSymbol symbol)
  {
    mSymbol = symbol;
  }

  /**
   * @return the tSymbol
   */
  public TSymbol getTSymbol()
  {
    return tSymbol;
  }

  /**
   * @param symbol
   *          the tSymbol to set
   */
  public void setTSymbol(TSymbol symbol)
  {
    tSymbol = symbol;
  }
  
  /**
   * @return the vSymbol
   */
  public VSymbol getVSymbol()
  {
    return vSymbol;
  }

  /**
   * @param symbol
   *          the vSymbol to set
   */
  public void setVSymbol(VSymbol symbol)
  {
    vSymbol = symbol;
  }
  
  /**
   * @return the regexSymbol
   */
  public MSymbol getRegexSymbol()
  {
    return regexSymbol;
  }

  /**
   * @param symbol
   *          the regexSymbol to set
   */
  public void setRegexSymbol(MSymbol symbol)
  {
    regexSymbol = symbol;
  }
  
  /**
   * @return the symbolString
   */
  public String getSymbolString()
  {
    return symbolString;
  }

  /**
   * @param symbolString
   *          the symbolString to set
   */
  public void setSymbolString(String symbolString)
  {
    this.symbolString = symbolString;
  }
}
