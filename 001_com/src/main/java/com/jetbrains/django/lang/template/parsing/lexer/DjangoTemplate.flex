// Lexer of Django templates: text outside {{ }}, {% %} and {# #} is TEMPLATE_CHARACTERS (the data language's
// text); inside, the tag name, keywords, identifiers, numbers, strings and operators. {% comment %}...
// {% endcomment %} is one comment token, and the text of {% verbatim %}...{% endverbatim %} stays template text.
package com.jetbrains.django.lang.template.parsing.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

%%

%class _DjangoTemplateFlexLexer
%implements FlexLexer, DjangoTemplateTokenTypes
%unicode
%char
%function advance
%type IElementType

%{
  private int myBase;
  private boolean myVerbatimClosed;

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

WS=[ \t\f]
EOL=\r\n|\r|\n
ID=[a-zA-Z_][a-zA-Z0-9_]*
INT=[0-9]+(\.[0-9]+)?|[0-9]+\.
DQ=\"([^\"\\\r\n]|\\[^\r\n])*\"?
SQ=\'([^\'\\\r\n]|\\[^\r\n])*\'?
COMMENT_OPEN="{%"{WS}*"comment"({WS}[^%\r\n]*)?"%}"
COMMENT_CLOSE="{%"{WS}*"endcomment"{WS}*"%}"
VERBATIM_OPEN="{%"{WS}*"verbatim"({WS}[^%\r\n]*)?"%}"
VERBATIM_CLOSE="{%"{WS}*"endverbatim"({WS}[^%\r\n]*)?"%}"

%state TAG_NAME, TAG, EXPRESSION, COMMENT, VERBATIM_TAG_NAME, VERBATIM_TAG, VERBATIM, UNCLOSED_VERBATIM, UNCLOSED_COMMENT

%%

<YYINITIAL> {
  {COMMENT_OPEN} ~{COMMENT_CLOSE}   { return DJANGO_COMMENT; }
  {COMMENT_OPEN}                    { yypushback(yylength()); yybegin(UNCLOSED_COMMENT); }
  {VERBATIM_OPEN} ~{VERBATIM_CLOSE} { myVerbatimClosed = true; yypushback(yylength() - 2); yybegin(VERBATIM_TAG_NAME); return DJANGO_TAG_START; }
  {VERBATIM_OPEN}                   { myVerbatimClosed = false; yypushback(yylength() - 2); yybegin(VERBATIM_TAG_NAME); return DJANGO_TAG_START; }
  "{%"                              { yybegin(TAG_NAME); return DJANGO_TAG_START; }
  "{{"                              { yybegin(EXPRESSION); return DJANGO_EXPRESSION_START; }
  "{#" / [^\r\n]* "#}"              { yybegin(COMMENT); return DJANGO_COMMENT_START; }
  "{#"                              { return DJANGO_COMMENT_START_WITHOUT_END; }
  "#}"                              { return DJANGO_COMMENT_END_WITHOUT_START; }
  [^{#]+ | "{" | "#"                { return TEMPLATE_CHARACTERS; }
}

<UNCLOSED_COMMENT> [^]+             { return DJANGO_UNCLOSED_BLOCK_COMMENT; }

<COMMENT> {
  "#}"                              { yybegin(YYINITIAL); return DJANGO_COMMENT_END; }
  [^#\r\n]+ | "#"                   { return DJANGO_COMMENT; }
}

<VERBATIM_TAG_NAME> {
  {WS}+                             { return WHITESPACE; }
  {ID}                              { yybegin(VERBATIM_TAG); return DJANGO_TAG_NAME; }
}

<VERBATIM_TAG> {
  {WS}+                             { return WHITESPACE; }
  "%}"                              { yybegin(myVerbatimClosed ? VERBATIM : UNCLOSED_VERBATIM); return DJANGO_TAG_END; }
  [^%\t\f ]+ | "%"                  { return ID; }
}

<VERBATIM> {
  ~{VERBATIM_CLOSE}                 { int close = yytext().toString().lastIndexOf("{%");
                                      yypushback(yylength() - close); yybegin(YYINITIAL);
                                      if (close > 0) return TEMPLATE_CHARACTERS; }
}

<UNCLOSED_VERBATIM> [^]+            { return DJANGO_UNCLOSED_VERBATIM; }

<TAG_NAME> {
  {WS}+                             { return WHITESPACE; }
  {ID}                              { yybegin(TAG); return DJANGO_TAG_NAME; }
  [^]                               { yypushback(1); yybegin(TAG); }
}

<TAG> "%}"                          { yybegin(YYINITIAL); return DJANGO_TAG_END; }
<EXPRESSION> "}}"                   { yybegin(YYINITIAL); return DJANGO_EXPRESSION_END; }

<TAG, EXPRESSION> {
  "{%"                              { yybegin(TAG_NAME); return DJANGO_TAG_START; }
  "{{"                              { yybegin(EXPRESSION); return DJANGO_EXPRESSION_START; }
  {WS}+                             { return WHITESPACE; }
  {EOL}                             { return DJANGO_LINE_END_INSIDE_TAG; }
  "and"                             { return AND; }
  "or"                              { return OR; }
  "not"                             { return NOT; }
  "in"                              { return IN; }
  "is"                              { return IS; }
  "as"                              { return AS; }
  "by"                              { return BY; }
  "_(" ({DQ}|{SQ}) ")"              { return I18N_STRING_LITERAL; }
  {ID}                              { return ID; }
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
  "/"                               { return SLASH; }
  [^]                               { return SYMBOL; }
}

[^]                                 { return TokenType.BAD_CHARACTER; }
