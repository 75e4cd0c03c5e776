/*
 * Base PSI element for Mako nodes, which also dispatches visitors. A Mako visitor is handed to a
 * per-class hook that subclasses override to call their specific visit method. Any other visitor
 * gets the standard wrapper behaviour.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;

public class MakoPsiElement extends ASTWrapperPsiElement implements NavigatablePsiElement {

    @Override
    public String toString() {
        return "MakoPsiElement:" + getNode().getElementType().toString();
    }

    public MakoPsiElement(@NotNull ASTNode node) {
        super(node);
    }

    /**
     * Default hook for elements that have no dedicated visit method.
     */
    protected void acceptMakoVisitor(MakoElementVisitor visitor) {
        visitor.visitMakoElement(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof MakoElementVisitor) {
            acceptMakoVisitor((MakoElementVisitor)visitor);
        } else {
            super.accept(visitor);
        }
    }
}
