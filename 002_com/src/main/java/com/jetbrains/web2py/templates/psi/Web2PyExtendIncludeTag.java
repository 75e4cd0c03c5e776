/*
 * Models a template tag whose kind is given by the node after its first child, such as extend or
 * include, and which may hold a string literal naming another template. getFile reads the
 * literal's value. getReferences turns that value into file references through the web2py
 * reference set, so the named template can be resolved and navigated. isExtend tells the two kinds
 * apart by comparing the name.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.web2py.templates.ref.Web2PyFileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyExtendIncludeTag extends Web2PyPsiElement {
    public Web2PyExtendIncludeTag(@NotNull ASTNode node) {
        super(node);
    }

    /**
     * The name is the text of the node that follows the first child, and it is an empty string
     * when either node is missing, so isExtend can compare it without a null check.
     */
    @Override
    public String getName() {
        final PsiElement firstChild = getFirstChild();
        if (firstChild == null)
            return "";
        final PsiElement sibling = firstChild.getNextSibling();
        return sibling == null ? "" : sibling.getText();
    }

    @Nullable
    public String getFile() {
        final PyStringLiteralExpression expr = findChildByClass(PyStringLiteralExpression.class);
        return expr == null ? null : expr.getStringValue();
    }

    @Nullable
    public PyStringLiteralExpression getFileString() {
        return findChildByClass(PyStringLiteralExpression.class);
    }

    @Override
    public String toString() {
        return "Web2PyExtendIncludeTag";
    }

    public boolean isExtend() {
        return "extend".equals(getName());
    }

    @NotNull
    @Override
    public PsiReference[] getReferences() {
        // With no string literal there is nothing to point at, so an empty array is returned
        // rather than null, as @NotNull requires.
        final String file = getFile();
        if (file != null) {
            final FileReference[] allReferences = new Web2PyFileReferenceSet(file, this).getAllReferences();
            return allReferences;
        }
        return PsiReference.EMPTY_ARRAY;
    }
}
