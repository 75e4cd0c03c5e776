/*
 * Supplies the editor highlighter for Jinja2 files by reusing the Django template editor
 * highlighter, configured with the Jinja2 language, the given colour scheme, the project and the
 * file.
 */
package com.jetbrains.jinja2.highlighting;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jinja2.template.highlighting.DjangoTemplateEditorHighlighter;
import com.jetbrains.jinja2.Jinja2Language;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2EditorHighlighterProvider implements EditorHighlighterProvider {
  public EditorHighlighter getEditorHighlighter(@Nullable final Project project,
                                                @NotNull final FileType fileType,
                                                @Nullable final VirtualFile virtualFile,
                                                @NotNull final EditorColorsScheme colors) {
    // Each call makes a new highlighter; the file type argument is not consulted, and a null
    // project or file is passed on as is.
    return new DjangoTemplateEditorHighlighter(colors, project, virtualFile, Jinja2Language.INSTANCE);
  }
}
