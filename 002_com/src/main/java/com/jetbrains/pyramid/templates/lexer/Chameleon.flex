// Lexer of Chameleon templates: markup is TEMPLATE_CHARACTERS (the data language's text). Inside a tag,
// tal:/metal:/i18n: start a statement: its name, '=', and the quoted value as Python tokens. ${ ... } is a
// substitution (Python up to the matching '}'), anywhere in text or attribute values; <?python ... ?> holds
// Python code with line breaks and comments.
package com.jetbrains.pyramid.templates.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

%%

%class _ChameleonFlexLexer
%implements FlexLexer, ChameleonTokenTypes
%unicode
%char
%function advance
%type IElementType

%{
  private int myBase;
  private int myReturnState;
  private int myBraceDepth;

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

  private IElementType substitution(int returnState) {
    myReturnState = returnState;
    myBraceDepth = 0;
    yybegin(SUBST);
    return SUBSTITUTION_EXPR;
  }

  private IElementType word() {
    IElementType keyword = PyTokenTypes.KEYWORDS.get(yytext().toString());
    return keyword != null ? keyword : PyTokenTypes.IDENTIFIER;
  }

  private IElementType operator() {
    IElementType type = PyTokenTypes.OPERATORS.get(yytext().toString());
    return type != null ? type : PyTokenTypes.BAD_CHARACTER;
  }
%}

WS=[ \t\f]+
EOL=\r\n|\r|\n
ID=[a-zA-Z_][a-zA-Z0-9_]*
TAG_OPEN="<"[a-zA-Z][^ \t\f\r\n>/]*
DIGITS=[0-9]+
INT={DIGITS}[lLjJ]?|0[xXoObB][0-9a-fA-F_]+
FLOAT=({DIGITS}"."[0-9]*|"."{DIGITS})([eE][+-]?{DIGITS})?[jJ]?|{DIGITS}[eE][+-]?{DIGITS}[jJ]?
PREFIX=[rRuUbBfF]{0,2}
SQ_STR={PREFIX}\'([^\'\\\r\n]|\\[^\r\n])*\'?
DQ_STR={PREFIX}\"([^\"\\\r\n]|\\[^\r\n])*\"?
TRIPLE_STR={PREFIX}(\"\"\" ~\"\"\" | \'\'\' ~\'\'\')
OP="**="|"//="|">>="|"<<="|"**"|"//"|"<<"|">>"|"<="|">="|"=="|"!="|"<>"|"->"|":="|"+="|"-="|"*="|"@="|"/="|"%="|"&="|"|="|"^="|[-+*/%<>&|\^~()\[\]\{\}@,:.`=;]
COMMENT="#"([^\r\n?]|"?"[^>\r\n])*

%state IN_TAG, PLAIN_VALUE_DQ, PLAIN_VALUE_SQ, STATEMENT_NAME, BEFORE_VALUE, VALUE_DQ, VALUE_SQ, SUBST, PYTHON

%%

<YYINITIAL> {
  "<?python"                { yybegin(PYTHON); return PYTHON_TAG_START; }
  "${"                      { return substitution(YYINITIAL); }
  "<!--" ~"-->"             { return TEMPLATE_CHARACTERS; }
  {TAG_OPEN}                { yybegin(IN_TAG); return TEMPLATE_CHARACTERS; }
  [^<$]+                    { return TEMPLATE_CHARACTERS; }
  [^]                       { return TEMPLATE_CHARACTERS; }
}

<IN_TAG> {
  "tal:"                    { yybegin(STATEMENT_NAME); return TAL_STATEMENT; }
  "metal:"                  { yybegin(STATEMENT_NAME); return METAL_STATEMENT; }
  "i18n:"                   { yybegin(STATEMENT_NAME); return I18N_STATEMENT; }
  "${"                      { return substitution(IN_TAG); }
  "/>" | ">"                { yybegin(YYINITIAL); return TEMPLATE_CHARACTERS; }
  \"                        { yybegin(PLAIN_VALUE_DQ); return TEMPLATE_CHARACTERS; }
  \'                        { yybegin(PLAIN_VALUE_SQ); return TEMPLATE_CHARACTERS; }
  [a-zA-Z0-9_.\-]+          { return TEMPLATE_CHARACTERS; }
  [^]                       { return TEMPLATE_CHARACTERS; }
}

<PLAIN_VALUE_DQ> {
  \"                        { yybegin(IN_TAG); return TEMPLATE_CHARACTERS; }
  "${"                      { return substitution(PLAIN_VALUE_DQ); }
  [^\"$]+ | [^]             { return TEMPLATE_CHARACTERS; }
}

<PLAIN_VALUE_SQ> {
  \'                        { yybegin(IN_TAG); return TEMPLATE_CHARACTERS; }
  "${"                      { return substitution(PLAIN_VALUE_SQ); }
  [^\'$]+ | [^]             { return TEMPLATE_CHARACTERS; }
}

<STATEMENT_NAME> {
  [a-zA-Z_][a-zA-Z0-9_\-]*  { yybegin(BEFORE_VALUE); return TAL_STATEMENT_NAME; }
  [^]                       { yypushback(1); yybegin(IN_TAG); }
}

<BEFORE_VALUE> {
  {WS} | {EOL}              { return WHITESPACE; }
  "="                       { return EQ; }
  \"                        { yybegin(VALUE_DQ); return ATTR_START_DELIM; }
  \'                        { yybegin(VALUE_SQ); return ATTR_START_DELIM; }
  [^]                       { yypushback(1); yybegin(IN_TAG); }
}

<VALUE_DQ> {
  \"                        { yybegin(IN_TAG); return ATTR_END_DELIM; }
  "${"                      { return substitution(VALUE_DQ); }
  {SQ_STR}                  { return PyTokenTypes.SINGLE_QUOTED_STRING; }
}

<VALUE_SQ> {
  \'                        { yybegin(IN_TAG); return ATTR_END_DELIM; }
  "${"                      { return substitution(VALUE_SQ); }
  {DQ_STR}                  { return PyTokenTypes.SINGLE_QUOTED_STRING; }
}

<SUBST> {
  "{"                       { myBraceDepth++; return PyTokenTypes.LBRACE; }
  "}"                       { if (myBraceDepth == 0) yybegin(myReturnState); else myBraceDepth--; return PyTokenTypes.RBRACE; }
  {SQ_STR} | {DQ_STR}       { return PyTokenTypes.SINGLE_QUOTED_STRING; }
}

<VALUE_DQ, VALUE_SQ, SUBST> {
  {EOL}                     { return WHITESPACE; }
}

<PYTHON> {
  "?>"                      { yybegin(YYINITIAL); return PYTHON_TAG_END; }
  {EOL}                     { return PyTokenTypes.LINE_BREAK; }
  {COMMENT}                 { return PyTokenTypes.END_OF_LINE_COMMENT; }
  {TRIPLE_STR}              { return PyTokenTypes.TRIPLE_QUOTED_STRING; }
  {SQ_STR} | {DQ_STR}       { return PyTokenTypes.SINGLE_QUOTED_STRING; }
}

<VALUE_DQ, VALUE_SQ, SUBST, PYTHON> {
  {WS}                      { return PyTokenTypes.SPACE; }
  {ID}                      { return word(); }
  {FLOAT}                   { return PyTokenTypes.FLOAT_LITERAL; }
  {INT}                     { return PyTokenTypes.INTEGER_LITERAL; }
  {OP}                      { return operator(); }
  [^]                       { return PyTokenTypes.BAD_CHARACTER; }
}
