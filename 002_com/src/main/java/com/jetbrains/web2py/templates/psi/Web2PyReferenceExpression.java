/*
 * Python reference expression used inside web2py templates. It keeps the Python parsing and swaps
 * in template-aware reference objects for resolution.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.web2py.templates.ref.Web2PyExprReference;
import com.jetbrains.web2py.templates.ref.Web2PyQualifiedReference;

import org.jetbrains.annotations.NotNull;

public class Web2PyReferenceExpression extends PyReferenceExpressionImpl {
    public Web2PyReferenceExpression(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public PsiPolyVariantReference getReference(@NotNull PyResolveContext context) {
        // Qualified names such as a.b get the qualified reference. Bare names get the expression
        // reference, which also searches loop variables, model files, included templates and the
        // controller's returned dict.
        return isQualified()
                ? new Web2PyQualifiedReference(this, context)
                : new Web2PyExprReference(this, context);
    }

    @Override
    public String toString() {
        return "Web2PyReferenceExpression:" + getNode().getElementType().toString();
    }
}
