/*
 * Python qualified reference for web2py templates that resolves to a single element only when the
 * lookup is unambiguous.
 */
package com.jetbrains.web2py.templates.ref;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.references.PyQualifiedReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyQualifiedReference extends PyQualifiedReference {

    public Web2PyQualifiedReference(PyQualifiedExpression element, PyResolveContext context) {
        super(element, context);
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        // With zero matches, or with two or more, resolve returns null instead of picking the
        // first.
        return (results.length == 1) ? results[0].getElement() : null;
    }

    @Override
    @NotNull
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        ResolveResult[] results = super.multiResolve(incompleteCode);
        List<ResolveResult> result = Lists.newArrayList(results);
        // The parent's results are returned in a new array, in the same order.
        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

    @Override
    @NotNull
    protected PyQualifiedReference copyWithResolveContext(PyResolveContext context) {
        // Copies made for another resolve context stay of this type, so they keep the single-match
        // rule in resolve.
        return new Web2PyQualifiedReference(myElement, context);
    }

}
