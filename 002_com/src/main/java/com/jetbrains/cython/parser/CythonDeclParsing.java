/*
 * Parses Cython C declarations by recursive descent on the shared PsiBuilder of the
 * ParsingContext. It covers base types, declarators, array and function suffixes, except and GIL
 * clauses, template arguments and memory views. Each method consumes tokens and wraps them in
 * markers that become nodes such as NAME_DECL or SIMPLE_BASE_TYPE_DECL. Look-ahead helpers set a
 * marker, advance and roll back, so the token position is left unchanged. Inside this class a base
 * type is parsed with parseBaseTypeDecl and then a declarator with parseNameDecl, as in
 * parenthesized types and template arguments.
 */
package com.jetbrains.cython.parser;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.CythonNames;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.FunctionParsing;
import com.jetbrains.python.parsing.Parsing;
import com.jetbrains.python.parsing.ParsingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.cython.CythonNames.BASE_CYTHON_TYPES;
import static com.jetbrains.cython.CythonNames.BASE_C_TYPES;
import static com.jetbrains.cython.CythonNames.BASE_TYPE_MODIFIERS;
import static com.jetbrains.cython.CythonNames.CALLING_CONVENTIONS;
import static com.jetbrains.cython.CythonNames.VISIBILITY_MODIFIERS;
import static com.jetbrains.cython.parser.CythonTokenTypes.QUESTION;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.ARRAY_DECL;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.CALLING_CONVENTION_DECL;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.COMPLEX_BASE_TYPE_DECL;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.EXCEPTION_DECL;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.NAMED_PARAMETER;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.NAME_DECL;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.REFERENCE_EXPRESSION;
import static com.jetbrains.cython.psi.elementTypes.CythonElementTypes.SIMPLE_BASE_TYPE_DECL;
import static com.jetbrains.python.PyElementTypes.ASSIGNMENT_STATEMENT;
import static com.jetbrains.python.PyElementTypes.PARAMETER_LIST;
import static com.jetbrains.python.PyElementTypes.TARGET_EXPRESSION;
import static com.jetbrains.python.PyTokenTypes.AND;
import static com.jetbrains.python.PyTokenTypes.COLON;
import static com.jetbrains.python.PyTokenTypes.COMMA;
import static com.jetbrains.python.PyTokenTypes.DOT;
import static com.jetbrains.python.PyTokenTypes.EQ;
import static com.jetbrains.python.PyTokenTypes.EXCEPT_KEYWORD;
import static com.jetbrains.python.PyTokenTypes.EXP;
import static com.jetbrains.python.PyTokenTypes.IDENTIFIER;
import static com.jetbrains.python.PyTokenTypes.INTEGER_LITERAL;
import static com.jetbrains.python.PyTokenTypes.LBRACKET;
import static com.jetbrains.python.PyTokenTypes.LPAR;
import static com.jetbrains.python.PyTokenTypes.MULT;
import static com.jetbrains.python.PyTokenTypes.PLUS;
import static com.jetbrains.python.PyTokenTypes.RBRACKET;
import static com.jetbrains.python.PyTokenTypes.RPAR;
import static com.jetbrains.python.PyTokenTypes.WITH_KEYWORD;

public class CythonDeclParsing extends Parsing {
  /**
   * Says what a declarator parse produced: EMPTY when no name or suffix was consumed, VARIABLE for
   * names, pointers and arrays, and FUNCTION when a parameter list decides the kind.
   */
  public enum DeclaratorType {
    EMPTY,
    VARIABLE,
    FUNCTION
  }

  protected CythonDeclParsing(ParsingContext context) {
    super(context);
  }

  /**
   * Names the node type for type-name references. It is protected so a subclass can build a
   * different reference node.
   */
  protected IElementType getReferenceType() {
    return REFERENCE_EXPRESSION;
  }

  /**
   * Consumes at most one identifier, and only one found in VISIBILITY_MODIFIERS. When none is
   * present the returned list is empty.
   */
  protected List<String> parseVisibilityDecl() {
    List<String> toks = new ArrayList<>();
    if (atToken(IDENTIFIER)) {
      String s = myContext.getBuilder().getTokenText();
      if (VISIBILITY_MODIFIERS.contains(s)) {
        toks.add(s);
        nextToken();
      }
    }
    return toks;
  }

