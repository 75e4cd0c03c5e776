// Stand-in for the IDE host's TextAttributesKey: a named highlighting key with an optional fallback key.
package com.intellij.openapi.editor.colors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TextAttributesKey {
  private static final Map<String, TextAttributesKey> KEYS = new ConcurrentHashMap<>();
  private final String myExternalName;
  private final TextAttributesKey myFallback;

  private TextAttributesKey(String externalName, TextAttributesKey fallback) {
    myExternalName = externalName;
    myFallback = fallback;
  }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return createTextAttributesKey(externalName, null);
  }

  public static TextAttributesKey createTextAttributesKey(String externalName, TextAttributesKey fallback) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, fallback));
  }

  public String getExternalName() {
    return myExternalName;
  }

  public TextAttributesKey getFallbackAttributeKey() {
    return myFallback;
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
