/*
 * Reduces an ambiguous tag: NONE returns it unchanged, while FIRST and RANDOM delegate to the
 * TagHandler's first and selectRandom. CRFProcessingUnit calls it only for tags the handler
 * reports as ambiguous.
 */
package com.ibm.dltj.uima_annotator.pos_analysis;

import com.ibm.dltj.tagger.TagHandler;

enum PostTagHandling {
  NONE {
    @Override
    public <T> T getTag(TagHandler<T> handler, T tag) {
      return tag;
    }
  },
  FIRST {
    @Override
    public <T> T getTag(TagHandler<T> handler, T tag) {
      return handler.first(tag);
    }
  },

  RANDOM {
    @Override
    public <T> T getTag(TagHandler<T> handler, T tag) {
      return handler.selectRandom(tag);
    }
  };

  static String getCopyright() {
    return "\n\n(C) Copyright Example Vendor 2003, 2010.\n\n";
  }

  abstract <T> T getTag(TagHandler<T> handler, T tag);
}
