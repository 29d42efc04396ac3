/*
 * Keeps an ordered list of progress listeners and hands each fired event to every one of them in
 * registration order. Registering a listener that is already in the list has no effect, so each
 * listener receives an event once.
 */
package com.ibm.dltj.builder.progress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BuildProgressListeners {
  private final List<BuildProgressListener> _progressListeners = new ArrayList<BuildProgressListener>();

  public void addListener(final BuildProgressListener listener) {
    // contains compares with equals, so a second registration of an equal listener is dropped
    // rather than notified twice.
    if (!_progressListeners.contains(listener)) {
      _progressListeners.add(listener);
    }
  }

  public void removeListener(final BuildProgressListener listener) {
    _progressListeners.remove(listener);
  }

  public boolean hasListeners() {
    return !_progressListeners.isEmpty();
  }

  public void fireListeners(final BuildProgressEvent event) {
    for (final Iterator<BuildProgressListener> iter = _progressListeners.iterator(); iter.hasNext();) {
      final BuildProgressListener listener = iter.next();
      // Listeners run on the caller's thread one after another; an exception thrown by one
      // propagates and the listeners after it do not see the event.
      listener.progress(event);
    }
  }
}
