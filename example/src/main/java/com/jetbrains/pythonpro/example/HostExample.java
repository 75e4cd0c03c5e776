package com.jetbrains.pythonpro.example;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.lang.Language;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.DebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the IDE's part on the stand-in host. It loads the plug-in's descriptor, opens a project folder and
 * a file in it, and prints what the registered extensions give a user: the file's type and language, its tokens with
 * their highlighting keys, and its PSI tree.
 * <p>
 * Usage: {@code HostExample <project folder> <file, relative to the folder>}
 */
public final class HostExample {
  public static void main(String[] args) {
    if (args.length < 2) {
      System.err.println("usage: HostExample <project folder> <file in it>");
      System.exit(2);
    }
    List<String> problems = PluginDescriptorLoader.loadAll(HostExample.class.getClassLoader());
    System.out.println("descriptor loaded; classes that failed to load: " + problems.size());
    problems.forEach(p -> System.out.println("  FAILED " + p));

    Project project = ProjectManager.getInstance().loadAndOpenProject(args[0]);
    VirtualFile file = project.getBaseDir().findFileByRelativePath(args[1]);
    if (file == null) {
      System.err.println("no such file: " + args[1]);
      System.exit(1);
    }
    FileType type = file.getFileType();
    System.out.println("file: " + file.getPath());
    System.out.println("file type: " + type.getName());
    if (!(type instanceof LanguageFileType)) return;
    Language language = ((LanguageFileType)type).getLanguage();
    System.out.println("language: " + language.getID());

    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(language, project, file);
    if (highlighter != null) {
      System.out.println("tokens:");
      Lexer lexer = highlighter.getHighlightingLexer();
      lexer.start(psi.getViewProvider().getContents());
      for (; lexer.getTokenType() != null; lexer.advance()) {
        List<String> keys = new ArrayList<>();
        for (TextAttributesKey key : highlighter.getTokenHighlights(lexer.getTokenType())) keys.add(key.getExternalName());
        System.out.printf("  %-16s %-24s %s%n", lexer.getTokenType(), "'" + lexer.getTokenText().replace("\n", "\\n") + "'", keys);
      }
    }
    System.out.println("PSI tree:");
    System.out.print(DebugUtil.psiToString(psi, false).indent(2));
  }
}
