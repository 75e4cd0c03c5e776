// Stand-in for the IDE host's LayerDescriptor: the highlighter of one layer of a layered editor highlighter.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public class LayerDescriptor {
  private final SyntaxHighlighter myHighlighter;

  public LayerDescriptor(SyntaxHighlighter highlighter, String tokenSeparator) {
    myHighlighter = highlighter;
  }

  public LayerDescriptor(SyntaxHighlighter highlighter, String tokenSeparator,
                         com.intellij.openapi.editor.colors.TextAttributesKey background) {
    myHighlighter = highlighter;
  }

  public SyntaxHighlighter getLayerHighlighter() {
    return myHighlighter;
  }
}