  /**
   * Consumes the token and returns true only when the current identifier reads api. Otherwise
   * nothing is consumed.
   */
  protected boolean parseApiDecl() {
    if (atToken(IDENTIFIER, "api")) {
      nextToken();
      return true;
    }
    return false;
  }

  protected void parseInlineDecl() {
    if (atToken(IDENTIFIER, "inline")) {
      nextToken();
    }
  }

  /**
   * Parses one C declarator into a NAME_DECL node. A leading ( starts either a grouped declarator
   * like (*f) or a parameter list. Otherwise a plain name, pointer or reference is parsed,
   * followed by any number of [..] and (..) suffixes. For example, f(int) yields FUNCTION, but
   * (*f)(int) yields VARIABLE because the grouping already set the kind.
   */
  protected DeclaratorType parseNameDecl(boolean requireEmpty, boolean requireNonEmpty, boolean assignable) {
    PsiBuilder builder = myContext.getBuilder();
    PsiBuilder.Marker marker = builder.mark();

    DeclaratorType type = DeclaratorType.EMPTY;
    DeclaratorType simpleType = DeclaratorType.EMPTY;
    if (atToken(LPAR)) {
      // (*f)
      PsiBuilder.Marker paramList = builder.mark();
      nextToken();
      // Treats the parentheses as grouping when the token after ( is neither ) nor an ordinary
      // identifier, or when it is a calling-convention name. So (*f) recurses, while () and (int
      // x) fall back to a parameter list.
      if (!atToken(RPAR) && (!atToken(IDENTIFIER) || CALLING_CONVENTIONS.contains(builder.getTokenText()))) {
        paramList.drop();
        parseNameDecl(requireEmpty, requireNonEmpty, assignable);
        checkMatches(RPAR, "')' expected");
        type = DeclaratorType.VARIABLE;
      }
      else {
        // `()` or a plain identifier after `(` starts a parameter list
        paramList.rollbackTo();
        // The rollback returns to the ( itself, so the function parser sees the whole parameter
        // list.
        parseCdefFunctionParameters();
        type = DeclaratorType.FUNCTION;
      }
    }
    else {
      simpleType = parseSimpleNameDecl(requireEmpty, requireNonEmpty, assignable);
      // When nothing was consumed the marker is dropped, so an empty declarator leaves no node in
      // the tree.
      if (simpleType == DeclaratorType.EMPTY) {
        marker.drop();
        return simpleType;
      }
    }

    // Consumes suffixes left to right, one bracket or parenthesis group per pass, as in a[2][3] or
    // f(int)[4].
    while (atAnyOfTokens(LBRACKET, LPAR)) {
      if (atToken(LBRACKET)) {
        parseArrayDecl();
        if (type == DeclaratorType.EMPTY) {
          type = DeclaratorType.VARIABLE;
        }
      }
      else {
        parseCdefFunctionParameters();
        if (type == DeclaratorType.EMPTY) {
          type = DeclaratorType.FUNCTION;
        }
      }
    }
    marker.done(NAME_DECL);
    // The suffix-derived kind takes priority over the simple-name kind. So a name followed by a
    // parameter list reports FUNCTION.
    return type != DeclaratorType.EMPTY ? type : simpleType;
  }

  /**
   * Parses a C function suffix in a fixed order: the Python parameter list and return annotation,
   * then optional nogil, an except clause, and with gil. A with not followed by gil is reported,
   * but parsing continues.
   */
  private void parseCdefFunctionParameters() {
    FunctionParsing parser = getFunctionParser();
    parser.parseParameterList();
    parser.parseReturnTypeAnnotation();

    PsiBuilder builder = myContext.getBuilder();

    // considers GIL, exceptions
    parseNoGilDecl();
    parseExceptionDecl();

    // `with gil` after exception
    if (atToken(WITH_KEYWORD)) {
      nextToken();
      if (atToken(IDENTIFIER, "gil")) {
        nextToken();
      }
      else {
        builder.error("'gil' expected");
      }
    }
  }

  /**
   * Consumes the token and returns true only for an identifier reading nogil.
   */
  protected boolean parseNoGilDecl() {
    if (atToken(IDENTIFIER, "nogil")) {
      nextToken();
      return true;
    }
    return false;
  }

