// Lexer of GQL queries: case-insensitive keywords, identifiers (also __key__ and KEY), integer and float
// numbers, quoted strings, comparison operators, ':' for bound parameters.
package com.jetbrains.appengine.lang.gql.parsing.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.appengine.lang.gql.parsing.GqlTokenTypes;

%%

%class _GqlFlexLexer
%implements FlexLexer, GqlTokenTypes
%unicode
%caseless
%char
%function advance
%type IElementType

%{
  private int myBase;

  public void reset(CharSequence buffer, int start, int end, int initialState) {
    myBase = start;
    yyreset(new java.io.StringReader(buffer.subSequence(start, end).toString()));
    yybegin(initialState);
  }

  public int getTokenStart() {
    return myBase + (int)yychar;
  }

  public int getTokenEnd() {
    return getTokenStart() + yylength();
  }
%}

WHITE_SPACE=[ \t\r\n\f]+
DIGITS=[0-9]+
IDENT=[A-Za-z_][A-Za-z0-9_]*
FLOAT=({DIGITS}"."[0-9]*|"."{DIGITS})([eE][+-]?{DIGITS})?|{DIGITS}[eE][+-]?{DIGITS}
SQ_STRING='([^'\\\r\n]|\\.|'')*'?
DQ_STRING=\"([^\"\\\r\n]|\\.)*\"?

%%

<YYINITIAL> {
  {WHITE_SPACE}   { return WHITE_SPACE; }
  "SELECT"        { return SELECT; }
  "FROM"          { return FROM; }
  "WHERE"         { return WHERE; }
  "AND"           { return AND; }
  "ORDER"         { return ORDER; }
  "BY"            { return BY; }
  "ASC"           { return ASC; }
  "DESC"          { return DESC; }
  "LIMIT"         { return LIMIT; }
  "OFFSET"        { return OFFSET; }
  "ANCESTOR"      { return ANCESTOR; }
  "IS"            { return IS; }
  "IN"            { return IN; }
  "TRUE"          { return TRUE; }
  "FALSE"         { return FALSE; }
  "NULL"          { return NULL; }
  {IDENT}         { return ID; }
  "-"?{FLOAT}     { return FLOAT_LITERAL; }
  "-"?{DIGITS}    { return INT_LITERAL; }
  {SQ_STRING}     { return STRING_LITERAL; }
  {DQ_STRING}     { return STRING_LITERAL; }
  "<="            { return LTE; }
  ">="            { return GTE; }
  "!="            { return NEQ; }
  "<"             { return LT; }
  ">"             { return GT; }
  "="             { return EQ; }
  "*"             { return STAR; }
  ":"             { return COLON; }
  "("             { return LPAREN; }
  ")"             { return RPAREN; }
  ","             { return COMMA; }
  [^]             { return BAD_CHARACTER; }
}
