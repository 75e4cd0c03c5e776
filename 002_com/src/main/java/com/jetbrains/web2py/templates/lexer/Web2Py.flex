// Lexer of web2py views: text outside {{ }} is TEMPLATE_CHARACTERS (the data language's text); {{ and }} are the
// tag delimiters, and inside them the code is lexed as Python (keywords, identifiers, numbers, strings, operators,
// comments, spaces and line breaks). The first word of a tag may be one of web2py's own words: extend, include,
// block, super, end.
package com.jetbrains.web2py.templates.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

%%

%class _Web2PyFlexLexer
%implements FlexLexer
%unicode
%char
%function advance
%type IElementType

%{
  private int myBase;
  /** Nothing but whitespace has come since the last {{, so a web2py word there is a web2py token. */
  private boolean myAtTagStart;

  public void reset(CharSequence buffer, int start, int end, int initialState) {
    myBase = start;
    myAtTagStart = false;
    yyreset(new java.io.StringReader(buffer.subSequence(start, end).toString()));
    yybegin(initialState);
  }

  public int getTokenStart() {
    return myBase + (int)yychar;
  }

  public int getTokenEnd() {
    return getTokenStart() + yylength();
  }

  private IElementType code(IElementType type) {
    myAtTagStart = false;
    return type;
  }

  private IElementType word() {
    String text = yytext().toString();
    if (myAtTagStart) {
      switch (text) {
        case "extend": return code(Web2PyTokenTypes.WEB2PY_EXTEND);
        case "include": return code(Web2PyTokenTypes.WEB2PY_INCLUDE);
        case "block": return code(Web2PyTokenTypes.WEB2PY_BLOCK);
        case "super": return code(Web2PyTokenTypes.WEB2PY_SUPER);
        case "end": return code(Web2PyTokenTypes.WEB2PY_END);
        default: break;
      }
    }
    IElementType keyword = PyTokenTypes.KEYWORDS.get(text);
    return code(keyword != null ? keyword : PyTokenTypes.IDENTIFIER);
  }

  private IElementType string(boolean triple) {
    String prefix = yytext().toString().replaceAll("['\"].*", "").toLowerCase();
    boolean unicode = prefix.contains("u");
    if (triple) return code(unicode ? PyTokenTypes.TRIPLE_QUOTED_UNICODE : PyTokenTypes.TRIPLE_QUOTED_STRING);
    return code(unicode ? PyTokenTypes.SINGLE_QUOTED_UNICODE : PyTokenTypes.SINGLE_QUOTED_STRING);
  }

  private IElementType operator() {
    IElementType type = PyTokenTypes.OPERATORS.get(yytext().toString());
    return code(type != null ? type : PyTokenTypes.BAD_CHARACTER);
  }
%}

EOL=\r\n|\r|\n
ID=[a-zA-Z_][a-zA-Z0-9_]*
DIGITS=[0-9][0-9_]*
EXPONENT=[eE][+-]?[0-9]+
FLOAT=({DIGITS}"."[0-9_]*|"."{DIGITS}){EXPONENT}?|{DIGITS}{EXPONENT}
INTEGER=0[xXoObB][0-9a-fA-F_]+|{DIGITS}[lL]?
PREFIX=[rRuUbBfF]{0,2}
SQ=\'([^\'\\\r\n]|\\[^\r\n])*\'?
DQ=\"([^\"\\\r\n]|\\[^\r\n])*\"?
TSQ=\'\'\'~\'\'\'
TDQ=\"\"\"~\"\"\"
COMMENT="#"([^\r\n}]|"}"[^\r\n}])*
OPERATOR="**="|"//="|">>="|"<<="|"**"|"//"|"<<"|">>"|"<="|">="|"=="|"!="|"<>"|"->"|":="|"+="|"-="|"*="|"@="|"/="|"%="|"&="|"|="|"^="|[-+*/%&|\^~<>()\[\]{}@,:.`=;]

%state TAG

%%

<YYINITIAL> {
  "{{"                    { yybegin(TAG); myAtTagStart = true; return Web2PyTokenTypes.WEB2PY_TAG_START; }
  ([^{]|"{"[^{])+         { return Web2PyTokenTypes.TEMPLATE_CHARACTERS; }
  "{"                     { return Web2PyTokenTypes.TEMPLATE_CHARACTERS; }
}

<TAG> {
  "}}"                    { yybegin(YYINITIAL); myAtTagStart = false; return Web2PyTokenTypes.WEB2PY_TAG_END; }
  {EOL}                   { return PyTokenTypes.LINE_BREAK; }
  " "+                    { return PyTokenTypes.SPACE; }
  \t+                     { return PyTokenTypes.TAB; }
  \f                      { return PyTokenTypes.FORMFEED; }
  "\\"{EOL}               { return PyTokenTypes.SPACE; }
  {COMMENT}               { return PyTokenTypes.END_OF_LINE_COMMENT; }
  {PREFIX}({TSQ}|{TDQ})   { return string(true); }
  {PREFIX}({SQ}|{DQ})     { return string(false); }
  {ID}                    { return word(); }
  {FLOAT}[jJ]?            { return code(yycharat(yylength() - 1) == 'j' || yycharat(yylength() - 1) == 'J' ? PyTokenTypes.IMAGINARY_LITERAL : PyTokenTypes.FLOAT_LITERAL); }
  {INTEGER}               { return code(PyTokenTypes.INTEGER_LITERAL); }
  {DIGITS}[jJ]            { return code(PyTokenTypes.IMAGINARY_LITERAL); }
  {OPERATOR}              { return operator(); }
  [^]                     { return code(PyTokenTypes.BAD_CHARACTER); }
}
