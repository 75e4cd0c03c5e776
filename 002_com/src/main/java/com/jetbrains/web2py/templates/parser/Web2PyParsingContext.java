/*
 * A Python parsing context for templates that uses the default language level. Its single
 * statement parser and single expression parser are created once and returned on every request, so
 * the template parser's error flag and builder state are shared across all statements of one
 * parse.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class Web2PyParsingContext extends ParsingContext {
  private final StatementParsing pyStatementParser;
  private final ExpressionParsing expressionParser;

  public Web2PyParsingContext(PsiBuilder builder) {
    super(builder, LanguageLevel.getDefault(), null);
    // Statement parsing is created first; it reads the expression parser from this context only
    // when it needs it, so the construction order is safe.
    pyStatementParser = new Web2PyStatementParsing(this);
    expressionParser = new Web2PyExpressionParsing(this);
  }

  @Override
  public StatementParsing getStatementParser() {
    return pyStatementParser;
  }

  @Override
  public ExpressionParsing getExpressionParser() {
    return expressionParser;
  }
}
