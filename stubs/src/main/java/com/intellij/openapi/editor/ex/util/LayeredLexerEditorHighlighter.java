// Stand-in for the IDE host's LayeredLexerEditorHighlighter: the base highlighter's tokens, where a token of a
// registered layer type is split into the tokens (and colours) of that layer's highlighter. Layers are brought up
// to date (updateLayers) before each text is highlighted.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayeredLexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private final Map<IElementType, LayerDescriptor> myLayers = new HashMap<>();
  private final List<Object[]> myTokens = new ArrayList<>();

  /**
   * The scheme is ignored in this stub; the host's highlighter keeps it to turn the keys into
   * colours.
   */
  public LayeredLexerEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme scheme) {
    myHighlighter = highlighter;
  }

  public void registerLayer(IElementType tokenType, LayerDescriptor layerHighlighter) {
    myLayers.put(tokenType, layerHighlighter);
  }

  public void unregisterLayer(IElementType tokenType) {
    myLayers.remove(tokenType);
  }

  private Lexer myLexer;

  public Lexer getLexer() {
    if (myLexer == null) myLexer = myHighlighter.getHighlightingLexer();
    return myLexer;
  }

  protected boolean updateLayers() {
    return false;
  }

  @Override
  public void setText(CharSequence text) {
    updateLayers();
    myTokens.clear();
    Lexer lexer = getLexer();
    lexer.start(text);
    for (; lexer.getTokenType() != null; lexer.advance()) {
      LayerDescriptor layer = myLayers.get(lexer.getTokenType());
      if (layer == null || layer.getLayerHighlighter() == null) {
        myTokens.add(new Object[]{lexer.getTokenType(), lexer.getTokenStart(), lexer.getTokenEnd(),
          myHighlighter.getTokenHighlights(lexer.getTokenType())});
        continue;
      }
      SyntaxHighlighter inner = layer.getLayerHighlighter();
      Lexer innerLexer = inner.getHighlightingLexer();
      innerLexer.start(text, lexer.getTokenStart(), lexer.getTokenEnd(), 0);
      for (; innerLexer.getTokenType() != null; innerLexer.advance()) {
        // Only the layer highlighter's keys are kept for these tokens; the host's layered
        // highlighter can also lay a background key from the layer under them.
        myTokens.add(new Object[]{innerLexer.getTokenType(), innerLexer.getTokenStart(), innerLexer.getTokenEnd(),
          inner.getTokenHighlights(innerLexer.getTokenType())});
      }
    }
  }

  @Override
  public HighlighterIterator createIterator(int startOffset) {
    int index = 0;
    while (index < myTokens.size() && (int)myTokens.get(index)[2] <= startOffset) index++;
    int first = index;
    return new HighlighterIterator() {
      int myIndex = first;

      @Override public IElementType getTokenType() { return (IElementType)myTokens.get(myIndex)[0]; }

      @Override public int getStart() { return (int)myTokens.get(myIndex)[1]; }

      @Override public int getEnd() { return (int)myTokens.get(myIndex)[2]; }

      @Override public TextAttributesKey[] getTextAttributesKeys() { return (TextAttributesKey[])myTokens.get(myIndex)[3]; }

      @Override public void advance() { myIndex++; }

      @Override public void retreat() { myIndex--; }

      @Override public boolean atEnd() { return myIndex < 0 || myIndex >= myTokens.size(); }
    };
  }
}
