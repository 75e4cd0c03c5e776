// Lexer of the Django URL-path language (routes of path(): "articles/<int:year>/<slug:title>/").
// Outside angle brackets all text is LITERAL; inside, LITERAL parts are split by ':' up to '>'.
package com.jetbrains.django.urlPathLanguage;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

%%

%class _DjangoUrlPathLexer
%implements FlexLexer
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

%state ARGUMENT

%%

<YYINITIAL> {
  [^<]+        { return DjangoUrlPathTypes.LITERAL; }
  "<"          { yybegin(ARGUMENT); return DjangoUrlPathTypes.LT; }
}

<ARGUMENT> {
  [^<>:]+      { return DjangoUrlPathTypes.LITERAL; }
  ":"          { return DjangoUrlPathTypes.COLON; }
  ">"          { yybegin(YYINITIAL); return DjangoUrlPathTypes.GT; }
  "<"          { return DjangoUrlPathTypes.LT; }
}
