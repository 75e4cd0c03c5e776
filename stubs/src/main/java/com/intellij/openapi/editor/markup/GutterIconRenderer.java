// Stand-in for the IDE host's GutterIconRenderer: only where a gutter icon sits.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
  public enum Alignment { LEFT, RIGHT, CENTER }
}
