package com.jetbrains.django.urlPathLanguage;

import com.intellij.lexer.FlexAdapter;

/**
 * Lexer of the url path language: the generated {@code _DjangoUrlPathLexer} (DjangoUrlPath.flex) behind a FlexAdapter.
 */
public class DjangoUrlPathLexer extends FlexAdapter {
  public DjangoUrlPathLexer() {
    // The reader is never used; FlexAdapter hands the lexer its text through reset.
    super(new _DjangoUrlPathLexer((java.io.Reader)null));
  }
}
