// Stand-in for the IDE host's EditorColors: only the keys this plug-in uses.
package com.intellij.openapi.editor.colors;

public interface EditorColors {
  TextAttributesKey INJECTED_LANGUAGE_FRAGMENT = TextAttributesKey.createTextAttributesKey("INJECTED_LANGUAGE_FRAGMENT");
}
