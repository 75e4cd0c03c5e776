// Stand-in for the host Python plug-in's StatementParsing: a plain recursive-descent parser of Python statements
// (simple and compound ones, suites by INDENT/DEDENT, imports, classes), with the hooks dialects override.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

public class StatementParsing extends Parsing implements com.intellij.lang.ITokenTypeRemapper {
  /** The __future__ imports a file may start with. */
  public enum FUTURE { ABSOLUTE_IMPORT, DIVISION, GENERATORS, NESTED_SCOPES, WITH_STATEMENT, PRINT_FUNCTION }

  /** The node types of a from-import: the statement, its elements and its star element. */
  public static class ImportTypes {
    public final IElementType statement;
    public final IElementType element;
    public final IElementType starElement;

    public ImportTypes(IElementType statement, IElementType element, IElementType starElement) {
      this.statement = statement;
      this.element = element;
      this.starElement = starElement;
    }
  }

  protected final FUTURE myFutureFlag;
  private boolean myEndedWithSemicolon;

  public StatementParsing(ParsingContext context, FUTURE futureFlag) {
    super(context);
    myFutureFlag = futureFlag;
  }

  public void parseStatement() {
    // Here filter runs only on the first token of each statement, and only when parseStatement
    // runs. The plug-in's parser instead installs this remapper on the builder, so every token is
    // filtered. In this stub, print or exec in a one-line suite such as "if x: print y" stays an
    // identifier, because parseSuite goes straight to parseSimpleStatement.
    IElementType remapped = filter(myBuilder.getTokenType(), myBuilder.getCurrentOffset(), myBuilder.getCurrentOffset(),
                                   myBuilder.getTokenText() == null ? "" : myBuilder.getTokenText());
    if (remapped != null && remapped != myBuilder.getTokenType()) myBuilder.remapCurrentToken(remapped);
    IElementType type = myBuilder.getTokenType();
    if (type == PyTokenTypes.IF_KEYWORD) {
      parseIfStatement(PyTokenTypes.IF_KEYWORD, PyTokenTypes.ELIF_KEYWORD, PyTokenTypes.ELSE_KEYWORD, PyElementTypes.IF_STATEMENT);
    }
    else if (type == PyTokenTypes.WHILE_KEYWORD) {
      parseWhileStatement();
    }
    else if (type == PyTokenTypes.FOR_KEYWORD) {
      parseForStatement(myBuilder.mark());
    }
    else if (type == PyTokenTypes.TRY_KEYWORD) {
      parseTryStatement();
    }
    else if (type == PyTokenTypes.WITH_KEYWORD) {
      parseWithStatement(myBuilder.mark());
    }
    else if (type == PyTokenTypes.DEF_KEYWORD) {
      getFunctionParser().parseFunctionDeclaration(myBuilder.mark(), false);
    }
    else if (type == PyTokenTypes.AT) {
      getFunctionParser().parseDecoratedDeclaration();
    }
    else if (type == PyTokenTypes.CLASS_KEYWORD) {
      parseClassDeclaration();
    }
    else if (type == PyTokenTypes.ASYNC_KEYWORD) {
      PsiBuilder.Marker marker = myBuilder.mark();
      nextToken();
      if (atToken(PyTokenTypes.DEF_KEYWORD)) getFunctionParser().parseFunctionDeclaration(marker, true);
      else if (atToken(PyTokenTypes.FOR_KEYWORD)) parseForStatement(marker);
      else if (atToken(PyTokenTypes.WITH_KEYWORD)) parseWithStatement(marker);
      else marker.error("'def', 'for' or 'with' expected");
    }
    else if (type == PyTokenTypes.INDENT || type == PyTokenTypes.INCONSISTENT_DEDENT) {
      PsiBuilder.Marker error = myBuilder.mark();
      nextToken();
      error.error(type == PyTokenTypes.INDENT ? "unexpected indent" : "unindent does not match any outer indentation level");
    }
    else {
      parseSimpleStatement();
    }
  }

  protected void parseSimpleStatement() {
    parseSimpleStatement(true);
  }

