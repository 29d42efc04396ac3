package com.ibm.rational.dct.ui.querylist;

/**
 * Marks the classes that extensions of the queryFactory extension point contribute for a provider.
 */
public interface IQueryExtension {
}
