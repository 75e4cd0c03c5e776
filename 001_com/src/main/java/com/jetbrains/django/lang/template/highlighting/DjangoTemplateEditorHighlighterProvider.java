/*
 * Gives each Django template file opened in an editor a DjangoTemplateEditorHighlighter for the
 * Django template language, whatever file type is passed in.
 */
package com.jetbrains.django.lang.template.highlighting;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.highlighting.DjangoTemplateEditorHighlighter;

/**
 * The editor highlighter of Django template files: Django tokens layered over the data language's colours.
 */
public class DjangoTemplateEditorHighlighterProvider implements EditorHighlighterProvider {
  @Override
  public EditorHighlighter getEditorHighlighter(Project project, FileType fileType, VirtualFile virtualFile,
                                                EditorColorsScheme colors) {
    // The fileType argument is not used; the language is always the Django one, and the scheme,
    // project and file are passed straight through.
    return new DjangoTemplateEditorHighlighter(colors, project, virtualFile, DjangoTemplateLanguage.INSTANCE);
  }
}