  /**
   * Builds ARRAY_DECL with an optional size expression, so both a[] and a[10] are accepted.
   */
  private void parseArrayDecl() {
    assertCurrentToken(LBRACKET);
    PsiBuilder builder = myContext.getBuilder();
    PsiBuilder.Marker marker = builder.mark();
    nextToken();
    if (!atToken(RBRACKET)) {
      getExpressionParser().parseExpression();
    }
    checkMatches(RBRACKET, "']' expected");
    marker.done(ARRAY_DECL);
  }

  /**
   * Parses one of three forms into EXCEPTION_DECL. The first is except * on its own. The second is
   * except + with a handler expression only if an identifier follows. The third is except with an
   * optional ? and a single value expression, for example except? -1.
   */
  private void parseExceptionDecl() {
    if (atToken(EXCEPT_KEYWORD)) {
      PsiBuilder builder = myContext.getBuilder();
      PsiBuilder.Marker marker = builder.mark();
      nextToken();
      if (atToken(MULT)) {
        nextToken();
      }
      else if (atToken(PLUS)) {
        nextToken();
        if (atToken(IDENTIFIER)) {
          getParsingContext().getExpressionParser().parseExpression();
        }
      }
      else {
        if (atToken(QUESTION)) {
          nextToken();
        }
        getExpressionParser().parseSingleExpression(false);
      }
      marker.done(EXCEPTION_DECL);
    }
  }

  /**
   * Parses a declarator that does not start with (. It reads an optional calling convention, then
   * one of: a pointer or reference prefix, an operator name, or an identifier with an optional
   * initializer. It returns EMPTY when no identifier is found.
   */
  private DeclaratorType parseSimpleNameDecl(boolean requireEmpty, boolean requireNonEmpty, boolean assignable) {
    parseCallingConventionDecl();
    // Pointers and references prefix a nested declarator, hence recursion
    if (atAnyOfTokens(MULT, EXP)) {
      nextToken();
      DeclaratorType type = parseNameDecl(requireEmpty, requireNonEmpty, assignable);
      // A bare * still yields VARIABLE even when the inner call returns EMPTY, as in the abstract
      // declarator of (int *).
      return type != DeclaratorType.EMPTY ? type : DeclaratorType.VARIABLE;
    }
    if (atToken(AND)) {
      nextToken();
      // A reference prefix keeps the inner result, so unlike *, an & followed by nothing stays
      // EMPTY.
      return parseNameDecl(requireEmpty, requireNonEmpty, assignable);
    }

    PsiBuilder builder = myContext.getBuilder();
    // Sets two nested markers: target covers only the name, and assignment covers name = value.
    // Both are dropped unless an initializer is allowed and present.
    PsiBuilder.Marker assignment = builder.mark();
    PsiBuilder.Marker target = builder.mark();

    if (atToken(IDENTIFIER)) {
      // A name where an empty declarator is required is reported as an error but still parsed.
      if (requireEmpty) {
        builder.error("declarator should be empty");
      }
      // Make an attempt to parse operator-functions and their overloads
      // by literally considering their signatures to be a part of the names
      if ("operator".equals(builder.getTokenText()) && requireNonEmpty) {
        nextToken();
        String firstTokenText = builder.getTokenText();

        // Makes an assumption that tokens that can be normally interpreted as parts of expressions
        // are presented in the signatures. It doesn't make the very attempt to separate signature
        // from the function body, thus may fail
        ImmutableSet<String> firstOpChars = ImmutableSet.of(
          "+", "-", "*", "/", "<", "=", ">", "!", "%", "&", "|",
          "(", "[", "^", "~", ",",
          "+=", "-=", "*=", "/=", "<=", "==", ">=", "!=", "%=", "&=", "|=", "^="
        );

        // Checks only the token after operator against this set. An unlisted token leaves operator
        // alone as the whole name.
        if (firstOpChars.contains(firstTokenText)) {
          nextToken();
          String secondTokenText = builder.getTokenText();
          
          // For operator() and operator[], the closing token must follow directly. It is matched
          // by text through the String overload of checkMatches below.
          if ("(".equals(firstTokenText)) {
            checkMatches(")", "')' expected");
          }
          else if ("[".equals(firstTokenText)) {
            checkMatches("]", "']' expected");
          }

          // Doubled operators such as `++`, `--`, `||` and `&&`
          else if (ImmutableSet.of("+", "-", "|", "&").contains(firstTokenText) && firstTokenText != null &&
                   firstTokenText.equals(secondTokenText)) {
            // Consumes the second half of ++, --, || or && when the lexer yields them as two equal
            // tokens.
            nextToken();
          }
                      
          // `~=` operator
          else if ("=".equals(secondTokenText) && "~".equals(firstTokenText)) {
            // Here the lexer split ~= into ~ and =, so the = is consumed as part of the operator
            // name.
            nextToken();
          }
        }

        // Operator names build no target or assignment node and never take an initializer.
        target.drop();
        assignment.drop();
        return DeclaratorType.VARIABLE;
      }

      nextToken();
      // After every plain name, parseCanonicalName may read a string literal. It is protected so a
      // subclass can change this step.
      parseCanonicalName();
      // Optional initializer
      if (atToken(EQ) && assignable) {
        // Only when assignable is true is the name wrapped as TARGET_EXPRESSION inside
        // ASSIGNMENT_STATEMENT, as in x = 5. Otherwise the = is left for the caller.
        target.done(TARGET_EXPRESSION);
        nextToken();
        getExpressionParser().parseSingleExpression(false);
        assignment.done(ASSIGNMENT_STATEMENT);
      }
      else {
        target.drop();
        assignment.drop();
      }
      return DeclaratorType.VARIABLE;
    }

    target.drop();
    assignment.drop();
    if (requireNonEmpty) {
      // If anything other than an identifier is encountered,
      // then `x` is absent and shouldn't be parsed at all
      builder.error("identifier expected");
    }
    return DeclaratorType.EMPTY;
  }