  protected void parseSimpleStatement(boolean checkLanguageLevel) {
    IElementType type = myBuilder.getTokenType();
    if (type == PyTokenTypes.PASS_KEYWORD) {
      parseKeywordStatement(myBuilder, PyElementTypes.PASS_STATEMENT);
    }
    else if (type == PyTokenTypes.BREAK_KEYWORD) {
      parseKeywordStatement(myBuilder, PyElementTypes.BREAK_STATEMENT);
    }
    else if (type == PyTokenTypes.CONTINUE_KEYWORD) {
      parseKeywordStatement(myBuilder, PyElementTypes.CONTINUE_STATEMENT);
    }
    else if (type == PyTokenTypes.RETURN_KEYWORD) {
      parseWithOptionalExpression(PyElementTypes.RETURN_STATEMENT);
    }
    else if (type == PyTokenTypes.RAISE_KEYWORD) {
      parseRaiseStatement();
    }
    else if (type == PyTokenTypes.DEL_KEYWORD) {
      PsiBuilder.Marker marker = myBuilder.mark();
      nextToken();
      getExpressionParser().parseExpression(false, true);
      checkEndOfStatement();
      marker.done(PyElementTypes.DEL_STATEMENT);
    }
    else if (type == PyTokenTypes.GLOBAL_KEYWORD || type == PyTokenTypes.NONLOCAL_KEYWORD) {
      PsiBuilder.Marker marker = myBuilder.mark();
      nextToken();
      do {
        if (atToken(PyTokenTypes.COMMA)) nextToken();
        checkMatches(PyTokenTypes.IDENTIFIER, "identifier expected");
      }
      while (atToken(PyTokenTypes.COMMA));
      checkEndOfStatement();
      marker.done(type == PyTokenTypes.GLOBAL_KEYWORD ? PyElementTypes.GLOBAL_STATEMENT : PyElementTypes.NONLOCAL_STATEMENT);
    }
    else if (type == PyTokenTypes.ASSERT_KEYWORD) {
      PsiBuilder.Marker marker = myBuilder.mark();
      nextToken();
      getExpressionParser().parseSingleExpression(false);
      if (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        getExpressionParser().parseSingleExpression(false);
      }
      checkEndOfStatement();
      marker.done(PyElementTypes.ASSERT_STATEMENT);
    }
    else if (type == PyTokenTypes.IMPORT_KEYWORD) {
      parseImportStatement(PyElementTypes.IMPORT_STATEMENT, PyElementTypes.IMPORT_ELEMENT);
    }
    else if (type == PyTokenTypes.FROM_KEYWORD) {
      parseFromImportStatement();
    }
    else if (type == PyTokenTypes.PRINT_KEYWORD) {
      parsePrintStatement();
    }
    else if (type == PyTokenTypes.EXEC_KEYWORD) {
      parseWithOptionalExpression(PyElementTypes.EXEC_STATEMENT);
    }
    else {
      parseExpressionStatement();
    }
  }

  protected void parseKeywordStatement(PsiBuilder builder, IElementType statementType) {
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    checkEndOfStatement();
    marker.done(statementType);
  }

  private void parseWithOptionalExpression(IElementType statementType) {
    PsiBuilder.Marker marker = myBuilder.mark();
    nextToken();
    if (!atEndOfStatement()) getExpressionParser().parseExpression();
    checkEndOfStatement();
    marker.done(statementType);
  }

  private void parseRaiseStatement() {
    PsiBuilder.Marker marker = myBuilder.mark();
    nextToken();
    if (!atEndOfStatement()) {
      getExpressionParser().parseSingleExpression(false);
      if (atToken(PyTokenTypes.FROM_KEYWORD)) {
        nextToken();
        getExpressionParser().parseSingleExpression(false);
      }
      while (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        getExpressionParser().parseSingleExpression(false);
      }
    }
    checkEndOfStatement();
    marker.done(PyElementTypes.RAISE_STATEMENT);
  }

  private void parsePrintStatement() {
    PsiBuilder.Marker marker = myBuilder.mark();
    nextToken();
    if (atToken(PyTokenTypes.GTGT)) {
      nextToken();
      getExpressionParser().parseSingleExpression(false);
      if (atToken(PyTokenTypes.COMMA)) nextToken();
    }
    while (!atEndOfStatement()) {
      if (!getExpressionParser().parseSingleExpression(false)) break;
      if (!atToken(PyTokenTypes.COMMA)) break;
      nextToken();
    }
    checkEndOfStatement();
    marker.done(PyElementTypes.PRINT_STATEMENT);
  }

