/*
 * Builds the PSI tree for a Mako template in one pass over the token stream, using PsiBuilder
 * markers and handing embedded Python to the Python statement, expression and function parsers
 * that MakoParsingContext supplies. parse opens a root marker, lets Parsing.parseDocument consume
 * tokens until end of input, then closes the root. The document loop dispatches on substitutions,
 * tags and control structures, and tag bodies and control bodies recurse into one another through
 * parseTagBlock and parseControlStructure. Two name stacks record tag and control names so that a
 * mismatched closing name can be handed back to an outer block. Python sub-parses run inside a
 * scope pushed onto the shared context and popped right after.
 */
package com.jetbrains.mako.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.FunctionParsing;
import com.jetbrains.python.parsing.StatementParsing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoParser implements PsiParser, MakoElementTypes, MakoTokenTypes {
  @NotNull
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker rootMarker = builder.mark();
    Parsing parsing = new Parsing(builder);
    parsing.parseDocument();

    // parseDocument returns only at end of input, so the root node spans every token.
    rootMarker.done(root);
    final ASTNode tree = builder.getTreeBuilt();
    return tree;
  }

  /**
   * A new instance is created for each parse call, so the context and both name stacks belong to
   * that call alone.
   */
  private static class Parsing {
    protected MakoParsingContext myContext;
    private final PsiBuilder myBuilder;
    /**
     * parseTagHeader pushes every tag name here and nothing pops it; parseDocument empties it
     * after each top-level tag, so it holds all tag names seen inside the current top-level tag.
     */
    private final Stack<String> myTagNamesStack = new Stack<>();
    /**
     * Filled by parseControlStructure and emptied by parseDocument after each top-level control
     * structure.
     */
    private final Stack<String> myControlNamesStack = new Stack<>();

    public Parsing(final PsiBuilder builder) {
      myBuilder = builder;
      myContext = new MakoParsingContext(myBuilder);
    }

    private void parseDocument() {
      while (!myBuilder.eof()) {
        if (token() == SUBSTITUTION_START) {
          myContext.pushScope(myContext.emptyParsingScope());
          parseSubstitution();
          myContext.popScope();
        }
        else if (token() == MAKO_TAG_START) {
          final PsiBuilder.Marker marker = mark();
          advance();
          parseTagBlock(marker);
          // Clearing stops names from a finished top-level tag from counting as open when a later
          // tag checks a mismatched closing name.
          myTagNamesStack.clear();
        }
        else if (token() == CONTROL_STRUCTURE) {
          myContext.pushScope(myContext.emptyParsingScope());
          parseControlStructure();
          myContext.popScope();
          myControlNamesStack.clear();
        }
        else if (token() == CONTROL_STRUCTURE_END) {
          // error reports the stray closing token and consumes it, so the loop moves on.
          error("Closing control structure matches nothing");
        }
        else if (token() == MAKO_END_TAG_START) {
          error("Closing mako template tag matches nothing");
        }
        else {
          advance();
        }
      }
    }

    /**
     * Used only for nameless control structures: parses one substitution or skips one token.
     */
    private void parsePython() {
      if (token() == SUBSTITUTION_START) {
        myContext.pushScope(myContext.emptyParsingScope());
        parseSubstitution();
        myContext.popScope();
      }
      else {
        advance();
      }
    }

    /**
     * openTag was placed before the already consumed MAKO_TAG_START. An immediate MAKO_TAG_END
     * gives an empty PYTHON_TAG, a tag name gives a named tag, and anything else is read as a
     * Python block up to MAKO_TAG_END.
     */
    private void parseTagBlock(final PsiBuilder.Marker openTag) {
      if (token() == MAKO_TAG_END) {
        advance();
        openTag.done(PYTHON_TAG);
      }
      else if (token() == MAKO_TAG_NAME) {
        parseTag(openTag);
      }
      else {
       if (token() == PYTHON_CODE) {
         advance();
       }
        // Python code
        StatementParsing statementParser = myContext.getPyStatementParser();
        // A leading statement break is skipped so the first statement starts at real code.
        if (token() == PyTokenTypes.STATEMENT_BREAK) {
          advance();
        }
        while (token() !=  MAKO_TAG_END && !myBuilder.eof()) {
          if (token() == SUBSTITUTION_START) {
            myContext.pushScope(myContext.emptyParsingScope());
            parseSubstitution();
            myContext.popScope();
          }
          else {
            myContext.pushScope(myContext.emptyParsingScope());
            statementParser.parseStatement();
            myContext.popScope();
          }
          if (token() == PyTokenTypes.STATEMENT_BREAK) {
            advance();
          }

          // A dedent here means the block's indentation is broken; the loop stops and the next
          // loop skips to the tag end.
          if (token() == PyTokenTypes.INCONSISTENT_DEDENT || token() == PyTokenTypes.DEDENT) {
            error ("unindent does not match any outer indentation level");
            break;
          }
        }
        // Remaining tokens are skipped so the PYTHON_TAG still ends at MAKO_TAG_END after an
        // error.
        while (token() !=  MAKO_TAG_END && !myBuilder.eof()) {
          advance();
        }
        if (token() == MAKO_TAG_END) {
          advance();
        }


        openTag.done(MakoElementTypes.PYTHON_TAG);
      }
    }

    private void parseTag(final PsiBuilder.Marker openTag) {
      final String originalTagName = parseTagName();
      // precede makes an outer marker starting where openTag starts, so the finished tag node
      // holds the OPEN_TAG node as its first child.
      final PsiBuilder.Marker tag = openTag.precede();
      // A true result means a self-closing tag that parseTagHeader has already completed, so there
      // is no body to read.
      if (parseTagHeader(openTag, originalTagName, tag)) return;

      parseTagContent(tag, originalTagName);
    }

    /**
     * Reads attributes and commas until some other token appears, then finishes the header. It
     * returns true only for a self-closing tag, which it has already completed.
     */
    private boolean parseTagHeader(PsiBuilder.Marker openTag, String originalTagName, PsiBuilder.Marker tag) {
      myTagNamesStack.push(originalTagName);
      do {
        if (token() == MakoTokenTypes.ATTR_NAME) {
          String attributeName = parseAttribute();
          if (inFunction(attributeName)) {
            // For a def whose name attribute is followed directly by the empty-tag end, a
            // zero-width MAKO_STATEMENT_LIST is added, so a self-closing def still has a statement
            // list.
            if (token() == EMPTY_TAG_END) {
              PsiBuilder.Marker txt = mark();
              txt.done(MAKO_STATEMENT_LIST);
            }
          }
        }
        else if (token() == MAKO_COMMA) {
          advance();
        }
        else {
          break;
        }
      }
      while (!myBuilder.eof());
      if (token() == MakoTokenTypes.EMPTY_TAG_END) {
        advance();
        // Dropping openTag means a self-closing tag has no OPEN_TAG node, and its attributes
        // become direct children of the tag node.
        openTag.drop();
        doneTagOrFunction(tag, originalTagName);
        return true;
      }
      if (token() == MakoTokenTypes.TAG_END) {
        advance();
        openTag.done(MakoElementTypes.OPEN_TAG);
      }
      else {
        // error consumes the offending token, and the header is still completed as OPEN_TAG so the
        // body can be parsed.
        error ("Mako template tag start is not closed");
        openTag.done(MakoElementTypes.OPEN_TAG);
      }

      return false;
    }

    /**
     * Collects the body into a MAKO_STATEMENT_LIST until an end-tag start. A missing end tag at
     * end of input drops both markers, so the body tokens fall into the enclosing node.
     */
    private void parseTagContent(@NotNull PsiBuilder.Marker tag, @NotNull String originalTagName) {
      final PsiBuilder.Marker statementList = mark();
      while (!myBuilder.eof()) {
        final IElementType tt = token();
        if (tt == MAKO_TAG_START) {
          final PsiBuilder.Marker innerTag = mark();
          advance();
          parseTagBlock(innerTag);
        }

         // This is a separate if, not an else-if, so an end tag that follows an inner tag block is
         // handled in the same iteration.
         if (token() == MAKO_END_TAG_START) {
          statementList.done(MAKO_STATEMENT_LIST);
          final PsiBuilder.Marker footer = mark();
          advance();
          if (token() == MAKO_TAG_NAME) {
            final String endName = parseTagName();
            if (!originalTagName.equals(endName)) {
              // The end name appears among recorded tag names, so it may close an outer tag.
              // Rolling back the footer lets the outer parseTagContent read the same end tag.
              // Example: in def > block > end-def, block sees "def", reports that block is not
              // closed, and def then consumes the end tag.
              final boolean hasChancesToMatch = myTagNamesStack.contains(endName);
              if (hasChancesToMatch) {
                footer.rollbackTo();
                final PsiBuilder.Marker err = mark();
                err.error("Element " + originalTagName + " of mako template is not closed");
                doneTagOrFunction(tag, originalTagName);

                return;
              }
              else {
                if (token() == MakoTokenTypes.TAG_END) {
                  advance();
                }
                footer.done(MakoElementTypes.CLOSE_TAG);
                myBuilder.error("Closing tag " + endName + " does not match " + originalTagName);
                doneTagOrFunction(tag, originalTagName);
                return;
              }
            }
            else {
              // Each error call consumes one token, so stray tokens after a matching end name are
              // skipped one by one.
              while (token() != MakoTokenTypes.TAG_END &&
                     token() != MakoTokenTypes.MAKO_TAG_START &&
                     token() != MakoTokenTypes.MAKO_END_TAG_START &&
                     !myBuilder.eof()) {
                error ("Unexpected token");
              }
            }
          }
          else {
            // The zero-width error marker sits where the closing tag name should be.
            final PsiBuilder.Marker err = mark();
            err.error("Closing mako template tag name missing");
          }
          if (token() == MakoTokenTypes.TAG_END) {
            advance();
            footer.done(MakoElementTypes.CLOSE_TAG);
          }
          else {
            // Without a TAG_END there is no CLOSE_TAG node, and the end-tag start stays inside the
            // tag node.
            footer.drop();
            final PsiBuilder.Marker err = mark();
            err.error("Closing mako template tag is not done");
          }

          doneTagOrFunction(tag, originalTagName);
          return;
        }

       //substitution
        else if (token() == SUBSTITUTION_START) {
          myContext.pushScope(myContext.emptyParsingScope());
          parseSubstitution();
          myContext.popScope();
        }
        else if (token() == CONTROL_STRUCTURE) {
          myContext.pushScope(myContext.emptyParsingScope());
          parseControlStructure();
          myContext.popScope();
        }
        else if (token() == CONTROL_STRUCTURE_END) {
          error("Closing control structure matches nothing");
        }
        else if (token() != MAKO_TAG_START) {
          advance();
        }
      }
      statementList.drop();
      final PsiBuilder.Marker err = mark();
      err.error("Element " + originalTagName + " of mako template is not closed");
      tag.drop();
    }

    /**
     * Only the exact name "def" gives MAKO_FUNCTION; a qualified name such as "ns:def" gives
     * TAG_BLOCK.
     */
    private static void doneTagOrFunction(@NotNull PsiBuilder.Marker tag, @NotNull String originalTagName) {
      if ("def".equals(originalTagName)) {
        tag.done(MakoElementTypes.MAKO_FUNCTION);
      }
      else {
        tag.done(MakoElementTypes.TAG_BLOCK);
      }
    }

    /**
     * Joins a qualified name from its three tokens, for example "ns", ":" and "foo" into "ns:foo",
     * wrapped in MAKO_QUALIFIED_TAG_NAME. If the colon has no name after it, the result is "ns:"
     * and no name node is made.
     */
    private String parseTagName() {
      String originalTagName = "";
      if (myBuilder.getTokenText() != null) {
        originalTagName = myBuilder.getTokenText();
      }
      final PsiBuilder.Marker tagName = mark();
      advance();
      if (token() == MakoTokenTypes.MAKO_COLON) {
        originalTagName += myBuilder.getTokenText();
        advance();
        if (token() == MakoTokenTypes.MAKO_TAG_NAME) {
          originalTagName += myBuilder.getTokenText();
          advance();
          tagName.done(MakoTokenTypes.MAKO_QUALIFIED_TAG_NAME);
        }
        else tagName.drop();
      }
      else tagName.drop();
      return originalTagName;
    }


    /**
     * Returns the attribute name so parseTagHeader can check for a def name attribute. The value
     * parser is chosen from the attribute name and the most recently pushed tag name.
     */
    private String parseAttribute() {
      final PsiBuilder.Marker att = mark();

      String attrName = myBuilder.getTokenText();
      advance();
      if (token() == MakoTokenTypes.MAKO_EQ) {
        advance();

        // Examples: def name gets a function signature, call expr gets Python statements,
        // namespace import or module gets namespace parsing, and all other attributes get raw text
        // with substitutions.
        if (inFunction(attrName)) {
          parseFunctionAttrValue();
        }
        else if (inCall(attrName)) {
          parseCallAttrValue();
        }
        else if (inNameSpace(attrName)) {
          parseNamespace();
        }
        else {
          parseAttributeValue();
        }
        att.done(MakoElementTypes.TAG_ATTRIBUTE);
      }
      else {
        att.done(MakoElementTypes.TAG_ATTRIBUTE);
      }
      return attrName;
    }

    private void parseNamespace() {
      final PsiBuilder.Marker attValue = mark();

      if (token() == ATTR_START_DELIM) {
        advance();
        // A value that is just "*" is taken as that single token, with no statement parsing.
        if (token() == PyTokenTypes.MULT) {
          advance();
        }
        else {
          StatementParsing statementParser = myContext.getStatementParser();

          while (token() != ATTR_END_DELIM && !myBuilder.eof()) {

            myContext.pushScope(myContext.emptyParsingScope());
            statementParser.parseStatement();
            myContext.popScope();
          }
        }
        // Consumes the closing delimiter; at end of input this does nothing.
        advance();
      }
      else if (token() != TAG_END) {
        advance();
      }
      attValue.done(MakoElementTypes.TAG_ATTRIBUTE_VALUE);
    }

    private void parseCallAttrValue() {
      final PsiBuilder.Marker attValue = mark();

      if (token() == ATTR_START_DELIM) {
        advance();
        StatementParsing statementParsing = myContext.getStatementParser();

        while (token() != ATTR_END_DELIM && !myBuilder.eof()) {

          myContext.pushScope(myContext.emptyParsingScope());
          statementParsing.parseStatement();
          myContext.popScope();
        }
        advance();
      }
      else if (token() != TAG_END) {
        advance();
      }
      attValue.done(MakoElementTypes.TAG_ATTRIBUTE_VALUE);
    }

    /**
     * Builds FUNCTION_SIGNATURE out of a FUNCTION_NAME made of identifier and dot tokens (for
     * example "a.b") and a parameter list that FunctionParsing parses.
     */
    private void parseFunctionAttrValue() {
      final PsiBuilder.Marker attValue = mark();

      if (token() == ATTR_START_DELIM) {
        advance();
        if (token() == PyTokenTypes.IDENTIFIER) {
          final PsiBuilder.Marker functionSignature = mark();
          final PsiBuilder.Marker name = mark();
          while (token() == PyTokenTypes.IDENTIFIER || token() == PyTokenTypes.DOT) {
            advance();
          }
          name.done(FUNCTION_NAME);
          FunctionParsing fp = new FunctionParsing(myContext);
          fp.parseParameterList();
          functionSignature.done(FUNCTION_SIGNATURE);



          if (token() == ATTR_END_DELIM) {
            advance();
          }
          else error("Attribute value is not closed");
        }
        else error("Function name expected");
      }
      else if (token() != TAG_END) {
        advance();
      }
      attValue.done(MakoElementTypes.TAG_ATTRIBUTE_VALUE);
    }

    private void parseAttributeValue() {
      final PsiBuilder.Marker attValue = mark();

      if (token() == ATTR_START_DELIM) {
        while (true) {
          final IElementType tt = token();
          // A null token type means end of input, so an unclosed value stops the loop there.
          if (tt == null || tt == MakoTokenTypes.ATTR_END_DELIM) {
            break;
          }
          else if (tt == SUBSTITUTION_START) {
            myContext.pushScope(myContext.emptyParsingScope());
            parseSubstitution();
            myContext.popScope();
          }
          else {
            advance();
          }
        }
        if (token() == ATTR_END_DELIM) {
          advance();
        }
        else {
          error ("Attribute value is not closed");
        }
      }
      else if (token() != TAG_END) {
        advance();
      }
      attValue.done(MakoElementTypes.TAG_ATTRIBUTE_VALUE);
    }

    private void parseSubstitution() {
      MakoExpressionParsing expressionParsing = new MakoExpressionParsing(myContext);
      expressionParsing.parseSubstitution();
    }

    /**
     * Strips one leading "%", the surrounding spaces and a trailing colon: "% else:" becomes
     * "else". Null text is treated as "%" and gives "".
     */
    private String getStructureName() {
      String tokenText = myBuilder.getTokenText();
      String name = tokenText != null ? tokenText : "%";

      name = StringUtil.trimStart(name, "%").trim();
      if (name.endsWith(":"))
        name = name.substring(0, name.length() - 1).trim();
      return name;
    }


    private void parseControlStructure() {
      PsiBuilder.Marker marker = mark();
      String name = getStructureName();
      advance();

      // A structure with no name creates no node; only the substitutions and colons that follow
      // are consumed.
      if (StringUtil.isEmptyOrSpaces(name)) {
        while (token() == SUBSTITUTION_START || token() == PyTokenTypes.COLON)  {
          parsePython();
        }
        marker.drop();
        return;
      }

      myControlNamesStack.push(name);

      parseControlExpression(name);
      PsiBuilder.Marker statementList = mark();
      while (!myBuilder.eof()) {


        if (token() == CONTROL_STRUCTURE) {
          String structureName = getStructureName();

          // else and elif close the current branch's statement list and start a new one in the
          // same CONTROL_BLOCK; else needs only a colon, while elif parses its condition first.
          if (structureName.equals("else")) {
            statementList.done(MAKO_STATEMENT_LIST);
            advance();
            checkMatches(PyTokenTypes.COLON, "colon expected"); // end of control structure
            statementList = mark();
            continue;
          }
          else if (structureName.equals("elif")) {
            statementList.done(MAKO_STATEMENT_LIST);
            advance();
            parseControlExpression(structureName);
            statementList = mark();
            continue;
          }

          // Any other named structure is parsed recursively, so its block nests inside the current
          // statement list.
          parseControlStructure();
          continue;
        }
        if (token() == CONTROL_STRUCTURE_END) {
          statementList.done(MAKO_STATEMENT_LIST);
          final PsiBuilder.Marker footer = marker.precede();

          String endName = myBuilder.getTokenText();
          // Example: "% endfor" gives " endfor", then "endfor", then "for" once its first three
          // characters are dropped.
          endName = endName == null ? "" :endName.substring(1).trim().substring(3);

          if (!name.equals(endName)) {
            final boolean hasChancesToMatch = myControlNamesStack.contains(endName);
            if (hasChancesToMatch) {
              marker.done(CONTROL_BLOCK);

              footer.rollbackTo();
              advance();
              myBuilder.error("Element " + name + " of mako template is not closed");
              return;
            }
          }
          // A matching name, or a name with no open structure, is consumed as this block's end.
          advance();
          footer.drop();
          marker.done(CONTROL_BLOCK);
          return;
        }

        //substitution
        if (token() == SUBSTITUTION_START) {
          // Substitutions in a control body use the current scope with withSuite instead of an
          // empty scope.
          myContext.pushScope(myContext.getScope().withSuite());
          parseSubstitution();
          myContext.popScope();
        }
        else if (token() == MAKO_TAG_START) {
          final PsiBuilder.Marker tagMarker = mark();
          advance();
          parseTagBlock(tagMarker);
        }
        else if (token() == MAKO_END_TAG_START) {
          error("Closing mako template tag matches nothing");
        }
        else if (token() == PyTokenTypes.IDENTIFIER || token() == PyTokenTypes.LPAR) {
          // An identifier or parenthesis starts an expression that is parsed together with a
          // following colon, using this structure's name.
          parseControlExpression(name);
        }
        else {
          advance();
        }
      }
      // End of input reached with the block unclosed: the statement list is dropped but the block
      // is still completed.
      error("Element " + name + " of mako template is not closed");
      statementList.drop();
      marker.done(MakoElementTypes.CONTROL_BLOCK);
    }

    /**
     * For "for", the loop target and "in" are read first, so "% for x in xs:" reads x, in, xs and
     * the colon; other names read one expression and a colon.
     */
    private void parseControlExpression(String name) {
      final ExpressionParsing expressionParser = myContext.getExpressionParser();

      if ("for".equals(name)) {
        expressionParser.parseExpression(true, true);
        checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
      }
      expressionParser.parseExpression();
      checkMatches(PyTokenTypes.COLON, "colon expected");
    }

    /**
     * On a mismatch the error is placed before the current token and nothing is consumed.
     */
    protected boolean checkMatches(IElementType token, String errorString) {
      if (token() == token) {
        advance();
        return true;
      }
      else {
        myBuilder.error(errorString);
        return false;
      }
    }

    private IElementType token() {return myBuilder.getTokenType();}

    private PsiBuilder.Marker mark() {return myBuilder.mark();}

    private void advance() {myBuilder.advanceLexer();}


    /**
     * Places a zero-width error marker before the current token, then consumes that token, so
     * callers make progress except at end of input.
     */
    private void error(@Nullable PsiBuilder.Marker marker, String errorString) {
      final PsiBuilder.Marker err = mark();
      err.error(errorString);
      advance();
      if (marker != null) marker.drop();
    }

    private void error(String errorString) {
      error(null, errorString);
    }

    /**
     * True only when the most recently pushed tag name is "def" and the attribute is "name";
     * inNameSpace and inCall follow the same pattern.
     */
    private boolean inFunction(String tagName) {
      if (!myTagNamesStack.empty()) {
        return myTagNamesStack.peek().equals("def") && "name".equals(tagName);
      }
      return false;
    }

    private boolean inNameSpace(String tagName) {
      if (!myTagNamesStack.empty()) {
        return myTagNamesStack.peek().equals("namespace") && ("import".equals(tagName) || "module".equals(tagName));
      }
      return false;
    }

    private boolean inCall(String tagName) {
      if (!myTagNamesStack.empty()) {
        return myTagNamesStack.peek().equals("call") && "expr".equals(tagName);
      }
      return false;
    }
  }


}
