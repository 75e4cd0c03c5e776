/*
 * Hands the editor a new MakoEditorHighlighter for each request, passing on the project, file and
 * color scheme; the file type argument is not used.
 */
package com.jetbrains.mako.highlighting;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoEditorHighlighterProvider implements EditorHighlighterProvider {
    public EditorHighlighter getEditorHighlighter(@Nullable Project project, @NotNull final FileType fileType, @Nullable final VirtualFile virtualFile,
                                                  @NotNull final EditorColorsScheme colors) {
        return new MakoEditorHighlighter(colors, project, virtualFile);
    }
}
