package com.ibm.dltj.builder.attributes;

import com.ibm.dltj.builder.types.GlossName;

/**
 * A piece of attribute data from an XML input file.
 * Note - the field and element name are both stored, even though in
 * almost all cases, they're the same.  The only exceptions are
 * needed to handle the fact that this is XML (e.g. it's legal to
 * have an attribute name "class" on an element, but "class" is
 * a reserved keyword in Java).
 */
public class AttributeData extends ElementData implements Comparable  {

public AttributeData (String elName, String name, String value, GlossName glossName) {
  super (elName, name, value, glossName);
}

@Override
@SuppressWarnings("unchecked")
public boolean equals (Object comp) {
  if (!(comp instanceof AttributeData)) {
    return false;
  }
  return (compareTo(comp)==0);
}

@Override
@SuppressWarnings("unchecked")
public int compareTo (Object o) {
  AttributeData comp = ((AttributeData)o);
  return super.compareTo(comp);
}

}
