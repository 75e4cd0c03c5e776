/*
 * Reuses the Python expression parser unchanged except that name references become
 * CHAMELEON_REFERENCE nodes, which ChameleonASTFactory turns into ChameleonReferenceExpression.
 */
package com.jetbrains.pyramid.templates.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;

public class ChameleonExpressionParsing extends ExpressionParsing {
  public ChameleonExpressionParsing(ParsingContext context) {
    super(context);
  }

  @Override
  protected IElementType getReferenceType() {
    return ChameleonElementTypes.CHAMELEON_REFERENCE;
  }
}
