package com.ibm.dltj.builder.types;

import com.ibm.dltj.builder.BuildContext;
import com.ibm.dltj.builder.BuildStopException;
import com.ibm.dltj.builder.Log;
import com.ibm.dltj.builder.proxy.ProxyFactory;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.xsd.XSDElementDeclaration;

/**
 * Type info factory.<br>
 * <br>
 * Builds <code>NestedElementInfo</code> for a schema element
 * declaration from its annotations.
 */
public class TypeInfoFactory {
  /** singleton */
  private static TypeInfoFactory s_instance
  = new TypeInfoFactory();
  
  /**
   * Constructor.
   */
  private TypeInfoFactory() {
    // singleton - can't create from outside
  }
  
  /**
   * Get nested type infos.
   * 
   * @param elementDef element def
   * @param context build context
   * @param proxyFactory proxy factory
   * @return type info
   * @throws BuildStopException on error
   */
  public static NestedElementInfo getTypeInfo(final XSDElementDeclaration elementDef,
                                      final BuildContext context,
                                      final ProxyFactory proxyFactory)
        throws BuildStopException {
      // All callers share one instance; it holds no state, so calls do not affect each other.
      return s_instance.getTypeInfoMap(elementDef, context, proxyFactory);
  }
 
  /**
   * Get nested type infos.
   * 
   * @param elementDef element def
   * @param context build context
   * @param proxyFactory proxy factory
   * @return type info
   * @throws BuildStopException on error
   */
  private NestedElementInfo getTypeInfoMap(final XSDElementDeclaration elementDef,
                                           final BuildContext context,
                                           final ProxyFactory proxyFactory)
        throws BuildStopException {
    AnnotationInfo annotations = new AnnotationInfo();
    // Annotations are parsed once and shared by every type info built for this element.
    annotations.parseAll(elementDef, context);
    
    Set<AnnotationType> typesSet = annotations.getAnnotationTypes();
    
    // Type infos are ordered by AnnotationType's natural order, not by the order the annotations
    // appear.
    Map<AnnotationType,TypeInfo> typeInfoMap = new TreeMap<AnnotationType,TypeInfo>();
      
    for (AnnotationType type : typesSet) {
      if (Log.isTraceEnabled()) {
        Log.logTrace("trace.type", type, elementDef.getName()); //$NON-NLS-1$
      }
      
      TypeInfo info = type.getTypeInfo(elementDef, annotations, 
            context, proxyFactory);

      // A type that yields no type info stops the build, so a partial type map is never returned.
      if (info == null) {
        Log.logError("error.badtype", type, elementDef.getName()); //$NON-NLS-1$
        throw new BuildStopException();
      }
      typeInfoMap.put(type, info);
    }
      
    // The child map of the returned info starts empty; children are added separately.
    return new NestedElementInfo(elementDef, typeInfoMap,
                                 annotations.getAttributes());
  }
}
