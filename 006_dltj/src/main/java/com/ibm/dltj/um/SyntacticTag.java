/*
 * Maps syntactic roles to short lowercase codes and parses text back to a role. A static map,
 * keyed by each constant's name and also by its code, resolves the input, and OTHER is returned
 * for anything not found.
 */
package com.ibm.dltj.um;

import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public enum SyntacticTag
{
  @NonNull SUBJECT("subj"),
  @NonNull PREDICATE("pred"),
  @NonNull OBJECT("obj"),
  @NonNull IOBJECT("iobj"),
  @NonNull COMPLEMENT("comp"),
  @NonNull CONJUNCTION("conj"),
  @NonNull COORDINATE("coord"),
  @NonNull OTHER("other");

  @NonNull
  private final String _syntacticTag;
  
  private SyntacticTag(@NonNull String syntacticTag)
  {
    _syntacticTag = syntacticTag;
  }
  
  @NonNull
  public String getSyntacticTag()
  {
    return _syntacticTag;
  }
  
  private static final Map<String, SyntacticTag> _map = 
    new HashMap<String, SyntacticTag>(values().length*2);
  
  static
  {
    for (SyntacticTag e: values())
    {
      _map.put(e.name(), e);
      _map.put(e._syntacticTag, e);
    }
  }
  
  @NonNull
  public static SyntacticTag parse(@Nullable String s)
  {
    // HashMap.get accepts null, so a null or unknown string misses here and falls through to
    // OTHER.
    SyntacticTag e = _map.get(s);
    return e != null ? e : OTHER;
  }
}