  /**
   * Wraps a calling-convention identifier as a single-token CALLING_CONVENTION_DECL node and
   * touches no other token.
   */
  private void parseCallingConventionDecl() {
    if (atToken(IDENTIFIER) && CythonNames.CALLING_CONVENTIONS.contains(myBuilder.getTokenText())) {
      buildTokenElement(CALLING_CONVENTION_DECL, myBuilder);
    }
  }

  protected void parseCanonicalName() {
    getExpressionParser().parseStringLiteralExpression();
  }

  /**
   * A leading ( means a parenthesized type such as (char *); anything else is parsed as a simple
   * type.
   */
  protected void parseBaseTypeDecl(boolean requireNonEmpty) {
    if (atToken(LPAR)) {
      parseComplexBaseTypeDecl(requireNonEmpty);
    }
    else {
      parseSimpleBaseTypeDecl(requireNonEmpty);
    }
  }

  /**
   * Parses ( base type, declarator ) into COMPLEX_BASE_TYPE_DECL. The declarator must be empty and
   * cannot take an initializer.
   */
  private void parseComplexBaseTypeDecl(boolean requireNonEmpty) {
    PsiBuilder builder = myContext.getBuilder();
    PsiBuilder.Marker marker = builder.mark();
    nextToken();
    parseBaseTypeDecl(requireNonEmpty);
    parseNameDecl(true, false, false);
    checkMatches(RPAR, "')' expected");
    marker.done(COMPLEX_BASE_TYPE_DECL);
  }

