/*
 * Declares every token type the GQL lexer can emit as shared constants: keywords, literals,
 * operators and punctuation, plus the platform's whitespace and bad-character types. The
 * highlighter groups these constants into token sets and the parser definition names
 * STRING_LITERAL. GqlSyntaxHighlighter implements this interface so it can use the names
 * unqualified.
 */
package com.jetbrains.appengine.lang.gql.parsing;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

/**
 * Token types of the GQL lexer; keywords are matched case-insensitively.
 */
public interface GqlTokenTypes {
  /**
   * Each constant is a single instance created once, and the code compares token types with ==, so
   * a second GqlElementType with the same debug name would not match.
   */
  IElementType SELECT = new GqlElementType("SELECT");
  IElementType FROM = new GqlElementType("FROM");
  IElementType WHERE = new GqlElementType("WHERE");
  IElementType AND = new GqlElementType("AND");
  IElementType ORDER = new GqlElementType("ORDER");
  IElementType BY = new GqlElementType("BY");
  IElementType ASC = new GqlElementType("ASC");
  IElementType DESC = new GqlElementType("DESC");
  IElementType LIMIT = new GqlElementType("LIMIT");
  IElementType OFFSET = new GqlElementType("OFFSET");
  IElementType ANCESTOR = new GqlElementType("ANCESTOR");
  IElementType IS = new GqlElementType("IS");
  IElementType IN = new GqlElementType("IN");
  IElementType TRUE = new GqlElementType("TRUE");
  IElementType FALSE = new GqlElementType("FALSE");
  IElementType NULL = new GqlElementType("NULL");

  /**
   * STAR is the * of SELECT *; the highlighter puts it among the operators.
   */
  IElementType STAR = new GqlElementType("*");
  IElementType ID = new GqlElementType("ID");
  IElementType INT_LITERAL = new GqlElementType("INT_LITERAL");
  IElementType FLOAT_LITERAL = new GqlElementType("FLOAT_LITERAL");
  IElementType STRING_LITERAL = new GqlElementType("STRING_LITERAL");

  IElementType LT = new GqlElementType("<");
  IElementType GT = new GqlElementType(">");
  IElementType LTE = new GqlElementType("<=");
  IElementType GTE = new GqlElementType(">=");
  IElementType EQ = new GqlElementType("=");
  IElementType NEQ = new GqlElementType("!=");
  IElementType COLON = new GqlElementType(":");
  IElementType LPAREN = new GqlElementType("(");
  IElementType RPAREN = new GqlElementType(")");
  IElementType COMMA = new GqlElementType(",");

  /**
   * Whitespace and bad characters use the platform's shared types rather than GqlElementType
   * instances, so they are the same objects other lexers emit.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;
}
