/*
 * Builds a two-layer editor highlighter for web2py templates. The base layer colours tokens with
 * the highlighter registered for the web2py language. Each TEMPLATE_CHARACTERS token goes to a
 * second highlighter for the surrounding data language. That language comes from the file's own
 * type, and falls back to HTML when there is no file or when the file is a plain web2py file.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileType;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyEditorHighlighter extends LayeredLexerEditorHighlighter {
  public Web2PyEditorHighlighter(@NotNull EditorColorsScheme scheme, @Nullable Project project, @Nullable VirtualFile virtualFile) {
    super(SyntaxHighlighterFactory.getSyntaxHighlighter(Web2PyLanguage.INSTANCE, project, virtualFile), scheme);
    final SyntaxHighlighter dataLanguageHighlighter =
      SyntaxHighlighterFactory.getSyntaxHighlighter(getTemplateLanguage(virtualFile), project, virtualFile);
    // Registering this layer gives the text outside web2py tags the data language's own colouring.
    registerLayer(Web2PyTokenTypes.TEMPLATE_CHARACTERS, new LayerDescriptor(dataLanguageHighlighter, "", null));
  }

  @NotNull
  private static Language getTemplateLanguage(@Nullable VirtualFile file) {
    if (file == null) return HTMLLanguage.INSTANCE;
    // The cast assumes the file has a language file type; a web2py file maps to HTML rather than
    // to the web2py language itself.
    final LanguageFileType type = (LanguageFileType)file.getFileType();
    if (type == Web2PyFileType.INSTANCE) return HTMLLanguage.INSTANCE;
    return type.getLanguage();
  }
}
