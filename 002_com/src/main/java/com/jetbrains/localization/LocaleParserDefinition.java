/*
 * Defines how `.po` files are lexed and parsed and which PSI classes wrap the nodes. LocaleLexer
 * supplies the tokens. parse groups them into SECTION nodes under the file root and wraps each
 * msgid keyword with its following strings in a MSGID node. createElement then maps MSGID nodes to
 * LocaleMsgid and every other node to LocaleSection, and createFile makes a LocaleFile.
 */
package com.jetbrains.localization;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.localization.psi.impl.LocaleFile;
import com.jetbrains.localization.psi.impl.LocaleMsgid;
import com.jetbrains.localization.psi.impl.LocaleSection;

/**
 * Parses a {@code .po} file into sections, one per entry: its comments, then its keyword-and-strings parts; a
 * section ends where a comment, {@code msgctxt} or {@code msgid} follows a {@code msgstr}. Each {@code msgid}
 * keyword with its strings is a msgid node.
 */
public class LocaleParserDefinition implements ParserDefinition {
  @Override
  public Lexer createLexer(Project project) {
    return new LocaleLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return LocaleParserDefinition::parse;
  }

  private static ASTNode parse(com.intellij.psi.tree.IElementType root, PsiBuilder builder) {
    // This outer marker spans the whole input and is closed with the root type once every section
    // is done.
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      PsiBuilder.Marker section = builder.mark();
      // The flag is set once the entry has reached a msgstr keyword, so a later msgid or msgctxt
      // opens a new entry rather than joining this one.
      boolean translated = false;
      while (!builder.eof()) {
        String text = builder.getTokenText();
        // Only exact keyword text counts as an entry start, so "msgid_plural" continues the
        // current entry.
        boolean entryStart = builder.getTokenType() == LocaleElementTypes.COMMENT || "msgctxt".equals(text) || "msgid".equals(text);
        // For `msgid "a" msgstr "b" msgid "c"`, the first section holds msgid "a" and msgstr "b",
        // and msgid "c" starts the next section.
        if (translated && entryStart) break;
        if (builder.getTokenType() == LocaleElementTypes.KEYWORD) {
          // startsWith also matches indexed forms such as "msgstr[0]".
          translated |= text.startsWith("msgstr");
          PsiBuilder.Marker part = builder.mark();
          builder.advanceLexer();
          while (builder.getTokenType() == LocaleElementTypes.STRING) builder.advanceLexer();
          // Only a msgid part keeps its node, and dropped markers leave their tokens directly in
          // the section. This includes msgid_plural, whose text is not "msgid".
          if ("msgid".equals(text)) part.done(LocaleElementTypes.MSGID); else part.drop();
        }
        else {
          // Strings with no keyword before them and bad characters are consumed without a node of
          // their own.
          builder.advanceLexer();
        }
      }
      // The first token is always consumed because the flag starts false, so each section is
      // non-empty and the outer loop terminates.
      section.done(LocaleElementTypes.SECTION);
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return LocaleElementTypes.FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(LocaleElementTypes.COMMENT);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.create(LocaleElementTypes.STRING);
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Apart from MSGID, parse creates only SECTION nodes, so every other node is wrapped as
    // LocaleSection.
    return node.getElementType() == LocaleElementTypes.MSGID ? new LocaleMsgid(node) : new LocaleSection(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new LocaleFile(viewProvider);
  }
}
