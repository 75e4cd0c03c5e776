/*
 * Represents a Mako substitution node as a Mako element that also counts as a Python element, and
 * sends Mako visitors to their substitution-specific method.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.mako.validation.MakoElementVisitor;
import com.jetbrains.python.psi.PyElement;

import org.jetbrains.annotations.NotNull;

public class MakoSubstitution extends MakoPsiElement implements PyElement {
    public MakoSubstitution(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String toString() {
        return "MakoSubstitution";
    }

    @Override
    protected void acceptMakoVisitor(MakoElementVisitor visitor) {
        visitor.visitMakoSubstitution(this);
    }
}
