/*
 * Sets up the parsing context for Mako templates. It installs Mako-specific statement and
 * expression parsers and also keeps a plain Python statement parser. Each parser is built with
 * this context, so the parsers reach one another through these getters.
 */
package com.jetbrains.mako.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class MakoParsingContext extends ParsingContext {
  private final StatementParsing stmtParser;
  private final ExpressionParsing expressionParser;

  private final StatementParsing pyStatementParser;
  public MakoParsingContext(final PsiBuilder builder) {
    // Parsing uses the default Python language level.
    super(builder, LanguageLevel.getDefault(), null);
    stmtParser = new MakoStatementParsing(this);
    expressionParser = new MakoExpressionParsing(this);
    // This parser is kept separate from the Mako one so callers can still parse ordinary Python
    // statements.
    pyStatementParser = new StatementParsing(this, null);
  }

  @Override
  public StatementParsing getStatementParser() {
    return stmtParser;
  }

  public StatementParsing getPyStatementParser() {
    return pyStatementParser;
  }

  @Override
  public ExpressionParsing getExpressionParser() {
    return expressionParser;
  }

}
