/*
 * Supplies references for string literals in a Django project that sit next to an assignment
 * target, using the app-config helpers to decide which kind of reference applies; anything outside
 * a Django facet, anything that is not a string, or anything without such a target yields no
 * references.
 */
package com.jetbrains.django.model.applications;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ref.DjangoItemReferenceSet;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import org.jetbrains.annotations.NotNull;

public class DjangoAppNameRefProvider extends PsiReferenceProvider {

    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        if (!DjangoFacet.isPresent(element)) return PsiReference.EMPTY_ARRAY;
        if (!(element instanceof PyStringLiteralExpression)) return PsiReference.EMPTY_ARRAY;

        // Only the first PyTargetExpression sibling of the literal is considered, and a literal
        // with no such sibling gets no references.
        PyTargetExpression attribute = new PsiQuery<>(element).siblings(PyTargetExpression.class).getFirstElement();
        if (attribute == null) return PsiReference.EMPTY_ARRAY;

        if (DjangoAppConfigClassUtil.isDjangoAppConfig(attribute)) {
            PyExpression assignedValue = attribute.findAssignedValue();
            if (assignedValue == null) return PsiReference.EMPTY_ARRAY;
            // The target must have an assigned value, but the class references are built over the
            // literal itself.
            return DjangoItemReferenceSet.createClassesReferenceSet(element).getAllReferences();
        }
        else if (DjangoAppConfigClassUtil.isNameAttribute(attribute)) {
            PyExpression assignedValue = attribute.findAssignedValue();
            if (assignedValue == null) return PsiReference.EMPTY_ARRAY;
            // Here the references come from the assigned value rather than from the literal.
            return DjangoAppConfigClassUtil.createPackageReferences(assignedValue);
        }
        return PsiReference.EMPTY_ARRAY;
    }
}
