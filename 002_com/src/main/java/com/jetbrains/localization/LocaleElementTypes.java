package com.jetbrains.localization;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

/**
 * Tokens and nodes of a {@code .po} file: {@code # comments}, keywords ({@code msgctxt}, {@code msgid},
 * {@code msgid_plural}, {@code msgstr}, {@code msgstr[n]}) and quoted strings; a section is one catalogue entry.
 */
public interface LocaleElementTypes {
  /**
   * COMMENT, KEYWORD and STRING come from the lexer.
   */
  IElementType COMMENT = new IElementType("COMMENT", LocaleLanguage.INSTANCE);
  IElementType KEYWORD = new IElementType("KEYWORD", LocaleLanguage.INSTANCE);
  IElementType STRING = new IElementType("STRING", LocaleLanguage.INSTANCE);

  IFileElementType FILE = new IFileElementType(LocaleLanguage.INSTANCE);
  /**
   * SECTION and MSGID are produced only by the parser, never by the lexer.
   */
  IElementType SECTION = new IElementType("SECTION", LocaleLanguage.INSTANCE);
  IElementType MSGID = new IElementType("MSGID", LocaleLanguage.INSTANCE);
}
