// Lexer of Mako templates. Template text is TEMPLATE_CHARACTERS; "##" lines and <%doc>...</%doc> are COMMENT;
// tags (<%name attr="..."> ... </%name>, <%ns:fn .../>) give the Mako tag tokens; inside <% %> and <%! %> blocks,
// ${ } substitutions, "% if x:" control lines and the Python-valued attributes (def name=, call expr=,
// namespace import=/module=) the text is lexed as Python (PyTokenTypes). Blanks right after "<%" or "<%!" on its line
// are PYTHON_CODE: they mark a block whose code starts on the tag's line, which MakoIndentingLexer ends with a
// statement break at "%>". The "|" and "," of a substitution's filter list (${x | h, trim}) are WHITESPACE, so the
// parser takes each filter name as a member expression of the substitution.
package com.jetbrains.mako.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;

%%

%class _MakoFlexLexer
%implements FlexLexer
%public
%unicode
%char
%function advance
%type IElementType

%{
  private int myBase;
  /** State to go back to after a ${ } substitution. */
  private int mySubstitutionReturn = YYINITIAL;
  /** Open braces inside a substitution. */
  private int myBraces;
  private String myTagName = "";
  private String myAttrName = "";

  public void reset(CharSequence buffer, int start, int end, int initialState) {
    myBase = start;
    reset();
    yyreset(new java.io.StringReader(buffer.subSequence(start, end).toString()));
    yybegin(initialState);
  }

  /** Forgets what the lexer keeps besides its state: the open substitution, tag and attribute. */
  public void reset() {
    mySubstitutionReturn = YYINITIAL;
    myBraces = 0;
    myTagName = "";
    myAttrName = "";
  }

  public int getTokenStart() {
    return myBase + (int)yychar;
  }

  public int getTokenEnd() {
    return getTokenStart() + yylength();
  }

  private IElementType word() {
    IElementType keyword = PyTokenTypes.KEYWORDS.get(yytext().toString());
    return keyword != null ? keyword : PyTokenTypes.IDENTIFIER;
  }

  private IElementType operator() {
    IElementType type = PyTokenTypes.OPERATORS.get(yytext().toString());
    return type != null ? type : PyTokenTypes.BAD_CHARACTER;
  }

  private IElementType startSubstitution() {
    mySubstitutionReturn = yystate();
    myBraces = 0;
    yybegin(SUBSTITUTION);
    return MakoTokenTypes.SUBSTITUTION_START;
  }

  /** Python-valued attributes: def name, call expr, namespace import and module. */
  private boolean isPythonAttribute() {
    return "def".equals(myTagName) && "name".equals(myAttrName) ||
           "call".equals(myTagName) && "expr".equals(myAttrName) ||
           "namespace".equals(myTagName) && ("import".equals(myAttrName) || "module".equals(myAttrName));
  }

  private IElementType startAttributeValue(boolean doubleQuoted) {
    if (isPythonAttribute()) yybegin(doubleQuoted ? ATTR_PYTHON_DQ : ATTR_PYTHON_SQ);
    else yybegin(doubleQuoted ? ATTR_TEXT_DQ : ATTR_TEXT_SQ);
    return MakoTokenTypes.ATTR_START_DELIM;
  }
%}

