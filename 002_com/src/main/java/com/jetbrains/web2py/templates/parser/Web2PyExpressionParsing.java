/*
 * Python expression parsing adapted for template tags: references are built as template reference
 * nodes, and an expression request at a tag closer returns without consuming anything.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

public class Web2PyExpressionParsing extends ExpressionParsing {
  public Web2PyExpressionParsing(ParsingContext context) {
    super(context);
  }

  @Override
  protected IElementType getReferenceType() {
    return Web2PyElementTypes.WEB2PY_REFERENCE;
  }

  @Override
  public void parseExpression() {
    // For {{=}}, the tag closer follows directly, so no expression node and no error are produced
    // here.
    if (myBuilder.getTokenType() == Web2PyTokenTypes.WEB2PY_TAG_END)
      return;
    super.parseExpression();
  }

}
