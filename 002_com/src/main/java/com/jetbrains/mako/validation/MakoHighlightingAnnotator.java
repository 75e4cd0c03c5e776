/*
 * Adds info annotations that carry text attributes only, so they change colouring without showing
 * any message. Substitutions get the substitution style, and code blocks get the injected-language
 * fragment style. In attribute values, every leaf token is walked and given the attribute-value
 * style unless it is punctuation or a delimiter. getAllChildren supplies the leaf test by
 * collecting direct children through sibling links.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.highlighting.MakoSyntaxHighlighter;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.mako.psi.impl.MakoSubstitution;
import com.jetbrains.mako.psi.impl.MakoTagAttributeValue;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Performs "static" (i.e. done from PsiElements associated to the file) part of highlighting.
 * <p/>
 */
public class MakoHighlightingAnnotator extends MakoAnnotator {
    @Override
    public void visitMakoSubstitution(MakoSubstitution node) {
        // A null message gives no tooltip; the annotation exists only for its text attributes.
        Annotation ann = getHolder().createInfoAnnotation(node, null);
        ann.setTextAttributes(MakoSyntaxHighlighter.SUBSTITUTION);
    }

    @Override
    public void visitMakoCodeBlock(MakoCodeBlock node) {
        Annotation ann = getHolder().createInfoAnnotation(node, null);
        ann.setTextAttributes(EditorColors.INJECTED_LANGUAGE_FRAGMENT);
    }

    @Override
    public void visitMakoAttributeValue(MakoTagAttributeValue node) {
        // processElements visits the value node and all of its descendants; returning true keeps
        // the traversal going.
        PsiTreeUtil.processElements(node, new PsiElementProcessor() {
            @Override
            public boolean execute(@NotNull PsiElement element) {
                final IElementType elemType = element.getNode().getElementType();
                // An empty array means the element is a leaf; only leaves are coloured, so nested
                // tokens are not styled twice.
                PsiElement[] children = getAllChildren(element);

                if (children.length == 0) {
                    PsiElement firstChild = element.getFirstChild();
                    // Skip elements whose first child covers the whole element range
                    if (firstChild != null && firstChild.getTextRange().equals(element.getTextRange())) {
                        return true;
                    }

                    // Parentheses, commas, '=' and the attribute start and end delimiters keep
                    // their default colour; every other leaf gets ATTRIBUTE_VALUE.
                    if (elemType != PyTokenTypes.LPAR && elemType != PyTokenTypes.RPAR &&
                            elemType != PyTokenTypes.COMMA && elemType != PyTokenTypes.EQ && (elemType != MakoTokenTypes.ATTR_END_DELIM) && (elemType != MakoTokenTypes.ATTR_START_DELIM)) {
                        Annotation ann = getHolder().createInfoAnnotation(element, null);
                        ann.setTextAttributes(MakoSyntaxHighlighter.ATTRIBUTE_VALUE);
                    }
                }
                // Always true, so traversal never stops early and every descendant is checked.
                return true;
            }
        });
    }

    @NotNull
    public PsiElement[] getAllChildren(PsiElement element) {
        PsiElement psiChild = element.getFirstChild();
        if (psiChild == null) {
            return PsiElement.EMPTY_ARRAY;
        }

        List<PsiElement> result = new ArrayList<PsiElement>();
        while (psiChild != null) {
            result.add(psiChild);
            psiChild = psiChild.getNextSibling();
        }
        return PsiUtilCore.toPsiElementArray(result);
    }
}
