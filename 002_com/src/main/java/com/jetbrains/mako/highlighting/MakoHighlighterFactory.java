/*
 * Returns a new MakoSyntaxHighlighter on every call; the project and file arguments do not affect
 * the result.
 */
package com.jetbrains.mako.highlighting;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class MakoHighlighterFactory extends SyntaxHighlighterFactory {
    public MakoHighlighterFactory() {
    }

    @NotNull
    public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
        MakoSyntaxHighlighter highlighter = new MakoSyntaxHighlighter();
        return highlighter;
    }
}
