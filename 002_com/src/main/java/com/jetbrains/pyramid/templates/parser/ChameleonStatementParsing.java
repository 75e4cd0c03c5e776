package com.jetbrains.pyramid.templates.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;

/**
 * Python statements of a <?python ... ?> block: names are Chameleon references, and the closing ?> also ends the
 * last statement.
 */
public class ChameleonStatementParsing extends StatementParsing {
  public ChameleonStatementParsing(ParsingContext context) {
    super(context, null);
  }

  @Override
  protected IElementType getReferenceType() {
    return ChameleonElementTypes.CHAMELEON_REFERENCE;
  }

  @Override
  protected void checkEndOfStatement() {
    // The ?> ends the statement without being consumed, leaving it for the block parser around it.
    // Any other token goes through the usual Python check.
    if (myBuilder.getTokenType() == ChameleonTokenTypes.PYTHON_TAG_END) return;
    super.checkEndOfStatement();
  }
}
