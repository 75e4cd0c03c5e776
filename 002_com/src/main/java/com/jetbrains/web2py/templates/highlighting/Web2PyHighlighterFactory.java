/*
 * Hands out a new Web2PySyntaxHighlighter on every call, ignoring the project and file, so all
 * web2py files get the same token colouring.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class Web2PyHighlighterFactory extends SyntaxHighlighterFactory {
  @NotNull
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    return new Web2PySyntaxHighlighter();
  }
}