IDENT = [a-zA-Z_][a-zA-Z_0-9]*
SPACES = [ \t\f]+
NEWLINE = \r\n|\r|\n
STRING_PREFIX = [rRuUbBfF]{0,2}
SQ_STRING = {STRING_PREFIX} \' ([^\\\'\r\n] | \\[^\r\n])* \'?
DQ_STRING = {STRING_PREFIX} \" ([^\\\"\r\n] | \\[^\r\n])* \"?
TRIPLE_SQ = {STRING_PREFIX} \'\'\' ~\'\'\'
TRIPLE_DQ = {STRING_PREFIX} \"\"\" ~\"\"\"
NUMBER = [0-9][0-9_]* ("." [0-9_]*)? ([eE][+-]?[0-9]+)? [jJlL]? | "." [0-9][0-9_]* ([eE][+-]?[0-9]+)? [jJ]? | 0[xXoObB][0-9a-fA-F_]+
OPERATOR = "**=" | "//=" | ">>=" | "<<=" | "**" | "//" | "<<" | ">>" | "<=" | ">=" | "==" | "!=" | "<>" | "->" | ":=" |
           "+=" | "-=" | "*=" | "@=" | "/=" | "%=" | "&=" | "|=" | "^=" | [-+*/%&|\^~<>()\[\]@,:.`=;]
FILTERS = {SPACES}? {IDENT} ({SPACES}? "," {SPACES}? {IDENT})* {SPACES}?

%state TAG_NAME, TAG_ATTRS, ATTR_TEXT_DQ, ATTR_TEXT_SQ, ATTR_PYTHON_DQ, ATTR_PYTHON_SQ
%state CODE_START, CODE, SUBSTITUTION, SUBSTITUTION_FILTERS, CONTROL_START, CONTROL_LINE, DOC

%%

<YYINITIAL> {
  "<%doc>" ~"</%doc>"            { return MakoTokenTypes.COMMENT; }
  "<%doc>"                       { yybegin(DOC); return MakoTokenTypes.COMMENT; }
  "##" [^\r\n]*                  { return MakoTokenTypes.COMMENT; }
  "${"                           { return startSubstitution(); }
  "</%"                          { myTagName = ""; yybegin(TAG_NAME); return MakoTokenTypes.MAKO_END_TAG_START; }
  "<%" / [a-zA-Z_]               { myTagName = null; yybegin(TAG_NAME); return MakoTokenTypes.MAKO_TAG_START; }
  "<%" "!"? / [^a-zA-Z_]         { yybegin(CODE_START); return MakoTokenTypes.MAKO_TAG_START; }
  ^ [ \t]+ / "%" [^%]            { yybegin(CONTROL_START); return MakoTokenTypes.TEMPLATE_CHARACTERS; }
  ^ "%%"                         { return MakoTokenTypes.TEMPLATE_CHARACTERS; }
  ^ "%" [ \t]* "end" [a-zA-Z]*   { return MakoTokenTypes.CONTROL_STRUCTURE_END; }
  ^ "%" [ \t]* [a-zA-Z]*         { yybegin(CONTROL_LINE); return MakoTokenTypes.CONTROL_STRUCTURE; }
  [^<$#%\r\n]+                   { return MakoTokenTypes.TEMPLATE_CHARACTERS; }
  {NEWLINE} | [^]                { return MakoTokenTypes.TEMPLATE_CHARACTERS; }
}

<CONTROL_START> {
  "%" [ \t]* "end" [a-zA-Z]*     { yybegin(YYINITIAL); return MakoTokenTypes.CONTROL_STRUCTURE_END; }
  "%" [ \t]* [a-zA-Z]*           { yybegin(CONTROL_LINE); return MakoTokenTypes.CONTROL_STRUCTURE; }
}

<DOC> {
  [^]+                           { return MakoTokenTypes.COMMENT; }
}

<TAG_NAME> {
  {IDENT}                        { if (myTagName == null) myTagName = yytext().toString(); return MakoTokenTypes.MAKO_TAG_NAME; }
  ":"                            { myTagName = ""; return MakoTokenTypes.MAKO_COLON; }
  {SPACES} | {NEWLINE}           { yybegin(TAG_ATTRS); return MakoTokenTypes.WHITESPACE; }
}

<TAG_ATTRS> {
  {IDENT}                        { myAttrName = yytext().toString(); return MakoTokenTypes.ATTR_NAME; }
  "="                            { return MakoTokenTypes.MAKO_EQ; }
  ","                            { return MakoTokenTypes.MAKO_COMMA; }
  \"                             { return startAttributeValue(true); }
  \'                             { return startAttributeValue(false); }
  ({SPACES} | {NEWLINE})+        { return MakoTokenTypes.WHITESPACE; }
}

<TAG_NAME, TAG_ATTRS> {
  ">"                            { yybegin(YYINITIAL); return MakoTokenTypes.TAG_END; }
  "/>"                           { yybegin(YYINITIAL); return MakoTokenTypes.EMPTY_TAG_END; }
  "%>"                           { yybegin(YYINITIAL); return MakoTokenTypes.MAKO_TAG_END; }
  [^]                            { return MakoTokenTypes.ERROR; }
}

<ATTR_TEXT_DQ> {
  [^\"$]+ | "$"                  { return MakoTokenTypes.ATTR_VALUE; }
  \"                             { yybegin(TAG_ATTRS); return MakoTokenTypes.ATTR_END_DELIM; }
}

<ATTR_TEXT_SQ> {
  [^\'$]+ | "$"                  { return MakoTokenTypes.ATTR_VALUE; }
  \'                             { yybegin(TAG_ATTRS); return MakoTokenTypes.ATTR_END_DELIM; }
}

<ATTR_TEXT_DQ, ATTR_TEXT_SQ> {
  "${"                           { return startSubstitution(); }
}

<ATTR_PYTHON_DQ> {
  \"                             { yybegin(TAG_ATTRS); return MakoTokenTypes.ATTR_END_DELIM; }
  {SQ_STRING}                    { return PyTokenTypes.SINGLE_QUOTED_STRING; }
}

<ATTR_PYTHON_SQ> {
  \'                             { yybegin(TAG_ATTRS); return MakoTokenTypes.ATTR_END_DELIM; }
  {DQ_STRING}                    { return PyTokenTypes.SINGLE_QUOTED_STRING; }
}

<CODE_START> {
  [ \t\f]+                       { yybegin(CODE); return MakoTokenTypes.PYTHON_CODE; }
  [^]                            { yypushback(1); yybegin(CODE); }
}

<CODE> {
  "%>"                           { yybegin(YYINITIAL); return MakoTokenTypes.MAKO_TAG_END; }
  "${"                           { return startSubstitution(); }
}

<SUBSTITUTION> {
  "{"                            { myBraces++; return PyTokenTypes.LBRACE; }
  "}"                            { if (myBraces == 0) { yybegin(mySubstitutionReturn); return MakoTokenTypes.SUBSTITUTION_END; }
                                   myBraces--; return PyTokenTypes.RBRACE; }
  "|" / {FILTERS} "}"            { yybegin(SUBSTITUTION_FILTERS); return MakoTokenTypes.WHITESPACE; }
}

<SUBSTITUTION_FILTERS> {
  ","                            { return MakoTokenTypes.WHITESPACE; }
  "}"                            { yybegin(mySubstitutionReturn); return MakoTokenTypes.SUBSTITUTION_END; }
}

<CONTROL_LINE> {
  {NEWLINE}                      { yybegin(YYINITIAL); return MakoTokenTypes.TEMPLATE_CHARACTERS; }
  "${"                           { return startSubstitution(); }
}

<CODE, SUBSTITUTION, CONTROL_LINE> {
  {TRIPLE_SQ} | {TRIPLE_DQ}      { return PyTokenTypes.TRIPLE_QUOTED_STRING; }
  {SQ_STRING} | {DQ_STRING}      { return PyTokenTypes.SINGLE_QUOTED_STRING; }
}

<CODE, SUBSTITUTION> {
  {NEWLINE}                      { return PyTokenTypes.LINE_BREAK; }
}

<CODE, SUBSTITUTION, SUBSTITUTION_FILTERS, CONTROL_LINE, ATTR_PYTHON_DQ, ATTR_PYTHON_SQ> {
  {IDENT}                        { return word(); }
  {NUMBER}                       { return yytext().toString().matches(".*[.eE].*") && !yytext().toString().matches("0[xX].*")
                                     ? PyTokenTypes.FLOAT_LITERAL : PyTokenTypes.INTEGER_LITERAL; }
  {SPACES}                       { return PyTokenTypes.SPACE; }
  \\ {NEWLINE}                   { return PyTokenTypes.SPACE; }
  "#" [^\r\n]*                   { return PyTokenTypes.END_OF_LINE_COMMENT; }
  {OPERATOR}                     { return operator(); }
  {NEWLINE}                      { return PyTokenTypes.LINE_BREAK; }
  [^]                            { return PyTokenTypes.BAD_CHARACTER; }
}
