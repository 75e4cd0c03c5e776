/*
 * Node for a web2py template tag, named by the text of the node that follows its first child.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class Web2PyTag extends Web2PyPsiElement {
    public Web2PyTag(@NotNull ASTNode node) {
        super(node);
    }

    /**
     * An empty string, not null, is returned when the tag has fewer than two children, so checks
     * such as "for".equals(name) simply fail.
     */
    @Override
    public String getName() {
        final PsiElement firstChild = getFirstChild();
        if (firstChild == null)
            return "";
        final PsiElement sibling = firstChild.getNextSibling();
        return sibling == null ? "" : sibling.getText();
    }

    @Override
    public String toString() {
        return "Web2PyTag";
    }
}
