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

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code template-tools <path>}: opens a Django or Jinja2 template of the project and prints what the template
 * languages give for it: its file type and language, and its tokens with their highlighting keys (the registered
 * syntax highlighter over the template lexer).
 */
final class TemplateTools {
  private TemplateTools() {
  }

  static void show(Project project, List<String> args) throws IOException {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(args.get(0));
    if (file == null) {
      System.err.println("no such file: " + args.get(0));
      System.exit(1);
    }
    FileType type = file.getFileType();
    System.out.println("file type: " + type.getName() + " (" + type.getDescription() + ")");
    if (!(type instanceof LanguageFileType)) return;
    Language language = ((LanguageFileType)type).getLanguage();
    System.out.println("language: " + language.getID());
    String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);

    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, file);
    System.out.println("tokens:");
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(text);
    for (; lexer.getTokenType() != null; lexer.advance()) {
      List<String> keys = new ArrayList<>();
      for (TextAttributesKey key : highlighter.getTokenHighlights(lexer.getTokenType())) keys.add(key.getExternalName());
      System.out.printf("  %5d %-28s %-26s %s%n", lexer.getTokenStart(), lexer.getTokenType(),
                        "'" + lexer.getTokenText().replace("\n", "\\n") + "'", keys);
    }
  }
}