  private void parseExpressionStatement() {
    ExpressionParsing parser = getExpressionParser();
    PsiBuilder.Marker statement = myBuilder.mark();
    PsiBuilder.Marker expression = myBuilder.mark();
    boolean parsed = parseExpressionOrYield(false);
    if (!parsed) {
      expression.drop();
      statement.drop();
      PsiBuilder.Marker error = myBuilder.mark();
      IElementType first = myBuilder.getTokenType();
      if (!myBuilder.eof()) nextToken();
      error.error("statement expected, found " + first);
      reportParseStatementError(myBuilder, first);
      return;
    }
    if (atToken(PyTokenTypes.EQ)) {
      expression.rollbackTo();
      parser.parseExpression(false, true);
      while (atToken(PyTokenTypes.EQ)) {
        nextToken();
        PsiBuilder.Marker value = myBuilder.mark();
        if (!parseExpressionOrYield(false)) myBuilder.error("expression expected");
        if (atToken(PyTokenTypes.EQ)) {
          value.rollbackTo();
          parser.parseExpression(false, true);
        }
        else {
          value.drop();
        }
      }
      checkEndOfStatement();
      statement.done(PyElementTypes.ASSIGNMENT_STATEMENT);
    }
    else if (PyTokenTypes.AUG_ASSIGN_OPERATIONS.contains(myBuilder.getTokenType())) {
      expression.rollbackTo();
      parser.parseSingleExpression(true);
      nextToken();
      if (!parseExpressionOrYield(false)) myBuilder.error("expression expected");
      checkEndOfStatement();
      statement.done(PyElementTypes.AUG_ASSIGNMENT_STATEMENT);
    }
    else if (atToken(PyTokenTypes.COLON)) {
      expression.rollbackTo();
      parser.parseSingleExpression(true);
      PsiBuilder.Marker annotation = myBuilder.mark();
      nextToken();
      parser.parseSingleExpression(false);
      annotation.done(PyElementTypes.ANNOTATION);
      boolean assigned = atToken(PyTokenTypes.EQ);
      if (assigned) {
        nextToken();
        parseExpressionOrYield(false);
      }
      checkEndOfStatement();
      statement.done(assigned ? PyElementTypes.ASSIGNMENT_STATEMENT : PyElementTypes.TYPE_DECLARATION_STATEMENT);
    }
    else {
      expression.drop();
      checkEndOfStatement();
      statement.done(PyElementTypes.EXPRESSION_STATEMENT);
    }
  }

  private boolean parseExpressionOrYield(boolean isTarget) {
    if (atToken(PyTokenTypes.YIELD_KEYWORD)) return getExpressionParser().parseYieldOrTupleExpression(isTarget);
    return getExpressionParser().parseExpressionOptional(isTarget);
  }

  /**
   * This hook is empty in this stub, and parseExpressionStatement writes the error itself. The
   * plug-in's version reports the error for the first token, such as an unexpected indent or
   * "statement expected".
   */
  protected void reportParseStatementError(PsiBuilder builder, IElementType firstToken) {
  }

  protected boolean atEndOfStatement() {
    return myBuilder.eof() || PyTokenTypes.END_OF_STATEMENT.contains(myBuilder.getTokenType());
  }