  /**
   * Parses one of three forms into SIMPLE_BASE_TYPE_DECL: a built-in type, a dotted name, or a
   * single type name. Each form may be followed by brackets and one .name.
   */
  private void parseSimpleBaseTypeDecl(boolean requireNonEmpty) {
    PsiBuilder builder = myContext.getBuilder();

    // A leading const is consumed before the marker is set, so it falls outside the node. A second
    // const just inside the node is also skipped.
    if (atToken(IDENTIFIER, "const")) {
      nextToken();
    }

    PsiBuilder.Marker marker = builder.mark();

    if (atToken(IDENTIFIER)) {
        if (atToken(IDENTIFIER, "const")) {
        nextToken();
      }
      // Make an attempt to parse signed/unsigned types, e.g. unsigned long
      if (atBaseTypeToken()) {
        // Make an optimization and consider basic C or Cython types as normal reference types directly
        // without any reference resolution stuff. Cons: `cdef int int` will be parsed as a valid statement
        if (BASE_CYTHON_TYPES.contains(builder.getTokenText())) {
          // A built-in Cython type is one token and takes no modifiers.
          nextToken();
        }
        else {
          // Consumes any run of modifier words, then at most one base C type, then an optional
          // complex.
          while (atToken(IDENTIFIER) && BASE_TYPE_MODIFIERS.contains(builder.getTokenText())) {
            nextToken();
          }
          if (atToken(IDENTIFIER) && BASE_C_TYPES.contains(builder.getTokenText())) {
            nextToken();
          }
          if (atToken(IDENTIFIER, "complex")) {
            nextToken();
          }
        }
      }
      else if (atDottedName()) {
        // A dotted name such as module.Type becomes nested reference nodes.
        parseDottedName();
      }
      else {
        // Here we should handle a situation when a non-literal follows
        PsiBuilder.Marker ref = builder.mark();
        // Consumes the single name first, and only then decides from the next token whether it
        // really was a type.
        nextToken();

        // With a required declarator, the next token decides. A ( followed by *, ** or & means a
        // function-pointer declarator follows. Any other ( means the name was no type. *, **, [ or
        // & confirm a type. Anything else rolls the type back.
        if (requireNonEmpty && !atToken(IDENTIFIER)) {
          if (atToken(LPAR)) {
            PsiBuilder.Marker atLeftParen = builder.mark();
            nextToken();
            if (atAnyOfTokens(MULT, EXP, AND)) {
              // f(* instead of f(arg1, arg2, ...)
              ref.drop();
              // Back at the (, parseNameDecl later reads (*f)(...) as a grouped declarator. The
              // type name gets no reference node.
              atLeftParen.rollbackTo();
            }
            else {
              ref.drop();
              atLeftParen.drop();
              // Undoes the whole type parse and builds no node, leaving the tokens for the caller.
              marker.rollbackTo();
              return;
            }
          }
          else if (atAnyOfTokens(MULT, EXP, LBRACKET, AND)) {
            // A pointer, reference or array follows the type name
            ref.done(getReferenceType());
          }
          else {
            ref.drop();
            marker.rollbackTo();
            return;
          }
        }
        else {
          // The casted type is non-empty
          ref.done(getReferenceType());
        }
      }

      // An index after the type is a memory view when it starts like [:] or [1:]. Otherwise it
      // holds template arguments.
      if (atToken(LBRACKET)) {
        // Type parameters or memory view
        if (atMemoryView()) {
          parseMemoryView();
        }
        else {
          parseTypeParametersDecl();
        }
      }

      // Consumes only one .identifier here; a longer chain is not followed.
      if (atToken(DOT)) {
        nextToken();
        parseIdentifier();
      }

      marker.done(SIMPLE_BASE_TYPE_DECL);
    }
    else {
      // A non-identifier start is reported and that token skipped, so parsing still advances.
      builder.error("identifier expected");
      nextToken();
      marker.drop();
    }
  }

  /**
   * Passes two markers to the expression parser's parseSliceEnd, one set before [ and one after
   * it.
   */
  private void parseMemoryView() {
    PsiBuilder.Marker exprStart = myBuilder.mark();
    nextToken();
    PsiBuilder.Marker sliceItemStart = myBuilder.mark();
    ExpressionParsing parser = getParsingContext().getExpressionParser();
    parser.parseSliceEnd(exprStart, sliceItemStart);
  }

  /**
   * Pure look-ahead: skips [ and an optional integer, then reports whether a colon follows. The
   * rollback restores the position in every case.
   */
  private boolean atMemoryView() {
    boolean result = false;
    PsiBuilder.Marker marker = myContext.getBuilder().mark();
    nextToken();
    if (atToken(INTEGER_LITERAL)) {
      nextToken();
    }
    if (atToken(COLON)) {
      result = true;
    }
    marker.rollbackTo();
    return result;
  }

  /**
   * Parses [ args ] into a PARAMETER_LIST node, for example vector[int] or map[K, V].
   */
  private void parseTypeParametersDecl() {
    PsiBuilder.Marker marker = myBuilder.mark();
    nextToken();
    parsePositionalAndKeywordArgs();
    checkMatches(RBRACKET, "']' expected");
    marker.done(PARAMETER_LIST);
  }

