// Stand-in for the IDE host's SyntaxHighlighterBase: packs one or two keys into the array a highlighter returns.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  protected static final TextAttributesKey[] EMPTY = new TextAttributesKey[0];

  public static TextAttributesKey[] pack(TextAttributesKey key) {
    return key == null ? EMPTY : new TextAttributesKey[]{key};
  }

  public static TextAttributesKey[] pack(TextAttributesKey key1, TextAttributesKey key2) {
    return key1 == null ? pack(key2) : key2 == null ? pack(key1) : new TextAttributesKey[]{key1, key2};
  }

  protected static void fillMap(java.util.Map<com.intellij.psi.tree.IElementType, TextAttributesKey> map,
                                com.intellij.psi.tree.TokenSet keys, TextAttributesKey value) {
    for (com.intellij.psi.tree.IElementType type : keys.getTypes()) map.put(type, value);
  }
}
