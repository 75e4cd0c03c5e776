// Stand-in for the IDE host's TemplateDataElementType: the root type of a template file's data-language tree, which
// sees the template's text outside the given template-text type as outer elements (its lexer makes them so).
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import java.util.ArrayList;
import java.util.List;

public class TemplateDataElementType extends IFileElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(String debugName, Language language, IElementType templateElementType,
                                 IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  public IElementType getTemplateElementType() {
    return myTemplateElementType;
  }

  public IElementType getOuterElementType() {
    return myOuterElementType;
  }

  /**
   * The data language's lexer over a template's text: the runs the template lexer gives as template text go
   * through the data lexer, each starting in the state the one before ended in (so an attribute value goes on past a
   * template construct); each run between them is one token of the outer type.
   */
  public Lexer createTemplateDataLexer(Lexer templateLexer, Lexer dataLexer) {
    return new LexerBase() {
      private final List<Object[]> myTokens = new ArrayList<>();
      private CharSequence myBuffer = "";
      private int myEnd;
      private int myIndex;

      @Override
      public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        myBuffer = buffer;
        myEnd = endOffset;
        myIndex = 0;
        myTokens.clear();
        int outerStart = -1;
        int dataState = 0;
        for (templateLexer.start(buffer, startOffset, endOffset, 0); templateLexer.getTokenType() != null; templateLexer.advance()) {
          if (templateLexer.getTokenType() != myTemplateElementType) {
            if (outerStart < 0) outerStart = templateLexer.getTokenStart();
            continue;
          }
          if (outerStart >= 0) myTokens.add(new Object[]{myOuterElementType, outerStart, templateLexer.getTokenStart()});
          outerStart = -1;
          for (dataLexer.start(buffer, templateLexer.getTokenStart(), templateLexer.getTokenEnd(), dataState);
               dataLexer.getTokenType() != null; dataLexer.advance()) {
            myTokens.add(new Object[]{dataLexer.getTokenType(), dataLexer.getTokenStart(), dataLexer.getTokenEnd()});
          }
          dataState = dataLexer.getState();
        }
        if (outerStart >= 0) myTokens.add(new Object[]{myOuterElementType, outerStart, endOffset});
      }

      @Override public int getState() { return 0; }

      @Override public IElementType getTokenType() { return myIndex < myTokens.size() ? (IElementType)myTokens.get(myIndex)[0] : null; }

      @Override public int getTokenStart() { return myIndex < myTokens.size() ? (Integer)myTokens.get(myIndex)[1] : myEnd; }

      @Override public int getTokenEnd() { return myIndex < myTokens.size() ? (Integer)myTokens.get(myIndex)[2] : myEnd; }

      @Override public void advance() { myIndex++; }

      @Override public CharSequence getBufferSequence() { return myBuffer; }

      @Override public int getBufferEnd() { return myEnd; }
    };
  }
}
