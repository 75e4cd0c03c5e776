package com.jetbrains.cython;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cython.parser.CythonHighlightingLexer;
import com.jetbrains.python.highlighting.PyHighlighter;
import com.jetbrains.python.psi.LanguageLevel;

/**
 * Colours Cython files with the Python colours, over the Cython highlighting lexer (Cython keywords are keywords
 * through the dialect's token-set contributor).
 */
public class CythonSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  @Override
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    // Python's highlighter with only the lexer replaced, so Cython uses Python's colour keys; the
    // default language level is used for every file.
    return new PyHighlighter(LanguageLevel.getDefault()) {
      @Override
      protected Lexer createHighlightingLexer(LanguageLevel languageLevel) {
        // Receives the level the highlighter was built with.
        return new CythonHighlightingLexer(languageLevel);
      }
    };
  }
}
