/*
 * Parses Cython statements on top of the Python statement parser. parseStatement looks at the
 * leading token and sends ctypedef, DEF, IF, cimport, cdef/cpdef, include and property to their
 * own handlers. Anything else falls through to Python parsing. The handlers share a scope stack
 * held in CythonParsingContext: before a nested suite they push a scope with a cdef flag and pop
 * it afterwards, and parseStatement reads that flag so that statements inside a cdef block are
 * parsed as declarations without their own keyword. Each handler opens or receives a PsiBuilder
 * marker and closes it with the element type it recognised, leaving type and name parsing to
 * CythonDeclParsing.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.PyElementType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CythonStatementParsing extends StatementParsing {
  protected CythonStatementParsing(CythonParsingContext context, @Nullable FUTURE futureFlag) {
    super(context, futureFlag);
  }

  @Override
  public CythonParsingContext getParsingContext() {
    return (CythonParsingContext)myContext;
  }

  @Override
  protected IElementType getReferenceType() {
    return CythonElementTypes.REFERENCE_EXPRESSION;
  }

  /**
   * Inside a cdef scope every statement except pass is parsed as a declaration, so the cdef and
   * cpdef keywords are optional there.
   */
  @Override
  public void parseStatement() {
    final CythonParsingContext context = getParsingContext();
    final CythonParsingScope scope = context.getScope();
    boolean isCdef = scope.isCdef();
    final PsiBuilder builder = myContext.getBuilder();
    PsiBuilder.Marker marker = null;
    // Pass has to be caught before the isCdef branch below, which would otherwise try to read it
    // as a type declaration.
    if (atToken(PyTokenTypes.PASS_KEYWORD) && isCdef) {
      parseKeywordStatement(builder, PyElementTypes.PASS_STATEMENT);
    }
    else if (atToken(CythonTokenTypes.CTYPEDEF_KEYWORD)) {
      parseTypedefStatement();
    }
    else if (atToken(CythonTokenTypes.UPPPER_DEF_KEYWORD)) {
      parseMacroDefStatement();
    }
    else if (atToken(CythonTokenTypes.UPPPER_IF_KEYWORD)) {
      parseIfStatement(CythonTokenTypes.UPPPER_IF_KEYWORD, CythonTokenTypes.UPPER_ELIF_KEYWORD, CythonTokenTypes.UPPER_ELSE_KEYWORD,
                       CythonElementTypes.MACRO_IF_STATEMENT);
    }
    else if (atToken(CythonTokenTypes.CIMPORT_KEYWORD)) {
      parseImportStatement(CythonElementTypes.CIMPORT_STATEMENT, CythonElementTypes.CIMPORT_ELEMENT);
    }
    else {
      // The keyword is consumed after the mark, so the resulting element spans it. isCdef is
      // changed only locally, which means only this statement is parsed as cdef and the scope is
      // left as it was.
      if (atToken(CythonTokenTypes.CDEF_KEYWORD) || atToken(CythonTokenTypes.CPDEF_KEYWORD)) {
        isCdef = true;
        marker = builder.mark();
        nextToken();
      }
      if (isCdef) {
        // In a cdef block with no keyword, the element starts at the first token of the
        // declaration.
        if (marker == null) marker = builder.mark();
        parseCdefStatement(marker);
      }
      else if (atToken(CythonTokenTypes.INCLUDE_KEYWORD)) {
        parseIncludeStatement();
      }
      else if (atToken(PyTokenTypes.IDENTIFIER, "property")) {
        parsePropertyDeclaration();
      }
      else {
        super.parseStatement();
      }
    }
  }

  private void parsePropertyDeclaration() {
    // Accepts 'property name:' followed by a suite. A missing name is reported, but the colon and
    // suite are still parsed so the rest of the tree stays aligned.
    final PsiBuilder.Marker marker = myBuilder.mark();
    nextToken(); // property
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      buildTokenElement(CythonElementTypes.NAME_DECL, myBuilder);
    }
    else {
      myBuilder.error("identifier expected");
    }
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(marker, CythonElementTypes.PROPERTY_DECLARATION);
  }

  private void parseIncludeStatement() {
    final PsiBuilder.Marker marker = myBuilder.mark();
    nextToken(); // include
    // The element is closed even when no string literal follows, so a bare 'include' still yields
    // INCLUDE_STATEMENT with an error.
    if (!getExpressionParser().parseStringLiteralExpression()) {
      myBuilder.error("string literal expected");
    }
    checkEndOfStatement();
    marker.done(CythonElementTypes.INCLUDE_STATEMENT);
  }

  private void parseTypedefStatement() {
    final PsiBuilder builder = myContext.getBuilder();
    final PsiBuilder.Marker marker = builder.mark();
    nextToken(); // ctypedef
    final CythonParsingContext context = getParsingContext();
    final CythonDeclParsing parser = context.getDeclParser();
    parser.parseVisibilityDecl();
    parser.parseApiDecl();
    // Text is read after the visibility and api modifiers, so it is the word that decides which
    // kind of typedef follows.
    final String text = builder.getTokenText();
    if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
      // A typedef'd class body is parsed in a non-cdef scope, so its statements need their own
      // cdef keywords.
      context.pushScope(context.getScope().withCdef(false));
      // Nested declarations get a fresh marker, so they become children of the TYPEDEF_STATEMENT
      // closed at the end.
      parseCdefClassDeclaration(builder.mark());
      context.popScope();
    }
    else if (atToken(PyTokenTypes.IDENTIFIER) && ("struct".equals(text) || "union".equals(text) || "packed".equals(text))) {
      parseStructOrUnionDeclaration(builder.mark());
    }
    else if (atToken(PyTokenTypes.IDENTIFIER, "enum")) {
      parseEnumDeclaration(builder.mark());
    }
    else if (atToken(PyTokenTypes.IDENTIFIER, "fused")) {
      parseFusedDeclaration(builder.mark());
    }
    else {
      // The fallback is a plain alias, such as 'ctypedef unsigned long ulong': a base type
      // followed by one name.
      parser.parseBaseTypeDecl(true);
      parser.parseNameDecl(false, true, false);
      checkEndOfStatement();
    }
    marker.done(CythonElementTypes.TYPEDEF_STATEMENT);
  }

  public void parseCdefClassDeclaration(final PsiBuilder.Marker endMarker) {

    nextToken(); // class
    PsiBuilder.Marker decl = myBuilder.mark();
    parseIdentifier();
    // For a dotted name such as 'pkg.mod.Foo', each dot drops the previous marker. NAME_DECL
    // therefore covers only the last identifier plus any canonical name after it.
    while (atToken(PyTokenTypes.DOT)) {
      nextToken();
      decl.drop();
      decl = myBuilder.mark();
      parseIdentifier();
    }
    final CythonParsingContext context = getParsingContext();
    context.getDeclParser().parseCanonicalName();
    decl.done(CythonElementTypes.NAME_DECL);
    final CythonParsingScope scope = context.getScope();
    // Bracketed names right after the class name are read as a parameter list only in a cdef
    // scope, which parseCdefStatement sets up for cppclass and not for class.
    if (atToken(PyTokenTypes.LBRACKET) && scope.isCdef()) {
      final PsiBuilder.Marker marker = myBuilder.mark();
      nextToken();
      parseIdentifier();
      while (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        parseIdentifier();
      }
      checkMatches(PyTokenTypes.RBRACKET, "']' expected");
      marker.done(PyElementTypes.PARAMETER_LIST);
    }
    if (atToken(PyTokenTypes.AS_KEYWORD)) {
      nextToken();
      parseIdentifier();
    }
    PsiBuilder.Marker marker;
    // Without parentheses an empty ARGUMENT_LIST is still created, so a class element always has
    // this child.
    if (myBuilder.getTokenType() == PyTokenTypes.LPAR) {
      getExpressionParser().parseArgumentList();
    }
    else {
      marker = myBuilder.mark();
      marker.done(PyElementTypes.ARGUMENT_LIST);
    }
    if (atToken(PyTokenTypes.LBRACKET)) {
      parseClassOptions();
    }
    // An empty STATEMENT_LIST plays the same role when there is no body, keeping the tree shape
    // the same as for a class with a body.
    if (atToken(PyTokenTypes.COLON)) {
      nextToken();
      parseSuite();
    }
    else {
      // or empty class definition on the same line: cdef class Banana()\n
      marker = myBuilder.mark();
      marker.done(PyElementTypes.STATEMENT_LIST);
      checkEndOfStatement();
    }
    endMarker.done(CythonElementTypes.CLASS_DECLARATION);
  }

  private void parseClassOptions() {
    assertCurrentToken(PyTokenTypes.LBRACKET);
    nextToken();
    // Reads comma-separated 'object name' or 'type name' pairs. Any other identifier is not
    // consumed, so the loop breaks and the bracket check reports the error.
    while (atToken(PyTokenTypes.IDENTIFIER)) {
      final String text = myBuilder.getTokenText();
      if ("object".equals(text) || "type".equals(text)) {
        nextToken();
        parseIdentifier();
      }
      if (atToken(PyTokenTypes.COMMA)) {
        nextToken();
      }
      else {
        break;
      }
    }
    checkMatches(PyTokenTypes.RBRACKET, "'object' or 'type' expected");
  }

  @Override
  protected ImportTypes checkFromImportKeyword() {
    final PsiBuilder builder = myContext.getBuilder();
    final IElementType tokenType = builder.getTokenType();
    IElementType statementType = PyElementTypes.FROM_IMPORT_STATEMENT;
    IElementType elementType = PyElementTypes.IMPORT_ELEMENT;
    IElementType starElementType = PyElementTypes.STAR_IMPORT_ELEMENT;
    // After 'from module', the keyword picks the element types. If it is neither 'import' nor
    // 'cimport', the Python types are returned so that parsing can continue after the error.
    if (tokenType == PyTokenTypes.IMPORT_KEYWORD) {
      nextToken();
    }
    else if (tokenType == CythonTokenTypes.CIMPORT_KEYWORD) {
      nextToken();
      statementType = CythonElementTypes.FROM_CIMPORT_STATEMENT;
      elementType = CythonElementTypes.CIMPORT_ELEMENT;
      starElementType = CythonElementTypes.STAR_CIMPORT_ELEMENT;
    }
    else {
      builder.error("'import' or 'cimport' expected");
    }
    return new ImportTypes(statementType, elementType, starElementType);
  }

  @Override
  protected void parseForPart() {
    PsiBuilder.Marker forPart = myBuilder.mark();
    ExpressionParsing parser = getExpressionParser();
    PyElementType partType = PyElementTypes.FOR_PART;
    // This skips the 'for' keyword without the checks nextToken makes.
    myBuilder.advanceLexer();
    parser.parseExpression(true, true);
    if (atToken(PyTokenTypes.IN_KEYWORD)) {
      nextToken();
      parser.parseExpression();
    }
    else if (atToken(PyTokenTypes.FROM_KEYWORD)) {
      partType = CythonElementTypes.FOR_PART;
      nextToken();
      parser.parseExpression();
      if (atToken(CythonTokenTypes.BY_KEYWORD)) {
        nextToken();
        parser.parseExpression();
      }
    }
    else {
      myBuilder.error("'in' or 'from' expected");
    }
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite();
    forPart.done(partType);
  }

  private void parseMacroDefStatement() {
    // Parses 'DEF NAME = expression', with the name wrapped as a TARGET_EXPRESSION so it can be
    // treated as an assigned name.
    assertCurrentToken(CythonTokenTypes.UPPPER_DEF_KEYWORD);
    final PsiBuilder builder = myContext.getBuilder();
    final PsiBuilder.Marker marker = builder.mark();
    nextToken();
    final PsiBuilder.Marker target = builder.mark();
    parseIdentifier();
    target.done(PyElementTypes.TARGET_EXPRESSION);
    checkMatches(PyTokenTypes.EQ, "'=' expected");
    getExpressionParser().parseExpression();
    checkEndOfStatement();
    marker.done(CythonElementTypes.MACRO_DEF_STATEMENT);
  }

  /**
   * endMarker was opened before the cdef or cpdef keyword, or at the first token inside a cdef
   * block. It is closed by whichever branch below recognises the declaration.
   */
  protected void parseCdefStatement(final PsiBuilder.Marker endMarker) {
    final PsiBuilder builder = myContext.getBuilder();
    final CythonParsingContext context = getParsingContext();
    final CythonParsingScope scope = context.getScope();
    final CythonDeclParsing parser = context.getDeclParser();
    final List<String> visibility = parser.parseVisibilityDecl();
    parser.parseApiDecl();
    final String text = builder.getTokenText();
    // 'cdef extern from ...' opens an extern block. 'cdef import from ...' has its 'import'
    // consumed first and then goes through the same path.
    if (visibility.contains("extern") && atToken(PyTokenTypes.FROM_KEYWORD)) {
      parseCdefExternBlock(endMarker);
    }
    else {
      if (atToken(PyTokenTypes.IMPORT_KEYWORD)) {
        nextToken();
        parseCdefExternBlock(endMarker);
      }
      else if (atToken(PyTokenTypes.COLON)) {
        nextToken();
        // A bare 'cdef:' block pushes a cdef scope, so each statement in its suite is parsed as a
        // declaration.
        context.pushScope(scope.withCdef(true));
        parseSuite(endMarker, CythonElementTypes.CDEF_BLOCK);
        context.popScope();
      }
      else if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
        context.pushScope(scope.withCdef(false));
        parseCdefClassDeclaration(endMarker);
        context.popScope();
      }
      else if (atToken(PyTokenTypes.IDENTIFIER) && ("struct".equals(text) || "union".equals(text) || "packed".equals(text))) {
        parseStructOrUnionDeclaration(endMarker);
      }
      else if (atToken(PyTokenTypes.IDENTIFIER, "enum")) {
        parseEnumDeclaration(endMarker);
      }
      else if (atToken(PyTokenTypes.IDENTIFIER, "fused")) {
        parseFusedDeclaration(endMarker);
      }
      else if (atToken(PyTokenTypes.IDENTIFIER, "cppclass")) {
        // A cppclass, unlike a class, keeps a cdef scope, which enables bracketed template
        // parameters and makes its members declarations.
        context.pushScope(scope.withCdef(true));
        parseCdefClassDeclaration(endMarker);
        context.popScope();
      }
      else {
        parseCdefFunctionOrVariable(endMarker);
      }
    }
  }

  private void parseEnumDeclaration(final PsiBuilder.Marker endMarker) {
    final PsiBuilder builder = myContext.getBuilder();
    // Skips the 'enum' word. The name is optional, so an anonymous enum is accepted.
    nextToken();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      buildTokenElement(CythonElementTypes.NAME_DECL, builder);
      getParsingContext().getDeclParser().parseCanonicalName();
    }
    if (checkMatches(PyTokenTypes.COLON, "':' expected")) {
      // Items come either as an indented block of lines, or on the same line as the colon, as in
      // 'cdef enum: A, B'.
      if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
        nextToken();
        final PsiBuilder.Marker marker = myBuilder.mark();
        if (checkMatches(PyTokenTypes.INDENT, "indent expected")) {
          while (!builder.eof() && !atToken(PyTokenTypes.DEDENT)) parseEnumLine();
          marker.done(PyElementTypes.STATEMENT_LIST);
          // Reaching end of file inside the block is accepted without a dedent.
          if (!builder.eof()) {
            checkMatches(PyTokenTypes.DEDENT, "dedent expected");
          }
        }
        else marker.drop();
      }
      else parseEnumLine();
    }
    endMarker.done(CythonElementTypes.ENUM_DECLARATION);
  }

  private void parseEnumLine() {
    // A line is either pass or comma-separated items wrapped in one VARIABLE_LIST. 'A, B = 2,'
    // gives two VARIABLE children, and the trailing comma is accepted before the newline.
    if (atToken(PyTokenTypes.PASS_KEYWORD)) {
      parseKeywordStatement(myBuilder, PyElementTypes.PASS_STATEMENT);
    }
    else {
      final PsiBuilder.Marker marker = myBuilder.mark();
      parseEnumItem();
      while (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        if (myBuilder.eof() || atToken(PyTokenTypes.STATEMENT_BREAK)) break;
        parseEnumItem();
      }
      marker.done(CythonElementTypes.VARIABLE_LIST);
      if (!myBuilder.eof()) {
        checkMatches(PyTokenTypes.STATEMENT_BREAK, "newline expected");
      }
    }
  }

  private void parseEnumItem() {
    final PsiBuilder builder = myContext.getBuilder();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      // All four markers start at the name and must close from the innermost outwards. With '=
      // value', TARGET_EXPRESSION and ASSIGNMENT_STATEMENT are kept. Without it they are dropped,
      // leaving VARIABLE > NAME_DECL around the name.
      final PsiBuilder.Marker variable = builder.mark();
      final PsiBuilder.Marker nameDecl = builder.mark();
      final PsiBuilder.Marker assignment = builder.mark();
      final PsiBuilder.Marker target = builder.mark();
      nextToken();
      getParsingContext().getDeclParser().parseCanonicalName();
      if (atToken(PyTokenTypes.EQ)) {
        target.done(PyElementTypes.TARGET_EXPRESSION);
        nextToken();
        getExpressionParser().parseSingleExpression(false);
        assignment.done(PyElementTypes.ASSIGNMENT_STATEMENT);
      }
      else {
        target.drop();
        assignment.drop();
      }
      nameDecl.done(CythonElementTypes.NAME_DECL);
      variable.done(CythonElementTypes.VARIABLE);
    }
    else {
      // The bad token is skipped after the error so the enum block loop always moves forward.
      builder.error("identifier expected");
      nextToken();
    }
  }

  /**
   * Parses 'fused name:' with one base type per indented line. Unlike enum, a newline is required
   * after the colon.
   */
  private void parseFusedDeclaration(final PsiBuilder.Marker endMarker) {
    nextToken();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      buildTokenElement(CythonElementTypes.NAME_DECL, myBuilder);
    }
    if (checkMatches(PyTokenTypes.COLON, "':' expected")) {
      if (checkMatches(PyTokenTypes.STATEMENT_BREAK, "newline expected")) {
        final PsiBuilder.Marker marker = myBuilder.mark();
        if (checkMatches(PyTokenTypes.INDENT, "indent expected")) {
          final CythonDeclParsing declParser = getParsingContext().getDeclParser();
          while (!myBuilder.eof() && !atToken(PyTokenTypes.DEDENT)) {
            if (atToken(PyTokenTypes.PASS_KEYWORD)) {
              parseKeywordStatement(myBuilder, PyElementTypes.PASS_STATEMENT);
              continue;
            }
            declParser.parseBaseTypeDecl(false);
            checkEndOfStatement();
          }
          marker.done(PyElementTypes.STATEMENT_LIST);
          if (!myBuilder.eof()) {
            checkMatches(PyTokenTypes.DEDENT, "dedent expected");
          }
        }
        else marker.drop();
      }
    }
    endMarker.done(CythonElementTypes.FUSED_TYPE_DECLARATION);
  }

  private void parseStructOrUnionDeclaration(final PsiBuilder.Marker endMarker) {
    final PsiBuilder builder = myContext.getBuilder();
    // 'packed' must be followed by 'struct'. The error does not stop parsing: the next token is
    // consumed as the keyword either way.
    if ("packed".equals(builder.getTokenText())) {
      nextToken();
      if (!atToken(PyTokenTypes.IDENTIFIER) || !"struct".equals(builder.getTokenText())) {
        builder.error("'struct' expected");
      }
    }
    nextToken();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      buildTokenElement(CythonElementTypes.NAME_DECL, builder);
    }
    else {
      builder.error("identifier expected");
    }
    getParsingContext().getDeclParser().parseCanonicalName();
    if (atToken(PyTokenTypes.COLON)) {
      nextToken();
      if (checkMatches(PyTokenTypes.STATEMENT_BREAK, "newline expected")) {
        final PsiBuilder.Marker marker = myBuilder.mark();
        if (checkMatches(PyTokenTypes.INDENT, "indent expected")) {
          while (!builder.eof() && !atToken(PyTokenTypes.DEDENT)) {
            if (atToken(PyTokenTypes.PASS_KEYWORD)) {
              parseKeywordStatement(builder, PyElementTypes.PASS_STATEMENT);
              continue;
            }
            // Each field gets its own marker and goes through parseCdefFunctionOrVariable,
            // becoming a VARIABLE_LIST or a FUNCTION_DECLARATION inside the STATEMENT_LIST.
            final PsiBuilder.Marker field = builder.mark();
            parseCdefFunctionOrVariable(field);
          }
          marker.done(PyElementTypes.STATEMENT_LIST);
          if (!builder.eof()) {
            checkMatches(PyTokenTypes.DEDENT, "dedent expected");
          }
        }
        else marker.drop();
      }
    }
    else if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
      nextToken();
    }
    else {
      builder.error("':' or newline expected");
    }
    endMarker.done(CythonElementTypes.STRUCT_OR_UNION_DECLARATION);
  }

  private void parseCdefExternBlock(final PsiBuilder.Marker endMarker) {
    checkMatches(PyTokenTypes.FROM_KEYWORD, "'from' expected");
    final PsiBuilder builder = myContext.getBuilder();
    // The source is either '*' or a header string, for example 'cdef extern from "math.h" nogil:',
    // optionally followed by 'namespace "ns"'.
    if (atToken(PyTokenTypes.MULT)) {
      nextToken();
    }
    else if (!getExpressionParser().parseStringLiteralExpression()) {
      builder.error("string literal or '*' expected");
    }
    if (atToken(PyTokenTypes.IDENTIFIER, "namespace")) {
      nextToken();
      if (!getExpressionParser().parseStringLiteralExpression()) {
        builder.error("string literal expected");
      }
    }
    getParsingContext().getDeclParser().parseNoGilDecl();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    // The extern body is parsed in a cdef scope, so each line in it is a declaration without its
    // own keyword.
    myContext.pushScope(getParsingContext().getScope().withCdef(true));
    parseSuite(endMarker, CythonElementTypes.CDEF_BLOCK);
    myContext.popScope();
  }

  private void parseCdefFunctionOrVariable(final PsiBuilder.Marker endMarker) {
    final CythonParsingContext context = getParsingContext();
    final CythonParsingScope scope = context.getScope();
    final PsiBuilder builder = myContext.getBuilder();
    final CythonDeclParsing declParser = context.getDeclParser();
    declParser.parseInlineDecl();
    declParser.parseBaseTypeDecl(true);
    // The marker opens after the base type, so each VARIABLE covers only its declarator. In 'long
    // *p = &x, g = 42', all variables share the single 'long'.
    PsiBuilder.Marker variable = builder.mark();
    final CythonDeclParsing.DeclaratorType declaratorType = declParser.parseNameDecl(false, true, true);
    // skip a trailing 'const' qualifier after the declarator in cdef scope
    if (atToken(PyTokenTypes.IDENTIFIER, "const") && scope.isCdef()) {
      nextToken();
    }
    // a declaration followed by ':' opens a body
    if (atToken(PyTokenTypes.COLON)) {
      variable.drop();
      final IElementType blockType;
      // A body after a non-function declarator is still parsed, as a CDEF_BLOCK, after the error,
      // so the suite is not lost.
      if (declaratorType != CythonDeclParsing.DeclaratorType.FUNCTION) {
        blockType = CythonElementTypes.CDEF_BLOCK;
        builder.error("'(' expected");
      }
      else blockType = CythonElementTypes.FUNCTION_DECLARATION;
      nextToken();
      // Function bodies are parsed in a non-cdef scope, so statements inside them are ordinary
      // Python statements unless they start with cdef.
      context.pushScope(scope.withCdef(false));
      parseSuite(endMarker, blockType);
      context.popScope();
    }
    else {
      if (declaratorType != CythonDeclParsing.DeclaratorType.FUNCTION) {
        // done with 'long *p = &x, g = 42'
        variable.done(CythonElementTypes.VARIABLE);
        while (atToken(PyTokenTypes.COMMA)) {
          nextToken();
          if (PyTokenTypes.END_OF_STATEMENT.contains(builder.getTokenType())) break; // allow trailing comma
          final PsiBuilder.Marker next = builder.mark();
          declParser.parseNameDecl(false, true, true);
          next.done(CythonElementTypes.VARIABLE);
        }
        checkEndOfStatement();
        endMarker.done(CythonElementTypes.VARIABLE_LIST);
      }
      else {
        // just a function declaration
        variable.drop();
        // A declaration with no body gets an empty STATEMENT_LIST, so it has the same children as
        // a function with a body.
        myBuilder.mark().done(PyElementTypes.STATEMENT_LIST);
        checkEndOfStatement();
        endMarker.done(CythonElementTypes.FUNCTION_DECLARATION);
      }
    }
  }

  private boolean parseIdentifier() {
    // Returns false when the current token is not an identifier, after reporting 'identifier
    // expected'.
    return checkMatches(PyTokenTypes.IDENTIFIER, "identifier expected");
  }

  @Override
  protected boolean hasPrintStatement() {
    return true;
  }

  @Override
  protected boolean hasWithStatement() {
    return true;
  }

  @Override
  protected void parseSimpleStatement() {
    super.parseSimpleStatement(false);
  }

  @Override
  public IElementType filter(IElementType source, int start, int end, CharSequence text) {
    return super.filter(source, start, end, text, false);
  }
}
