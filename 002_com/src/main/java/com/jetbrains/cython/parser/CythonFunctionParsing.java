/*
 * Adapts the Python function parser for Cython. A def header wraps its name, parameters and return
 * annotation in a NAME_DECL node. Parameters may carry C types, "not None" or "or None" suffixes,
 * a "..." ellipsis, and '?' or '*' defaults. Decorated declarations may be cdef or cpdef
 * statements, which are handed to the statement parser. Each function body is parsed inside a
 * pushed function scope that is popped after the suite, which keeps the context's scope stack
 * balanced.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.FunctionParsing;

import org.jetbrains.annotations.NotNull;

public class CythonFunctionParsing extends FunctionParsing {

  @Override
  protected IElementType getReferenceType() {
    return CythonElementTypes.REFERENCE_EXPRESSION;
  }

  public CythonFunctionParsing(CythonParsingContext context) {
    super(context);
  }

  @Override
  protected void parseFunctionInnards(@NotNull PsiBuilder.Marker functionMarker, boolean isAsync) {
    // Skips the def keyword. The function marker was opened by the caller before it.
    myBuilder.advanceLexer();
    final PsiBuilder.Marker nameDecl = myBuilder.mark();
    parseIdentifierOrSkip(PyTokenTypes.LPAR);
    parseParameterList();
    parseReturnTypeAnnotation();
    // NAME_DECL covers the name, the parameter list and the return annotation, but not the colon
    // or the body.
    nameDecl.done(CythonElementTypes.NAME_DECL);

    checkMatches(PyTokenTypes.COLON, PyBundle.message("PARSE.expected.colon"));
    CythonParsingContext parsingContext = getParsingContext();
    // The pushed scope is a copy of the current one marked as a function. The popScope below must
    // pair with this push, or later statements would be parsed in the wrong scope.
    parsingContext.pushScope(parsingContext.getScope().withFunction(isAsync));
    getStatementParser().parseSuite(functionMarker, getFunctionType());
    parsingContext.popScope();
  }

  @Override
  protected boolean parseParameter(IElementType endToken, boolean inLambda) {
    // A bare * that separates keyword-only parameters is consumed without producing a node.
    if (parseSingleStarParameter(endToken)) {
      return true;
    }
    // Lambda parameters and *args or **kwargs keep the Python rules.
    if (inLambda || atAnyOfTokens(PyTokenTypes.MULT, PyTokenTypes.EXP)) {
      return super.parseParameter(endToken, inLambda);
    }

    // Returning false at the end token tells the caller that the list has no more parameters.
    if (atToken(endToken)) {
      return false;
    }

    PsiBuilder.Marker marker = myBuilder.mark();

    // Handles a C-style variadic tail, as in f(int x, ...).
    if (atToken(PyTokenTypes.DOT)){
      parseEllipsis();
      marker.done(CythonElementTypes.ELLIPSIS_DECL);
    }
    else {
      final CythonDeclParsing declParser = getParsingContext().getDeclParser();
      // Reads typed forms such as "int x" or "object o". A base type is allowed here, unlike in
      // casts and sizeof, which pass false.
      declParser.parseBaseTypeDecl(true);
      declParser.parseNameDecl(false, false, false);

      // Accepts "not None" or "or None" after the name. If None is missing, the error is reported
      // but the keyword stays consumed.
      if (atAnyOfTokens(PyTokenTypes.NOT_KEYWORD, PyTokenTypes.OR_KEYWORD)){
        nextToken();
        // None is accepted either as its keyword token or as an identifier with that text.
        if (atToken(PyTokenTypes.NONE_KEYWORD) || atToken(PyTokenTypes.IDENTIFIER, "None")){
          nextToken();
        }
        else {
          myBuilder.error("'None' expected");
        }
      }

      parseParameterAnnotation();

      if (atToken(PyTokenTypes.EQ)) {
        nextToken();
        // A default of '?' or '*' is a single token, as in "int x=*". Any other default is parsed
        // as one expression.
        if (atAnyOfTokens(CythonTokenTypes.QUESTION, PyTokenTypes.MULT)) {
          nextToken();
        }
        else {
          getExpressionParser().parseSingleExpression(false);
        }
      }

      marker.done(CythonElementTypes.NAMED_PARAMETER);
    }

    // Returns true even when parts are missing, because errors are recorded in the tree instead of
    // ending the parameter list.
    return true;
  }

  @Override
  public void parseParameterAnnotation() {
    super.parseParameterAnnotation(false);
  }

  @Override
  public void parseReturnTypeAnnotation() {
    super.parseReturnTypeAnnotation(false);
  }

  @Override
  protected IElementType getFunctionType() {
    return CythonElementTypes.FUNCTION_DECLARATION;
  }

  @Override
  protected void parseDeclarationAfterDecorator(PsiBuilder.Marker startMarker, boolean isAsync) {
    if (atAnyOfTokens(CythonTokenTypes.CDEF_KEYWORD,
                      CythonTokenTypes.CPDEF_KEYWORD)) {
      // startMarker is passed on, so the decorators end up inside the cdef node that the statement
      // parser completes.
      nextToken();
      getParsingContext().getStatementParser().parseCdefStatement(startMarker);
    }
    else if (atToken(PyTokenTypes.DEF_KEYWORD)) {
      parseFunctionInnards(startMarker, isAsync);
    }
    else if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
      getStatementParser().parseClassDeclaration(startMarker);
    }
    else {
      // Builds an empty function skeleton so that the decorated node still has a name declaration,
      // a parameter list and a statement list. The inner parameter-list marker is closed before
      // the enclosing NAME_DECL marker, as nesting requires.
      PsiBuilder.Marker nameDecl = myBuilder.mark();
      myBuilder.error(PyBundle.message("PARSE.expected.@.or.def"));
      PsiBuilder.Marker parameterList = myBuilder.mark();
      parameterList.done(PyElementTypes.PARAMETER_LIST);
      nameDecl.done(CythonElementTypes.NAME_DECL);
      myBuilder.mark().done(PyElementTypes.STATEMENT_LIST);
      startMarker.done(getFunctionType());
    }
  }

  @Override
  public CythonParsingContext getParsingContext() {
    return (CythonParsingContext) myContext;
  }

  /**
   * Lookahead for a lone star. For "(a, *, b)" the star is followed by a comma, so the marker is
   * dropped and the star stays consumed. For "(*args)" the marker rolls back so that the Python
   * rules parse the star parameter.
   */
  private boolean parseSingleStarParameter(IElementType endToken) {
    PsiBuilder.Marker mark = myBuilder.mark();
    if (atToken(PyTokenTypes.MULT)){
      nextToken();
      if (atAnyOfTokens(endToken, PyTokenTypes.COMMA)){
        mark.drop();
        return true;
      }
    }
    mark.rollbackTo();
    return false;
  }

  /**
   * Expects three DOT tokens and stops at the first mismatch, so a broken ellipsis yields a single
   * error.
   */
  private void parseEllipsis(){
    String msg = "'...' expected";
    if (checkMatches(PyTokenTypes.DOT, msg)){
      if (checkMatches(PyTokenTypes.DOT, msg)){
        checkMatches(PyTokenTypes.DOT, msg);
      }
    }
  }
}
