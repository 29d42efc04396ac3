/*
 * Strategies for trimming a token's lemma entries. Each constant is also the comparator handed to
 * TokenInfo.removeDuplicates, so the fields it compares decide which entries count as duplicates.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.uima_annotator.lex_analysis.TokenInfo;

import java.util.Comparator;

enum PostLemmaEntryHandling implements Comparator<TokenInfo.LemmaEntry> {
  /**
   * Reduces the token by calling clear and then commitItem, and asserts there was at least one
   * entry; its comparator is never expected to be called.
   */
  BEST_ONLY {
    @Override
    void apply(TokenInfo token) {
      assert token.size() >= 1;
      token.clear();
      token.commitItem();
    }

    public int compare(TokenInfo.LemmaEntry o1, TokenInfo.LemmaEntry o2) {
      assert false;
      return 0;
    }
  },

  UNIQUE_LEMMA_STRING_AND_POS {
    @Override
    void apply(TokenInfo token) {
      token.removeDuplicates(this);
    }

    // Orders by pos first, then by lemma string, with null strings after non-null ones and two
    // nulls equal; e.g. pos 1 against pos 2 gives -1 whatever the strings are.
    public int compare(TokenInfo.LemmaEntry o1, TokenInfo.LemmaEntry o2) {
      int p1 = o1.pos;
      int p2 = o2.pos;
      if (p1 != p2)
        return p1 - p2;
      String s1 = o1.getLemmaString();
      String s2 = o2.getLemmaString();
      if (s1 == null) {
        return s2 == null ? 0 : 1;
      }
      if (s2 == null)
        return -1;
      return s1.compareTo(s2);
    }
  },

  UNIQUE_LEMMA_STRING {
    @Override
    void apply(TokenInfo token) {
      token.removeDuplicates(this);
    }

    // Uses the same string ordering without pos, so entries that share a lemma string are
    // duplicates even when their pos differs.
    public int compare(TokenInfo.LemmaEntry o1, TokenInfo.LemmaEntry o2) {
      String s1 = o1.getLemmaString();
      String s2 = o2.getLemmaString();
      if (s1 == null) {
        return s2 == null  ? 0 : 1;
      }
      if (s2 == null)
        return -1;
      return s1.compareTo(s2);
    }
  };

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

  abstract void apply(TokenInfo token);
}
