/*
 * Base node for web2py template elements. It wraps an AST node as a navigable element, and its
 * debug text appends the element type's name.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.NavigatablePsiElement;

import org.jetbrains.annotations.NotNull;

public class Web2PyPsiElement extends ASTWrapperPsiElement implements NavigatablePsiElement {
    public Web2PyPsiElement(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String toString() {
          return "Web2PyPsiElement:" + getNode().getElementType().toString();
    }

}
