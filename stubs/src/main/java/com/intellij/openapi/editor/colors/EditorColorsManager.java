// Stand-in for the IDE host's EditorColorsManager: one plain global scheme.
package com.intellij.openapi.editor.colors;

public class EditorColorsManager {
  private static final EditorColorsManager INSTANCE = new EditorColorsManager();
  private final EditorColorsScheme myScheme = new EditorColorsScheme() {
  };

  public static EditorColorsManager getInstance() {
    return INSTANCE;
  }

  public EditorColorsScheme getGlobalScheme() {
    return myScheme;
  }
}
