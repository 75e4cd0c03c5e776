package com.jetbrains.jinja2.template.parsing.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

class Parsing {
  protected PsiBuilder myPsiBuilder;

  protected Parsing(PsiBuilder psiBuilder) {
    myPsiBuilder = psiBuilder;
  }

  /**
   * Wraps the current token in an element of the given type and advances over it.
   */
  public void createTokenElement(IElementType type) {
    final PsiBuilder.Marker marker = mark();
    advance();
    marker.done(type);
  }

  /**
   * Reports an error at the current token and advances over it.
   */
  protected void consumeErrorToken(String msg) {
    error(msg);
    advance();
  }

  /**
   * Wraps token in an error element, advances over it.
   */
  protected void errorToken(final String msg) {
    final PsiBuilder.Marker err = mark();
    advance();
    err.error(msg);
  }

  /**
   * Checks whether current token is in the set.
   */
  public boolean hasTokenType(TokenSet tokenSet) {
    return tokenSet.contains(myPsiBuilder.getTokenType());
  }

  /**
   * Checks whether the upcoming tokens match the given types in order.
   */
  public boolean hasTokenTypeSequence(IElementType... types) {
    for (int i = 0; i < types.length; ++i) {
      if (myPsiBuilder.lookAhead(i) != types[i])
        return false;
    }
    return true;
  }

  /**
   * Checks whether current token is equal to one of the tokens in types.
   */
  public boolean hasTokenType(IElementType type, IElementType... types) {
    final IElementType tokenType = myPsiBuilder.getTokenType();
    if (tokenType == type)
      return true;
    for (IElementType t : types) {
      if (tokenType == t)
        return true;
    }
    return false;
  }


  public boolean hasTokenText(final String text) {
    return text.equals(myPsiBuilder.getTokenText());
  }


  /**
   * Marks the current token
   */
  public PsiBuilder.Marker mark() {
    return myPsiBuilder.mark();
  }

  /**
   * Whether the parsing is at the end of the input.
   */
  protected boolean eof() {
    return myPsiBuilder.eof();
  }

  /**
   * Advances over current token.
   */
  public void advance() {
      if (myPsiBuilder.getTokenType() == DjangoTemplateTokenTypes.DJANGO_UNCLOSED_VERBATIM) {
          myPsiBuilder.advanceLexer();
          error("Verbatim block without {% endverbatim %}");
      }
      if (myPsiBuilder.getTokenType() == DjangoTemplateTokenTypes.DJANGO_UNCLOSED_BLOCK_COMMENT) {
        myPsiBuilder.advanceLexer();
        error("Block comment without {% endcomment %}");
      }

    myPsiBuilder.advanceLexer();
  }

  /**
   * Raises an error with current token.
   */
  public void error(String message) {
    myPsiBuilder.error(message);
  }

  /**
   * Wraps current token in an error element with the given message and advances over it.
   */
  public void errorAdvance(final String message) {
    final PsiBuilder.Marker keyword = myPsiBuilder.mark();
    advance();
    keyword.error(message);
  }
}
