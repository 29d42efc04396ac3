package com.ibm.dltj.builder.proxy;

import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Constants;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.codegen.AutoGlossManager;
import com.ibm.dltj.builder.types.GlossName;

import java.util.Map;
import java.util.TreeMap;

/**
 * The factory class that produces gloss proxies.
 *
 */

public class ProxyFactory {

  // attributes

  /** The map of gloss proxies indexed by gloss name */
  private final Map<GlossName, GlossProxy> _proxyMap = new TreeMap<GlossName, GlossProxy>();

  /** The map of container gloss proxies indexed by gloss name */
  private final Map<GlossName, ContainerGlossProxy> _containerProxyMap = new TreeMap<GlossName, ContainerGlossProxy>();

  /**
   * Create a new proxy factory.
   */

  public ProxyFactory() {
    super();
  }

  /**
   * Get the gloss proxy capable of handling the named gloss.
   *
   * @param glossName
   *          the gloss proxy to build.
   * @param   elName     the name of the current element.
   * @return  a gloss proxy instance or null if there is no gloss
   *          implied by the gloss name.
   * @throws  BuildStopException  if a fatal error occurs creating the proxy.
   */

  public GlossProxy getGlossProxy(final GlossName glossName, final String elName)
    throws BuildStopException {

    if (glossName == null) return null;

    // There is one proxy instance per gloss name for the factory's lifetime. Stateful proxies
    // therefore accumulate across every element that uses that name.
    GlossProxy proxy = _proxyMap.get(glossName);
    if (proxy != null) return proxy;

    // User glosses get an AutoGlossProxy without any class lookup.
    if (glossName.isUserGloss()) return getAutoGlossProxy(glossName);
    
    // a cut/paste gloss is a special "auto" gloss that can take it's definition
    // from the schema directly that looks to the cut/paste logic for storage/retrieval

    if (glossName.equals(Constants.GLOSS_CUTPASTE)) {
        // The cut/paste gloss uses the auto proxy only when AutoGlossManager knows its class.
        // Otherwise it falls through to the standard name lookup.
        if (AutoGlossManager.getDefault().getGlossClass(glossName) != null) {
            return getCutPasteAutoGlossProxy(glossName);
        }
        
    }
    
    // glossName is non-null here, so this call either returns a class or throws.
    Class<?> theClass = getGlossProxyClass(glossName, elName);
    
    try {
        // The class must implement GlossProxy and have an accessible no-arg constructor.
        proxy = (GlossProxy) theClass.newInstance();
    } catch (InstantiationException e) {
      Log.logError("error.instex", e.getMessage());
      throw new BuildStopException();
    } catch (IllegalAccessException e) {
      Log.logError("error.illegalacc", e.getMessage());
      throw new BuildStopException();
    }
    _proxyMap.put(glossName, proxy);
    return proxy;
  }

  private GlossProxy getAutoGlossProxy(final GlossName glossName)
          throws BuildStopException {

    GlossProxy proxy = new AutoGlossProxy(glossName);
    _proxyMap.put(glossName, proxy);
    return proxy;
  }

  private GlossProxy getCutPasteAutoGlossProxy(final GlossName glossName)
          throws BuildStopException {

    GlossProxy proxy = new CutPasteAutoGlossProxy(glossName);
    _proxyMap.put(glossName, proxy);
    return proxy;
  }

  /**
   * Build the gloss proxy capable of handling the named gloss.
   *
   * @param glossName
   *          the gloss proxy to build.
   * @param   elName   the name of the current element.
   * @return  a gloss proxy instance or null if there is no gloss
   *          implied by the gloss name.
   * @throws  BuildStopException  if a fatal error occurs creating the proxy.
   */

  public ContainerGlossProxy getContainerGlossProxy(final GlossName glossName, final String elName)
    throws BuildStopException {
    if (glossName == null) return null;

    // This cache is separate from _proxyMap. A class implementing both interfaces, such as
    // TCRGlossProxy, gets two distinct instances for the same name.
    ContainerGlossProxy proxy = _containerProxyMap.get(glossName);
    if (proxy != null) return proxy;

    // Unlike getGlossProxy, there are no user or cut/paste special cases here.
    Class<?> theClass = getGlossProxyClass(glossName, elName);
    
    try {
        proxy = (ContainerGlossProxy) theClass.newInstance();
    } catch (InstantiationException e) {
      Log.logError("error.instex", e.getMessage());
      throw new BuildStopException();
    } catch (IllegalAccessException e) {
      Log.logError("error.illegalacc", e.getMessage());
      throw new BuildStopException();
    }
    _containerProxyMap.put(glossName, proxy);
    return proxy;
  }

  private static Class<?> getGlossProxyClass(final GlossName glossName, final String elName)
                              throws BuildStopException {
      if (glossName == null) return null;

      Class<?> result = null;
      String proxyName = getProxyName(glossName);
      if (proxyName == null) {
        Log.logError("error.noproxyname", glossName, elName);
        throw new BuildStopException();
      }

      try {
          result = Class.forName(proxyName);
      }
      catch (ClassNotFoundException e) {
        Log.logError("bad.class", proxyName, elName);
        throw new BuildStopException();
      }
      catch (NoClassDefFoundError e) {
        Log.logError("bad.classdef", proxyName, elName);
        throw new BuildStopException();
      } 

      return result;
  }

  /**
   * By convention, a standard gloss with class name X maps to com.ibm.dltj.builder.proxy.XProxy.
   * Non-standard names give null, which the caller reports as an error.
   */
  private static String getProxyName(final GlossName name) {
    if (!name.isStandardGloss()) return null;
    
    return "com.ibm.dltj.builder.proxy." + name.getClassName() + "Proxy";
  }
}
