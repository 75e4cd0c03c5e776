/*
 * Adapts Python expression parsing to Mako: references get Mako's REFERENCE type. Where no Python
 * primary expression parses, a substitution is parsed as member expressions up to its end token
 * and wrapped in an EXPRESSION_SUBSTITUTION node.
 */
package com.jetbrains.mako.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;

public class MakoExpressionParsing extends ExpressionParsing {
  public MakoExpressionParsing(ParsingContext context) {
    super(context);
  }

  @Override
  protected IElementType getReferenceType() {
    return MakoElementTypes.REFERENCE;
  }

  @Override
  public boolean parsePrimaryExpression(boolean isTarget) {
    boolean primary = super.parsePrimaryExpression(isTarget);
    if (!primary) {
      IElementType token = myBuilder.getTokenType();
      if (token == MakoTokenTypes.SUBSTITUTION_START) {
        parseSubstitution();
        // Reported as parsed even when the body had an error, since the error stays inside the
        // node.
        return true;
      }
    }
    return primary;
  }

  public void parseSubstitution() {
    PsiBuilder.Marker m = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!myBuilder.eof() && (myBuilder.getTokenType() != MakoTokenTypes.SUBSTITUTION_END)) {
      ExpressionParsing expressionParser = myContext.getExpressionParser();
      ParsingContext context = getParsingContext();
      // Each member expression gets a fresh empty scope, popped right after, so the scope stack
      // stays balanced.
      context.pushScope(context.emptyParsingScope());
      boolean expr = expressionParser.parseMemberExpression(false);
      context.popScope();
      if (!expr) {
        myBuilder.error("End of substitution expected");
        break;
      }
    }
    // Consumes the closing token, but after an error break it consumes the offending token
    // instead.
    myBuilder.advanceLexer();
    m.done(MakoElementTypes.EXPRESSION_SUBSTITUTION);
  }
}
