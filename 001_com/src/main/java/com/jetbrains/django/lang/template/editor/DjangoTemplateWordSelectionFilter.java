/*
 * Keeps ordinary word selection from treating a Django tag element as a word by rejecting it, and
 * allows every other element.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

public class DjangoTemplateWordSelectionFilter implements Condition<PsiElement> {
    @Override
    public boolean value(PsiElement object) {
        // disallow word selection in inner tag context
        return !(object instanceof DjangoTagElementImpl);
    }
}
