/*
 * Callback run after an update, given the root object.
 */
package com.ibm;

public interface RankListener {
    public void postUpdate(Object root);
}
