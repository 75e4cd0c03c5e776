package com.jetbrains.mako.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;

/**
 * Python statements inside Mako attribute values (namespace import/module, call expr): names are Mako references,
 * and a statement may end where the Mako construct around it ends (the closing quote, the tag end or the end of a
 * substitution) without a line break.
 */
public class MakoStatementParsing extends StatementParsing {
  /**
   * These tokens close the Mako construct around a statement. Meeting one where a statement should
   * end counts as its end, with no line break needed.
   */
  private static final TokenSet MAKO_ENDS = TokenSet.create(MakoTokenTypes.MAKO_TAG_END, MakoTokenTypes.ATTR_END_DELIM,
                                                            MakoTokenTypes.SUBSTITUTION_END, MakoTokenTypes.TAG_END,
                                                            MakoTokenTypes.EMPTY_TAG_END);

  public MakoStatementParsing(ParsingContext context) {
    super(context, null);
  }

  @Override
  protected IElementType getReferenceType() {
    return MakoElementTypes.REFERENCE;
  }

  @Override
  public ExpressionParsing getExpressionParser() {
    return myContext.getExpressionParser();
  }

  @Override
  protected void checkEndOfStatement() {
    // The statement ends here without consuming the token, so the Mako parser around it still
    // finds its closing token. Any other token gets the usual Python end-of-statement check.
    if (MAKO_ENDS.contains(myBuilder.getTokenType())) return;
    super.checkEndOfStatement();
  }
}
