/*
 * Typing helper for Chameleon templates that auto-closes two constructs. Before a character is
 * inserted, it checks the text just before the caret. After "$", a typed "{" becomes "{}" with the
 * caret between the braces. After "<?python", a typed space also inserts a closing " ?>".
 */
package com.jetbrains.pyramid.templates.completion;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;

import org.jetbrains.annotations.NotNull;

public class ChameleonSubstitutionHandler extends TypedHandlerDelegate {

    /**
     * Inserts s at the caret in overwrite-aware mode. The caret ends shift characters past the
     * insertion start, so "{}" with shift 1 places it between the braces.
     */
    static void typeInStringAndMoveCaret(Editor editor, String s, int shift) {
        EditorModificationUtil.insertStringAtCaret(editor, s, true, shift);
    }

    @NotNull
    public Result beforeCharTyped(final char c, @NotNull final Project project, @NotNull final Editor editor,
                                  @NotNull final PsiFile file,
                                  @NotNull FileType fileType) {
        FileViewProvider provider = file.getViewProvider();
        if (provider instanceof ChameleonFileViewProvider) {
            Document document = editor.getDocument();
            int offset = editor.getCaretModel().getOffset();
            CharSequence charSequence = document.getCharsSequence();
            // The offset > 0 check keeps charAt(offset - 1) in range when the caret is at the
            // start of the document.
            if (offset > 0 && charSequence.charAt(offset - 1) == '$') {
                if (c == '{') {
                    typeInStringAndMoveCaret(editor, "{}", 1);
                    // STOP suppresses the normal insertion of the typed "{", which would otherwise
                    // give "{{}".
                    return Result.STOP;
                }
            } else if (StringUtil.endsWith(charSequence.subSequence(0, offset), "<?python") && c == ' ') {
                // The caret stays before " ?>". Because CONTINUE follows, the typed space is then
                // inserted as usual, giving "<?python " + caret + " ?>".
                typeInStringAndMoveCaret(editor, " ?>", 0);

            }

        }
        return Result.CONTINUE;
    }


}
