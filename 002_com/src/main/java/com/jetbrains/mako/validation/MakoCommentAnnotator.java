/*
 * Flags Mako COMMENT tokens that start with <%doc> but do not end with </%doc>, placing a
 * one-character "Unclosed comment" error on the last non-whitespace character.
 */
package com.jetbrains.mako.validation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.jetbrains.mako.MakoTokenTypes;

public class MakoCommentAnnotator extends MakoAnnotator {

    @Override
    public void visitComment(PsiComment comment) {
        super.visitComment(comment);
        if (comment.getTokenType() != MakoTokenTypes.COMMENT) {
            return;
        }
        if (comment.getText().startsWith("<%doc>") && !comment.getText().endsWith("</%doc>")) {
            // Because the text starts with "<%doc>", trim removes only trailing whitespace, so
            // trimmed length minus one indexes the last visible character.
            int start = comment.getTextOffset() + comment.getText().trim().length() - 1;
            int end = start + 1;
            getHolder().createErrorAnnotation(new TextRange(start, end), "Unclosed comment");
        }
    }
}
