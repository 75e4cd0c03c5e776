/*
 * Prints what the host makes of one project file, found by its path relative to the project
 * folder. It prints the file's type name and, for language file types only, the language ID. Next
 * it runs the registered syntax highlighter's lexer over the file's contents and prints one line
 * per token. Last it prints the PSI tree. A missing file exits the process with status 1.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.DebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code file <path>}: opens a file of the project and prints its type and language, its tokens with their
 * highlighting keys (from the registered syntax highlighter) and its PSI tree (from the registered parser).
 */
final class FileView {
  private FileView() {
  }

  static void show(Project project, List<String> args) {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(args.get(0));
    if (file == null) {
      System.err.println("no such file: " + args.get(0));
      System.exit(1);
    }
    FileType type = file.getFileType();
    System.out.println("file: " + file.getPath());
    System.out.println("file type: " + type.getName());
    // Only a LanguageFileType has a language, so other file types stop after their type name.
    if (!(type instanceof LanguageFileType)) return;
    Language language = ((LanguageFileType)type).getLanguage();
    System.out.println("language: " + language.getID());

    FileViewProvider viewProvider = PsiManager.getInstance(project).findViewProvider(file);
    // The PSI file may be null, but it is only checked at the end, so tokens are still printed for
    // a language with no parser.
    PsiFile psi = viewProvider.getPsi(viewProvider.getBaseLanguage());
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, file);
    if (highlighter != null) {
      System.out.println("tokens:");
      Lexer lexer = highlighter.getHighlightingLexer();
      lexer.start(viewProvider.getContents());
      // A null token type marks the end of the contents.
      for (; lexer.getTokenType() != null; lexer.advance()) {
        List<String> keys = new ArrayList<>();
        for (TextAttributesKey key : highlighter.getTokenHighlights(lexer.getTokenType())) keys.add(key.getExternalName());
        // Newlines are escaped so each token stays on one line, e.g. a newline token prints as
        // '\n'.
        System.out.printf("  %-16s %-24s %s%n", lexer.getTokenType(), "'" + lexer.getTokenText().replace("\n", "\\n") + "'", keys);
      }
    }
    if (psi == null) {
      System.out.println("PSI tree: none (no parser definition is registered for " + language.getID() + ")");
      return;
    }
    System.out.println("PSI tree:");
    // indent(2) shifts every line of the tree and ends the text with a newline, hence print rather
    // than println.
    System.out.print(DebugUtil.psiToString(psi, false).indent(2));
  }
}
