/*
 * Gives the editor a fresh Web2PyEditorHighlighter for each request, and that highlighter picks
 * the data language from the virtual file.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyEditorHighlighterProvider implements EditorHighlighterProvider {
  public EditorHighlighter getEditorHighlighter(@Nullable Project project, @NotNull final FileType fileType, @Nullable final VirtualFile virtualFile, @NotNull final EditorColorsScheme colors) {
    // The fileType argument is not used; the scheme, project and file are passed straight through,
    // and a null file yields HTML.
    return new Web2PyEditorHighlighter(colors, project, virtualFile);
  }
}