  protected void checkEndOfStatement() {
    myEndedWithSemicolon = false;
    if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
      nextToken();
    }
    else if (atToken(PyTokenTypes.SEMICOLON)) {
      nextToken();
      myEndedWithSemicolon = true;
      if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
        nextToken();
        myEndedWithSemicolon = false;
      }
    }
    else if (!myBuilder.eof()) {
      myBuilder.error("end of statement expected");
    }
  }

  public void parseIfStatement(IElementType ifKeyword, IElementType elifKeyword, IElementType elseKeyword, IElementType elementType) {
    PsiBuilder.Marker statement = myBuilder.mark();
    PsiBuilder.Marker part = myBuilder.mark();
    nextToken();
    getExpressionParser().parseNamedTestExpression();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(part, PyElementTypes.IF_PART_IF);
    while (atToken(elifKeyword)) {
      part = myBuilder.mark();
      nextToken();
      getExpressionParser().parseNamedTestExpression();
      checkMatches(PyTokenTypes.COLON, "':' expected");
      parseSuite(part, PyElementTypes.IF_PART_ELIF);
    }
    if (atToken(elseKeyword)) {
      parseElsePart();
    }
    statement.done(elementType);
  }

  private void parseElsePart() {
    PsiBuilder.Marker part = myBuilder.mark();
    nextToken();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(part, PyElementTypes.ELSE_PART);
  }

  private void parseWhileStatement() {
    PsiBuilder.Marker statement = myBuilder.mark();
    PsiBuilder.Marker part = myBuilder.mark();
    nextToken();
    getExpressionParser().parseNamedTestExpression();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(part, PyElementTypes.WHILE_PART);
    if (atToken(PyTokenTypes.ELSE_KEYWORD)) parseElsePart();
    statement.done(PyElementTypes.WHILE_STATEMENT);
  }

  private void parseForStatement(PsiBuilder.Marker statement) {
    parseForPart();
    if (atToken(PyTokenTypes.ELSE_KEYWORD)) parseElsePart();
    statement.done(PyElementTypes.FOR_STATEMENT);
  }

  protected void parseForPart() {
    PsiBuilder.Marker part = myBuilder.mark();
    nextToken();
    getExpressionParser().parseExpression(true, true);
    checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
    getExpressionParser().parseExpression();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite();
    part.done(PyElementTypes.FOR_PART);
  }

  private void parseTryStatement() {
    PsiBuilder.Marker statement = myBuilder.mark();
    PsiBuilder.Marker part = myBuilder.mark();
    nextToken();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(part, PyElementTypes.TRY_PART);
    boolean handled = false;
    while (atToken(PyTokenTypes.EXCEPT_KEYWORD)) {
      handled = true;
      part = myBuilder.mark();
      nextToken();
      if (atToken(PyTokenTypes.MULT)) nextToken();
      if (!atToken(PyTokenTypes.COLON)) {
        getExpressionParser().parseSingleExpression(false);
        if (atToken(PyTokenTypes.AS_KEYWORD) || atToken(PyTokenTypes.COMMA)) {
          nextToken();
          getExpressionParser().parseSingleExpression(true);
        }
      }
      checkMatches(PyTokenTypes.COLON, "':' expected");
      parseSuite(part, PyElementTypes.EXCEPT_PART);
    }
    if (atToken(PyTokenTypes.ELSE_KEYWORD)) parseElsePart();
    if (atToken(PyTokenTypes.FINALLY_KEYWORD)) {
      handled = true;
      part = myBuilder.mark();
      nextToken();
      checkMatches(PyTokenTypes.COLON, "':' expected");
      parseSuite(part, PyElementTypes.FINALLY_PART);
    }
    if (!handled) myBuilder.error("'except' or 'finally' expected");
    statement.done(PyElementTypes.TRY_EXCEPT_STATEMENT);
  }

  private void parseWithStatement(PsiBuilder.Marker statement) {
    nextToken();
    do {
      if (atToken(PyTokenTypes.COMMA)) nextToken();
      PsiBuilder.Marker item = myBuilder.mark();
      getExpressionParser().parseSingleExpression(false);
      if (atToken(PyTokenTypes.AS_KEYWORD)) {
        nextToken();
        getExpressionParser().parseSingleExpression(true);
      }
      item.done(PyElementTypes.WITH_ITEM);
    }
    while (atToken(PyTokenTypes.COMMA));
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(statement, PyElementTypes.WITH_STATEMENT);
  }

  public void parseClassDeclaration() {
    parseClassDeclaration(myBuilder.mark());
  }

  public void parseClassDeclaration(PsiBuilder.Marker classMarker) {
    assertCurrentToken(PyTokenTypes.CLASS_KEYWORD);
    nextToken();
    checkMatches(PyTokenTypes.IDENTIFIER, "identifier expected");
    if (atToken(PyTokenTypes.LPAR)) getExpressionParser().parseArgumentList();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(classMarker, PyElementTypes.CLASS_DECLARATION);
  }

  public void parseImportStatement(IElementType statementType, IElementType elementType) {
    PsiBuilder.Marker statement = myBuilder.mark();
    nextToken();
    do {
      if (atToken(PyTokenTypes.COMMA)) nextToken();
      parseImportElement(elementType, true);
    }
    while (atToken(PyTokenTypes.COMMA));
    checkEndOfStatement();
    statement.done(statementType);
  }

  private void parseImportElement(IElementType elementType, boolean dotted) {
    PsiBuilder.Marker element = myBuilder.mark();
    if (dotted) parseDottedName();
    else if (atToken(PyTokenTypes.IDENTIFIER)) buildTokenElement(getReferenceType(), myBuilder);
    else myBuilder.error("identifier expected");
    if (atToken(PyTokenTypes.AS_KEYWORD)) {
      nextToken();
      if (atToken(PyTokenTypes.IDENTIFIER)) buildTokenElement(PyElementTypes.TARGET_EXPRESSION, myBuilder);
      else myBuilder.error("identifier expected");
    }
    element.done(elementType);
  }

  private boolean parseDottedName() {
    if (!atToken(PyTokenTypes.IDENTIFIER)) {
      myBuilder.error("identifier expected");
      return false;
    }
    PsiBuilder.Marker marker = myBuilder.mark();
    nextToken();
    marker.done(getReferenceType());
    while (atToken(PyTokenTypes.DOT)) {
      marker = marker.precede();
      nextToken();
      checkMatches(PyTokenTypes.IDENTIFIER, "identifier expected");
      marker.done(getReferenceType());
    }
    return true;
  }

  private void parseFromImportStatement() {
    PsiBuilder.Marker statement = myBuilder.mark();
    nextToken();
    boolean relative = false;
    while (atToken(PyTokenTypes.DOT)) {
      relative = true;
      nextToken();
    }
    if (atToken(PyTokenTypes.IDENTIFIER) || !relative) parseDottedName();
    ImportTypes types = checkFromImportKeyword();
    if (atToken(PyTokenTypes.MULT)) {
      PsiBuilder.Marker star = myBuilder.mark();
      nextToken();
      star.done(types.starElement);
    }
    else {
      boolean parenthesized = atToken(PyTokenTypes.LPAR);
      if (parenthesized) nextToken();
      do {
        if (atToken(PyTokenTypes.COMMA)) nextToken();
        if (parenthesized && atToken(PyTokenTypes.RPAR)) break;
        parseImportElement(types.element, false);
      }
      while (atToken(PyTokenTypes.COMMA));
      if (parenthesized) checkMatches(PyTokenTypes.RPAR, "')' expected");
    }
    checkEndOfStatement();
    statement.done(types.statement);
  }

  protected ImportTypes checkFromImportKeyword() {
    checkMatches(PyTokenTypes.IMPORT_KEYWORD, "'import' expected");
    return new ImportTypes(PyElementTypes.FROM_IMPORT_STATEMENT, PyElementTypes.IMPORT_ELEMENT, PyElementTypes.STAR_IMPORT_ELEMENT);
  }

  public void parseSuite() {
    parseSuite(null, null);
  }

  public void parseSuite(PsiBuilder.Marker endMarker, IElementType elType) {
    if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
      nextToken();
      PsiBuilder.Marker list = myBuilder.mark();
      if (atToken(PyTokenTypes.INDENT)) {
        nextToken();
        while (!myBuilder.eof() && !atToken(PyTokenTypes.DEDENT)) {
          int offset = myBuilder.getCurrentOffset();
          IElementType type = myBuilder.getTokenType();
          parseStatement();
          if (myBuilder.getCurrentOffset() == offset && myBuilder.getTokenType() == type && !myBuilder.eof()) {
            myBuilder.error("statement expected");
            nextToken();
          }
        }
      }
      else {
        myBuilder.error("indent expected");
      }
      list.done(PyElementTypes.STATEMENT_LIST);
      if (endMarker != null) endMarker.done(elType);
      if (atToken(PyTokenTypes.DEDENT)) nextToken();
    }
    else {
      PsiBuilder.Marker list = myBuilder.mark();
      do {
        parseSimpleStatement();
      }
      while (myEndedWithSemicolon && !atEndOfStatement());
      list.done(PyElementTypes.STATEMENT_LIST);
      if (endMarker != null) endMarker.done(elType);
    }
  }

  protected boolean hasPrintStatement() {
    return myFutureFlag != FUTURE.PRINT_FUNCTION && myContext.getLanguageLevel() == com.jetbrains.python.psi.LanguageLevel.PYTHON27;
  }

  protected boolean hasWithStatement() {
    return true;
  }

  public IElementType filter(IElementType source, int start, int end, CharSequence text) {
    return filter(source, start, end, text, true);
  }

  protected IElementType filter(IElementType source, int start, int end, CharSequence text, boolean checkLanguageLevel) {
    if (source == PyTokenTypes.IDENTIFIER && hasPrintStatement()) {
      if ("print".contentEquals(text)) return PyTokenTypes.PRINT_KEYWORD;
      if ("exec".contentEquals(text)) return PyTokenTypes.EXEC_KEYWORD;
    }
    return source;
  }
}
