/*
 * Builds small UIMA type systems from name and supertype pairs and wraps each in a TypeResolver
 * whose TypeSystemMappingSource uses uima.tt. as the default namespace. The tests then check the
 * type name each symbol resolves to, or null when there is none.
 */
package com.ibm.talent.jfst.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.apache.uima.UIMAFramework;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.resource.metadata.TypeSystemDescription;
import org.apache.uima.util.CasCreationUtils;
import org.junit.jupiter.api.Test;

/**
 * How rule symbols resolve to types: type-system short names, name clashes, localized subtypes,
 * explicit mappings before type-system names, and the missing-type backup.
 */
class TypeResolverTest {

  /**
   * Arguments alternate type name and supertype name, so an odd count runs past the array end.
   * Every supertype must be built in or declared in the same call.
   */
  static TypeSystem typeSystem(String... types) throws Exception {
    TypeSystemDescription tsd = UIMAFramework.getResourceSpecifierFactory().createTypeSystemDescription();
    for (int i = 0; i < types.length; i += 2)
      tsd.addType(types[i], "", types[i + 1]);
    return CasCreationUtils.createCas(tsd, null, null).getTypeSystem();
  }

  static TypeResolver resolver(TypeSystem ts, String language) {
    TypeResolver r = new TypeResolver(language);
    r.setTypeSystemSource(new TypeSystemMappingSource(ts, "uima.tt."));
    return r;
  }

  static String name(TypeResolver r, String symbol) {
    // A symbol that resolves to nothing yields null, which is what the assertNull checks receive.
    org.apache.uima.cas.Type t = r.findLocalizedTypeForSymbol(symbol);
    return t == null ? null : t.getName();
  }

  @Test
  void shortNamesAndClashes() throws Exception {
    TypeSystem ts = typeSystem("a.b.TokenAnnotation", "uima.tcas.Annotation", "uima.tt.TokenAnnotation",
        "uima.tcas.Annotation", "x.Person", "uima.tcas.Annotation", "y.PersonAnnotation", "uima.tcas.Annotation");
    TypeResolver r = resolver(ts, "en");
    // the default namespace wins a clash, whatever the order of the types
    assertEquals("uima.tt.TokenAnnotation", name(r, "Token"));
    assertEquals("uima.tt.TokenAnnotation", name(r, "TokenAnnotation"));
    assertEquals("a.b.TokenAnnotation", name(r, "a.b.TokenAnnotation"));
    // a type named exactly like the symbol beats one that only drops "Annotation"
    assertEquals("x.Person", name(r, "Person"));
    assertEquals("y.PersonAnnotation", name(r, "PersonAnnotation"));
    assertNull(name(r, "Word"));
  }

  @Test
  void localizedSubtypes() throws Exception {
    TypeSystem ts = typeSystem("uima.tt.CityAnnotation", "uima.tcas.Annotation",
        "uima.tt.CityAnnotation_de", "uima.tt.CityAnnotation", "uima.tt.CityAnnotation_de_CH", "uima.tt.CityAnnotation",
        "uima.tt.CityAnnotation_default", "uima.tt.CityAnnotation", "uima.tt.Capital", "uima.tt.CityAnnotation");
    // The language tag picks a subtype by suffix. de-CH-x matches _de_CH even though x has no
    // subtype, de-AT falls back to _de, and fr has only _default. Without any suffixed subtypes
    // the base type itself comes back. Capital, though a City subtype, is not chosen in any of
    // these cases.
    assertEquals("uima.tt.CityAnnotation_de", name(resolver(ts, "de"), "City"));
    assertEquals("uima.tt.CityAnnotation_de_CH", name(resolver(ts, "de-CH-x"), "City"));
    assertEquals("uima.tt.CityAnnotation_de", name(resolver(ts, "de-AT"), "City"));
    assertEquals("uima.tt.CityAnnotation_default", name(resolver(ts, "fr"), "City"));
    TypeSystem plain = typeSystem("uima.tt.CityAnnotation", "uima.tcas.Annotation");
    assertEquals("uima.tt.CityAnnotation", name(resolver(plain, "fr"), "City"));
  }

  @Test
  void explicitMappingsFirstAndMissingTypeBackup() throws Exception {
    TypeSystem ts = typeSystem("uima.tt.CityAnnotation", "uima.tcas.Annotation", "uima.tt.TownAnnotation",
        "uima.tcas.Annotation", "com.ibm.langware.reserved.NonMappingAnnotation", "uima.tcas.Annotation");
    TypeResolver r = resolver(ts, "en");
    // Town maps to the City type even though uima.tt.TownAnnotation exists, so rule-bundle
    // mappings are consulted before type-system names. Village maps to a type the type system
    // lacks.
    TypeMapStore store = new TypeMapStore(Map.of("Town", "uima.tt.CityAnnotation", "Village", "no.such.Type"));
    store.loadTypesFromTypeSystem(ts);
    r.setRuleBundleMappings(store);
    assertEquals("uima.tt.CityAnnotation", name(r, "Town"));
    // The unresolvable Village mapping yields null until a MissingTypeMappingSource is set as
    // backup. The backup then supplies the reserved NonMappingAnnotation type.
    assertNull(name(r, "Village"));
    r.setBackupSource(new MissingTypeMappingSource(ts));
    assertEquals("com.ibm.langware.reserved.NonMappingAnnotation", name(r, "Village"));
  }
}
