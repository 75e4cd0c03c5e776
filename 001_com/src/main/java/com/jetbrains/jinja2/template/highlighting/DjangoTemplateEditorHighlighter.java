/*
 * Editor highlighter for template files that lexes with the template language's highlighter and
 * colors TEMPLATE_CHARACTERS tokens through a second layer built from the data-language file type.
 * getTemplateFileType picks that file type from the project's template data mappings or from the
 * file's own type. updateLayers compares that choice with the last registered one kept in
 * myTemplateFileType and replaces the layer only when it differs. Without a project or file no
 * data layer is ever registered.
 */
package com.jetbrains.jinja2.template.highlighting;

import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.templateLanguages.TemplateDataHighlighterWrapper;
import com.intellij.psi.templateLanguages.TemplateDataLanguageMappings;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateEditorHighlighter extends LayeredLexerEditorHighlighter {
    @Nullable
    protected final Project myProject;
    @Nullable
    protected final VirtualFile myFile;
    @NotNull
    private final Language myBaseLanguage;
    /**
     * File type behind the currently registered layer; it is null before any layer is registered
     * or when no data type applies.
     */
    @Nullable
    private FileType myTemplateFileType;

    public DjangoTemplateEditorHighlighter(@NotNull EditorColorsScheme scheme, @Nullable Project project, @Nullable VirtualFile file, @NotNull Language templateLanguage) {
        super(SyntaxHighlighterFactory.getSyntaxHighlighter(templateLanguage, project, file), scheme);
        this.myProject = project;
        this.myFile = file;
        this.myBaseLanguage = templateLanguage;
    }

    @Nullable
    protected FileType getTemplateFileType() {
        if (this.myProject != null && this.myFile != null) {
            // A user-set template data language mapping for this file takes priority over its file
            // type.
            Language language = TemplateDataLanguageMappings.getInstance(this.myProject).getMapping(this.myFile);
            if (language != null) {
                return language.getAssociatedFileType();
            } else {
                // The cast assumes the file's type is a LanguageFileType; any other type throws
                // ClassCastException.
                LanguageFileType fileType = (LanguageFileType)this.myFile.getFileType();
                // Files of the template language itself fall back to HTML as the data language
                return fileType.getLanguage() == this.myBaseLanguage ? HtmlFileType.INSTANCE : fileType;
            }
        } else {
            return null;
        }
    }

    protected boolean updateLayers() {
        FileType templateFileType = this.getTemplateFileType();
        // Comparing.equal treats two nulls as equal, so while no data type can be found the method
        // keeps returning false and registers nothing.
        if (!Comparing.equal(this.myTemplateFileType, templateFileType)) {
            // The old layer is removed first so that a new data type, or none, does not leave the
            // previous highlighter in place.
            this.unregisterLayer(DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS);
            this.myTemplateFileType = templateFileType;
            if (this.myTemplateFileType != null) {
                // Throws NullPointerException if the platform returns no highlighter for the
                // chosen file type.
                SyntaxHighlighter outerHighlighter = Objects.requireNonNull(SyntaxHighlighterFactory.getSyntaxHighlighter(this.myTemplateFileType, this.myProject, this.myFile));
                this.registerLayer(DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS, new LayerDescriptor(new TemplateDataHighlighterWrapper(outerHighlighter), ""));
            }

            // Returns true only when the data type changed and the layers were rebuilt.
            return true;
        } else {
            return false;
        }
    }
}
