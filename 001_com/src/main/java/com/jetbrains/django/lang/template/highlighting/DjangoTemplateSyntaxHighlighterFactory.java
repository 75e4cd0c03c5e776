package com.jetbrains.django.lang.template.highlighting;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * The syntax highlighter of Django templates (the colour page and the layered editor highlighter ask for it).
 */
public class DjangoTemplateSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  @NotNull
  @Override
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    // A new highlighter for each call. The project and file are not used, so every Django template
    // gets the same colours.
    return new DjangoTemplateSyntaxHighlighter();
  }
}
