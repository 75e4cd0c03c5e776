// Stand-in for the host Python plug-in's Parsing: the base of its recursive-descent parsers (token tests and moves
// over the context's PsiBuilder).
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;

public class Parsing {
  protected final ParsingContext myContext;
  protected final PsiBuilder myBuilder;

  protected Parsing(ParsingContext context) {
    myContext = context;
    myBuilder = context.getBuilder();
  }

  public ParsingContext getParsingContext() {
    return myContext;
  }

  public ExpressionParsing getExpressionParser() {
    return getParsingContext().getExpressionParser();
  }

  public StatementParsing getStatementParser() {
    return getParsingContext().getStatementParser();
  }

  public FunctionParsing getFunctionParser() {
    return getParsingContext().getFunctionParser();
  }

  protected IElementType getReferenceType() {
    return PyElementTypes.REFERENCE_EXPRESSION;
  }

  protected boolean checkMatches(IElementType token, String message) {
    if (myBuilder.getTokenType() == token) {
      myBuilder.advanceLexer();
      return true;
    }
    myBuilder.error(message);
    return false;
  }

  protected void assertCurrentToken(IElementType tokenType) {
    if (myBuilder.getTokenType() != tokenType) throw new IllegalStateException("expected " + tokenType + " at " + myBuilder.getCurrentOffset());
  }

  protected boolean atToken(IElementType tokenType) {
    return myBuilder.getTokenType() == tokenType;
  }

  protected boolean atToken(IElementType tokenType, String tokenText) {
    return myBuilder.getTokenType() == tokenType && tokenText.equals(myBuilder.getTokenText());
  }

  protected boolean atAnyOfTokens(IElementType... tokenTypes) {
    IElementType current = myBuilder.getTokenType();
    for (IElementType type : tokenTypes) {
      if (current != null && current == type) return true;
    }
    return false;
  }

  protected void nextToken() {
    myBuilder.advanceLexer();
  }

  protected static void buildTokenElement(IElementType type, PsiBuilder builder) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(type);
  }
}
