/*
 * Hands out the Jinja2 syntax highlighter, creating a fresh instance on each call whatever project
 * or file is asked about, including null ones.
 */
package com.jetbrains.jinja2.highlighting;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class Jinja2HighlighterFactory extends SyntaxHighlighterFactory {
  @NotNull
  public SyntaxHighlighter getSyntaxHighlighter(final Project project, final VirtualFile virtualFile) {
    return new Jinja2SyntaxHighlighter();
  }
}
