/*
 * PSI element for a Jinja2 test name that links itself, through a new Jinja2TestReference on each
 * getReference call, to the tests loaded from the containing file.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;

import org.jetbrains.annotations.NotNull;

public class Jinja2TestName extends Jinja2ElementImpl {
    public Jinja2TestName(@NotNull ASTNode astNode) {
        super(astNode);
    }

    @Override
    public String toString() {
        return "Jinja2TestName";
    }

    @Override
    public PsiReference getReference() {
        return new Jinja2TestReference(this);
    }
}
