/*
 * Holds one statement, expression, function and declaration parser each, all built around this
 * context and sharing its builder and scope stack. The getters narrow their return types to the
 * Cython classes, so the parsers can reach one another without casts.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.ParsingScope;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

import org.jetbrains.annotations.NotNull;

public class CythonParsingContext extends ParsingContext
{
  private final CythonStatementParsing myStmtParser;
  private final CythonExpressionParsing myExprParser;
  private final CythonFunctionParsing myFuncParser;
  private final CythonDeclParsing myDeclParser;

  public CythonParsingContext(final PsiBuilder builder, final LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag)
  {
    super(builder, languageLevel, futureFlag);
    // Each parser receives this context after the super constructor has run, and the parser fields
    // are final for the lifetime of the context.
    myStmtParser = new CythonStatementParsing(this, futureFlag);
    myExprParser = new CythonExpressionParsing(this);
    myFuncParser = new CythonFunctionParsing(this);
    myDeclParser = new CythonDeclParsing(this);
  }

  @NotNull
  @Override
  public CythonParsingScope getScope() {
    // The assertion is checked only when assertions are enabled. With assertions off, a scope that
    // is not a CythonParsingScope fails at the cast instead.
    assert super.getScope() instanceof CythonParsingScope;
    return (CythonParsingScope) super.getScope();
  }

  @Override
  public CythonStatementParsing getStatementParser() {
    return myStmtParser;
  }

  @Override
  public CythonExpressionParsing getExpressionParser() {
    return myExprParser;
  }

  @Override
  public CythonFunctionParsing getFunctionParser() {
    return myFuncParser;
  }

  @Override
  public ParsingScope emptyParsingScope() {
    return new CythonParsingScope();
  }

  public CythonDeclParsing getDeclParser() {
    return myDeclParser;
  }
}
