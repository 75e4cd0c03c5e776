// Stand-in for the host Python plug-in's ParsingContext: the builder, the statement/expression/function parsers
// and the stack of parsing scopes.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.psi.LanguageLevel;

import java.util.ArrayDeque;
import java.util.Deque;

public class ParsingContext {
  private final PsiBuilder myBuilder;
  private final LanguageLevel myLanguageLevel;
  private final StatementParsing myStatementParser;
  private final ExpressionParsing myExpressionParser;
  private final FunctionParsing myFunctionParser;
  private final Deque<ParsingScope> myScopes = new ArrayDeque<>();

  public ParsingContext(PsiBuilder builder, LanguageLevel languageLevel, StatementParsing.FUTURE futureFlag) {
    myBuilder = builder;
    myLanguageLevel = languageLevel;
    myStatementParser = new StatementParsing(this, futureFlag);
    myExpressionParser = new ExpressionParsing(this);
    myFunctionParser = new FunctionParsing(this);
    myScopes.push(emptyParsingScope());
  }

  public PsiBuilder getBuilder() {
    return myBuilder;
  }

  public LanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }

  public StatementParsing getStatementParser() {
    return myStatementParser;
  }

  public ExpressionParsing getExpressionParser() {
    return myExpressionParser;
  }

  public FunctionParsing getFunctionParser() {
    return myFunctionParser;
  }

  public ParsingScope getScope() {
    return myScopes.peek();
  }

  public void pushScope(ParsingScope scope) {
    myScopes.push(scope);
  }

  public ParsingScope popScope() {
    return myScopes.pop();
  }

  public ParsingScope emptyParsingScope() {
    return new ParsingScope();
  }
}
