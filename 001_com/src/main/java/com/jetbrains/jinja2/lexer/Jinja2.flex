// Lexer of Jinja2 templates: text outside {{ }}, {% %} and {# #} is TEMPLATE_CHARACTERS (the data language's
// text); the delimiters come plain or trimming ({%- -%}, {{- -}}); inside them keywords, identifiers, numbers,
// strings and operators. The text of {% raw %}...{% endraw %} stays template text.
package com.jetbrains.jinja2.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

%%

%class _Jinja2FlexLexer
%implements FlexLexer, DjangoTemplateTokenTypes
%unicode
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

WS=[ \t\f\r\n]
ID=[a-zA-Z_][a-zA-Z0-9_]*
INT=[0-9]+
FLOAT=[0-9]+\.[0-9]+
DQ=\"([^\"\\]|\\[^])*\"?
SQ=\'([^\'\\]|\\[^])*\'?
RAW_OPEN="{%"[-+]?{WS}*"raw"{WS}*[-+]?"%}"
RAW_CLOSE="{%"[-+]?{WS}*"endraw"{WS}*[-+]?"%}"

%state TAG_NAME, TAG, EXPRESSION, COMMENT, RAW

%%

<YYINITIAL> {
  {RAW_OPEN}                        { yybegin(RAW); return TEMPLATE_CHARACTERS; }
  "{%-"                             { yybegin(TAG_NAME); return Jinja2TokenTypes.TAG_START_TRIM; }
  "{%" "+"?                         { yybegin(TAG_NAME); return DJANGO_TAG_START; }
  "{{-"                             { yybegin(EXPRESSION); return Jinja2TokenTypes.EXPRESSION_START_TRIM; }
  "{{"                              { yybegin(EXPRESSION); return DJANGO_EXPRESSION_START; }
  "{#"                              { yybegin(COMMENT); return DJANGO_COMMENT_START; }
  [^{]+ | "{"                       { return TEMPLATE_CHARACTERS; }
}

<RAW> {
  ~{RAW_CLOSE}                      { yybegin(YYINITIAL); return TEMPLATE_CHARACTERS; }
  [^]+                              { return TEMPLATE_CHARACTERS; }
}

<COMMENT> {
  "-"? "#}"                         { yybegin(YYINITIAL); return DJANGO_COMMENT_END; }
  [^#-]+ | "#" | "-"                { return DJANGO_COMMENT; }
}

<TAG_NAME> {
  {WS}+                             { return WHITESPACE; }
  {ID}                              { yybegin(TAG); return DJANGO_TAG_NAME; }
  [^]                               { yypushback(1); yybegin(TAG); }
}

<TAG> {
  "-%}"                             { yybegin(YYINITIAL); return Jinja2TokenTypes.TAG_END_TRIM; }
  "+"? "%}"                         { yybegin(YYINITIAL); return DJANGO_TAG_END; }
}

<EXPRESSION> {
  "-}}"                             { yybegin(YYINITIAL); return Jinja2TokenTypes.EXPRESSION_END_TRIM; }
  "}}"                              { yybegin(YYINITIAL); return DJANGO_EXPRESSION_END; }
}

<TAG, EXPRESSION> {
  "{%-"                             { yybegin(TAG_NAME); return Jinja2TokenTypes.TAG_START_TRIM; }
  "{%" "+"?                         { yybegin(TAG_NAME); return DJANGO_TAG_START; }
  {WS}+                             { return WHITESPACE; }
  "and"                             { return AND; }
  "or"                              { return OR; }
  "not"                             { return NOT; }
  "in"                              { return IN; }
  "is"                              { return DjangoTemplateTokenTypes.IS; }
  "as"                              { return AS; }
  {ID}                              { return ID; }
  {FLOAT}                           { return Jinja2TokenTypes.FLOAT_LITERAL; }
  {INT}                             { return INT_LITERAL; }
  {DQ}                              { return DOUBLE_QUOTED_STRING_LITERAL; }
  {SQ}                              { return SINGLE_QUOTED_STRING_LITERAL; }
  "=="                              { return EQUAL; }
  "!="                              { return NOT_EQUAL; }
  ">="                              { return GREATER_OR_EQUAL; }
  "<="                              { return LESS_OR_EQUAL; }
  ">"                               { return GREATER; }
  "<"                               { return LESS; }
  "="                               { return ASSIGN; }
  "|"                               { return FILTER; }
  ":"                               { return COLON; }
  ","                               { return COMMA; }
  "."                               { return DOT; }
  "//"                              { return Jinja2TokenTypes.FLOORDIV; }
  "/"                               { return SLASH; }
  "**"                              { return Jinja2TokenTypes.POW; }
  "*"                               { return Jinja2TokenTypes.MUL; }
  "%"                               { return Jinja2TokenTypes.MOD; }
  "+"                               { return Jinja2TokenTypes.ADD; }
  "-"                               { return Jinja2TokenTypes.SUB; }
  "~"                               { return Jinja2TokenTypes.TILDE; }
  "("                               { return Jinja2TokenTypes.LPAR; }
  ")"                               { return Jinja2TokenTypes.RPAR; }
  "["                               { return Jinja2TokenTypes.LBRACKET; }
  "]"                               { return Jinja2TokenTypes.RBRACKET; }
  "{"                               { return Jinja2TokenTypes.LBRACE; }
  "}"                               { return Jinja2TokenTypes.RBRACE; }
}

[^]                                 { return TokenType.BAD_CHARACTER; }
