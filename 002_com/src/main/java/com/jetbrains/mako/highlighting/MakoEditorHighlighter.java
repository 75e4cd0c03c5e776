/*
 * Builds the layered editor highlighter for Mako files. The Mako syntax highlighter colors the
 * whole text, and tokens of type TEMPLATE_CHARACTERS are handed to a second layer that uses the
 * template language's own highlighter. That language is HTML when there is no file or the file has
 * the Mako type; otherwise it is the language of the file's type. The second layer is registered
 * again only when the chosen language changes.
 */
package com.jetbrains.mako.highlighting;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.mako.MakoFileType;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.lexer.MakoFlexLexer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoEditorHighlighter extends LayeredLexerEditorHighlighter {

    private final VirtualFile myFile;
    private final Project myProject;
    /**
     * Holds the template language the layer is currently registered for. It starts as null, so the
     * first updateLayers call always registers the layer.
     */
    @Nullable
    private Language myTemplateLanguage;

    public MakoEditorHighlighter(@NotNull final EditorColorsScheme scheme, @Nullable final Project project,
                                 @Nullable final VirtualFile file) {
        // The base layer is the highlighter registered for MakoLanguage, looked up with this
        // project and file.
        super(SyntaxHighlighterFactory.getSyntaxHighlighter(MakoLanguage.INSTANCE, project, file), scheme);
        myFile = file;
        myProject = project;
    }

    @NotNull
    private static Language getTemplateLanguage(@Nullable final VirtualFile file) {
        if (file == null) {
            Language unknownLanguage = HTMLLanguage.INSTANCE;

            return unknownLanguage;
        }
        // The file type is cast to LanguageFileType so that its language can be read.
        final LanguageFileType type = (LanguageFileType) file.getFileType();

        if (type == MakoFileType.INSTANCE) {
            final Language language = HTMLLanguage.INSTANCE;

            return language;
        }
        Language language = type.getLanguage();

        return language;
    }

    @Override
    protected boolean updateLayers() {
        final Lexer lexer = getLexer();
        // Resets the lexer before layers are recomputed, when it is a MakoFlexLexer.
        if (lexer instanceof MakoFlexLexer) {
            ((MakoFlexLexer) lexer).reset();
        }

        final Language templateLanguage = getTemplateLanguage(myFile);
        if (!Comparing.equal(myTemplateLanguage, templateLanguage)) {
            myTemplateLanguage = templateLanguage;

            // Drops any layer registered for an earlier language before adding the new one, so
            // TEMPLATE_CHARACTERS has only one layer.
            unregisterLayer(MakoTokenTypes.TEMPLATE_CHARACTERS);

            final SyntaxHighlighter templateLanguageHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(templateLanguage, myProject, myFile);

            // The layer has an empty separator and no background key.
            registerLayer(MakoTokenTypes.TEMPLATE_CHARACTERS, new LayerDescriptor(templateLanguageHighlighter, "", null));

            // True reports that the layers changed; false means the existing layer is kept.
            return true;
        }

        return false;
    }

}
