// Stand-in for the host Python plug-in's FunctionParsing: function definitions, decorators and parameter lists,
// with the hooks dialects override.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

/**
 * Some error texts come from PyBundle and others are literal English strings, whereas the plug-in
 * takes all of its parser messages from its bundle.
 */
public class FunctionParsing extends Parsing {
  public FunctionParsing(ParsingContext context) {
    super(context);
  }

  protected IElementType getFunctionType() {
    return PyElementTypes.FUNCTION_DECLARATION;
  }

  public void parseFunctionDeclaration(PsiBuilder.Marker endMarker, boolean async) {
    assertCurrentToken(PyTokenTypes.DEF_KEYWORD);
    parseFunctionInnards(endMarker, async);
  }

  protected void parseFunctionInnards(PsiBuilder.Marker functionMarker, boolean isAsync) {
    myBuilder.advanceLexer();
    parseIdentifierOrSkip(PyTokenTypes.LPAR);
    parseParameterList();
    parseReturnTypeAnnotation();
    checkMatches(PyTokenTypes.COLON, PyBundle.message("PARSE.expected.colon"));
    myContext.pushScope(myContext.getScope().withFunction(isAsync));
    getStatementParser().parseSuite(functionMarker, getFunctionType());
    myContext.popScope();
  }

  protected boolean parseIdentifierOrSkip(IElementType... validSuccessiveTokens) {
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      nextToken();
      return true;
    }
    PsiBuilder.Marker error = myBuilder.mark();
    if (!atAnyOfTokens(validSuccessiveTokens) && !myBuilder.eof()) nextToken();
    error.error("identifier expected");
    return false;
  }

  public void parseReturnTypeAnnotation() {
    parseReturnTypeAnnotation(true);
  }

  public void parseReturnTypeAnnotation(boolean checkLanguageLevel) {
    if (atToken(PyTokenTypes.RARROW)) {
      PsiBuilder.Marker annotation = myBuilder.mark();
      nextToken();
      if (!getExpressionParser().parseSingleExpression(false)) myBuilder.error("expression expected");
      annotation.done(PyElementTypes.ANNOTATION);
    }
  }

  public void parseParameterAnnotation() {
    parseParameterAnnotation(true);
  }

  public void parseParameterAnnotation(boolean checkLanguageLevel) {
    if (atToken(PyTokenTypes.COLON)) {
      PsiBuilder.Marker annotation = myBuilder.mark();
      nextToken();
      if (!getExpressionParser().parseSingleExpression(false)) myBuilder.error("expression expected");
      annotation.done(PyElementTypes.ANNOTATION);
    }
  }

  public void parseParameterList() {
    PsiBuilder.Marker list = myBuilder.mark();
    if (!atToken(PyTokenTypes.LPAR)) {
      myBuilder.error("'(' expected");
      list.done(PyElementTypes.PARAMETER_LIST);
      return;
    }
    nextToken();
    parseParameterListContents(PyTokenTypes.RPAR, true, false);
    list.done(PyElementTypes.PARAMETER_LIST);
  }

  public void parseParameterListContents(IElementType endToken, boolean advanceLexer, boolean isLambda) {
    PsiBuilder.Marker list = isLambda ? myBuilder.mark() : null;
    boolean first = true;
    while (!atToken(endToken) && !myBuilder.eof()) {
      if (!first) {
        if (!checkMatches(PyTokenTypes.COMMA, "',' or '" + (endToken == PyTokenTypes.RPAR ? ")" : ":") + "' expected")) break;
        if (atToken(endToken)) break;
      }
      first = false;
      if (!parseParameter(endToken, isLambda)) {
        if (!atToken(endToken)) {
          PsiBuilder.Marker error = myBuilder.mark();
          nextToken();
          error.error("formal parameter name expected");
        }
      }
    }
    if (list != null) list.done(PyElementTypes.PARAMETER_LIST);
    if (advanceLexer) checkMatches(endToken, "')' expected");
  }

  protected boolean parseParameter(IElementType endToken, boolean inLambda) {
    PsiBuilder.Marker parameter = myBuilder.mark();
    if (atToken(PyTokenTypes.DIV)) {
      nextToken();
      parameter.done(PyElementTypes.SLASH_PARAMETER);
      return true;
    }
    if (atToken(PyTokenTypes.MULT) || atToken(PyTokenTypes.EXP)) {
      nextToken();
      if (!atToken(PyTokenTypes.IDENTIFIER)) {
        parameter.done(PyElementTypes.SINGLE_STAR_PARAMETER);
        return true;
      }
    }
    if (!atToken(PyTokenTypes.IDENTIFIER)) {
      parameter.drop();
      return false;
    }
    nextToken();
    if (!inLambda) parseParameterAnnotation();
    if (atToken(PyTokenTypes.EQ)) {
      nextToken();
      if (!getExpressionParser().parseSingleExpression(false)) myBuilder.error("expression expected");
    }
    parameter.done(PyElementTypes.NAMED_PARAMETER);
    return true;
  }

  public void parseDecoratedDeclaration() {
    PsiBuilder.Marker declaration = myBuilder.mark();
    PsiBuilder.Marker decorators = myBuilder.mark();
    while (atToken(PyTokenTypes.AT)) {
      PsiBuilder.Marker decorator = myBuilder.mark();
      nextToken();
      getExpressionParser().parseSingleExpression(false);
      getStatementParser().checkEndOfStatement();
      decorator.done(PyElementTypes.DECORATOR_CALL);
    }
    decorators.done(PyElementTypes.DECORATOR_LIST);
    boolean async = false;
    if (atToken(PyTokenTypes.ASYNC_KEYWORD)) {
      nextToken();
      async = true;
    }
    parseDeclarationAfterDecorator(declaration, async);
  }

  protected void parseDeclarationAfterDecorator(PsiBuilder.Marker startMarker, boolean isAsync) {
    if (atToken(PyTokenTypes.DEF_KEYWORD)) {
      parseFunctionInnards(startMarker, isAsync);
    }
    else if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
      getStatementParser().parseClassDeclaration(startMarker);
    }
    else {
      myBuilder.error(PyBundle.message("PARSE.expected.@.or.def"));
      startMarker.drop();
    }
  }
}