  /**
   * Reads comma-separated entries until ]. Each entry becomes a NAMED_PARAMETER holding either an
   * expression or a type with an empty declarator. After the first entry followed by neither , nor
   * ], it reports an error and stops.
   */
  private void parsePositionalAndKeywordArgs() {
    while (!atToken(RBRACKET)) {
      PsiBuilder.Marker namedParameter = myBuilder.mark();

      // Skip an optional `name=` prefix
      PsiBuilder.Marker marker = myBuilder.mark();
      // A name= prefix is consumed only when both tokens are present. Otherwise the rollback
      // restores the identifier for the entry itself.
      if (atToken(IDENTIFIER)) {
        nextToken();
        if (atToken(EQ)) {
          nextToken();
          marker.drop();
        }
        else {
          marker.rollbackTo();
        }
      }
      else {
        marker.rollbackTo();
      }

      // atExpression picks the branch. In vector[int], int is a base-type word and goes to the
      // type branch; in array[3], the 3 is not an identifier and goes to the expression branch.
      if (atExpression()) {
        getExpressionParser().parseSingleExpression(false);
      }
      else {
        PsiBuilder.Marker typeDecl = myBuilder.mark();
        parseBaseTypeDecl(true);
        parseNameDecl(true, false, false);
        typeDecl.done(COMPLEX_BASE_TYPE_DECL);
      }

      namedParameter.done(NAMED_PARAMETER);

      if (atToken(COMMA)) {
        nextToken();
      }
      else if (!atToken(RBRACKET)) {
        myBuilder.error("',' or ']' expected");
        break;
      }
      else {
        break;
      }
    }
  }

  /**
   * Builds left-nested references: for a.b.c, a becomes a reference, a.b wraps it, and a.b.c wraps
   * that.
   */
  private void parseDottedName() {
    PsiBuilder builder = myContext.getBuilder();

    PsiBuilder.Marker expr = builder.mark();
    assertCurrentToken(IDENTIFIER);
    buildTokenElement(getReferenceType(), builder);

    while (atToken(DOT)) {
      nextToken();
      parseIdentifier();

      expr.done(getReferenceType());
      expr = expr.precede();
    }

    // The last marker is not needed, the references are already built
    expr.drop();
  }

  /**
   * Look-ahead that guesses whether the next tokens form an expression rather than a type. Only
   * the identifier branch moves the lexer, and it is rolled back.
   */
  protected boolean atExpression() {
    // casted_expr may appear where a regular expression is expected
    if (atBaseTypeToken()) {
      return false;
    }
    if (atToken(IDENTIFIER)) {
      boolean isType = false;
      PsiBuilder.Marker marker = myBuilder.mark();
      nextToken();
      while (atToken(DOT)) {
        nextToken();
        parseIdentifier();
      }
      // A name is judged a type when it is followed by another identifier, by * or ** closing with
      // ) or ], by (*, or by []. So x * y stays an expression.
      if (atToken(IDENTIFIER)) {
        isType = true;
      }
      else if (atAnyOfTokens(MULT, EXP)) {
        nextToken();
        isType = atAnyOfTokens(RPAR, RBRACKET);
      }
      else if (atToken(LPAR)) {
        nextToken();
        isType = atToken(MULT);
      }
      else if (atToken(LBRACKET)) {
        nextToken();
        isType = atToken(RBRACKET);
      }
      marker.rollbackTo();
      return !isType;
    }
    return true;
  }

  /**
   * Returns true only for an identifier followed directly by a dot; the position is restored.
   */
  private boolean atDottedName() {
    boolean result = false;
    PsiBuilder.Marker marker = myContext.getBuilder().mark();
    if (atToken(IDENTIFIER)) {
      nextToken();
      result = atToken(DOT);
    }
    marker.rollbackTo();
    return result;
  }

  /**
   * Tests the current token's text against all three name sets, whatever its token type.
   */
  private boolean atBaseTypeToken() {
    String s = myContext.getBuilder().getTokenText();
    return BASE_C_TYPES.contains(s) || BASE_CYTHON_TYPES.contains(s) || BASE_TYPE_MODIFIERS.contains(s);
  }

  private boolean parseIdentifier() {
    return checkMatches(IDENTIFIER, "identifier expected");
  }

  /**
   * Text-based overload of checkMatches: it advances only when the current token's text matches
   * exactly. Otherwise it reports the message and consumes nothing.
   */
  protected boolean checkMatches(@NotNull String text, @NotNull String message) {
    if (text.equals(myBuilder.getTokenText())) {
      myBuilder.advanceLexer();
      return true;
    }
    myBuilder.error(message);
    return false;
  }
}
