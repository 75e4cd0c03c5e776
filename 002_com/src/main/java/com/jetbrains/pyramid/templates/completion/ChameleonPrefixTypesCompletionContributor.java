/*
 * Offers Chameleon expression prefix types, such as "not:" or "structure:", right where a
 * substitution or attribute expression begins. In a Chameleon view provider, the contributor takes
 * the Chameleon leaf before the caret. If that leaf is inside an unqualified reference, it checks
 * the token before the reference instead. Suggestions appear only when the checked token opens a
 * substitution or attribute expression.
 */
package com.jetbrains.pyramid.templates.completion;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonReferenceExpression;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChameleonPrefixTypesCompletionContributor extends CompletionContributor {

    /**
     * Prefix names without their colon, which is appended when offered. Hash-set order, so the
     * order of the suggestions is not fixed.
     */
    public static final Set<String> PREFIX_TYPES = Sets.newHashSet();

    static {
        PREFIX_TYPES.add("exists");
        PREFIX_TYPES.add("import");
        PREFIX_TYPES.add("load");
        PREFIX_TYPES.add("not");
        PREFIX_TYPES.add("python");
        PREFIX_TYPES.add("string");
        PREFIX_TYPES.add("structure");
    }

    /**
     * Priority 1 ranks these entries above lower-priority ones.
     */
    private final static int KEYWORD_PRIORITY = 1;

    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
        PsiFile file = parameters.getOriginalFile();
        FileViewProvider provider = file.getViewProvider();
        if (provider instanceof ChameleonFileViewProvider) {
            PsiElement chameleonElement = provider.findElementAt(parameters.getOffset() - 1, ChameleonLanguage.class);
            if (chameleonElement == null) return;
            ASTNode chameleonNode = chameleonElement.getNode();
            ChameleonReferenceExpression reference = PsiTreeUtil.getParentOfType(chameleonElement, ChameleonReferenceExpression.class);
            // While a bare name is half typed, as in "${no", the leaf is inside the reference.
            // Looking at the reference's previous sibling reaches the opening token, so "not:" is
            // still offered. A qualified name such as "a.no" keeps the original leaf.
            if (reference != null && !reference.isQualified()) {
                PsiElement prevSibling = reference.getPrevSibling();
                if (prevSibling != null)
                    chameleonNode = prevSibling.getNode();
            }
            if (chameleonNode != null && (chameleonNode.getElementType() == ChameleonTokenTypes.SUBSTITUTION_EXPR || chameleonNode.getElementType() == ChameleonTokenTypes.ATTR_START_DELIM)) {
                for (String prefix : PREFIX_TYPES)
                    result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(prefix + ":"), KEYWORD_PRIORITY));


            }

        }
    }
}
