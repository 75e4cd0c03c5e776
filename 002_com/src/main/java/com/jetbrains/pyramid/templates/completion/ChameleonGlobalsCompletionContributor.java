/*
 * Offers the global name "request" while completing inside a Chameleon template. Only files whose
 * view provider is the Chameleon one are handled. The contributor takes the Chameleon-language
 * leaf just before the caret and adds the suggestion when that leaf sits in an unqualified
 * reference expression (a bare name, not "a.b"), or when the leaf itself opens a substitution or
 * attribute expression.
 */
package com.jetbrains.pyramid.templates.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonReferenceExpression;

import org.jetbrains.annotations.NotNull;

public class ChameleonGlobalsCompletionContributor extends CompletionContributor {

    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
        PsiFile file = parameters.getOriginalFile();
        FileViewProvider provider = file.getViewProvider();
        if (provider instanceof ChameleonFileViewProvider) {
            // The caret sits after the typed text, so offset - 1 inspects the last typed
            // character; with the caret at 10, the character at 9 is examined.
            PsiElement chameleonElement = provider.findElementAt(parameters.getOffset() - 1, ChameleonLanguage.class);
            if (chameleonElement == null) return;
            ASTNode chameleonNode = chameleonElement.getNode();
            ChameleonReferenceExpression reference = PsiTreeUtil.getParentOfType(chameleonElement, ChameleonReferenceExpression.class);
            // toDo contributor of namespace content for expressions like a().$ and a.b().$
            boolean atSubstitutionStart = chameleonNode != null && (chameleonNode.getElementType() == ChameleonTokenTypes.SUBSTITUTION_EXPR || chameleonNode.getElementType() == ChameleonTokenTypes.ATTR_START_DELIM);

            // Since && binds tighter than ||, this reads as "unqualified reference, or at a
            // substitution start". A qualified name such as "a.req" gets no suggestion unless the
            // leaf is itself an opening token.
            if (reference != null && !reference.isQualified() || atSubstitutionStart) {
                result.addElement(LookupElementBuilder.create("request").withIcon(PlatformIcons.VARIABLE_ICON));

            }


        }

    }
}
