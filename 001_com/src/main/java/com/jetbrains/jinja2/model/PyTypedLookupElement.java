/*
 * A completion entry that carries an optional Python type and PSI element beside its lookup
 * string, and exposes the element as its lookup object when one is given.
 */
package com.jetbrains.jinja2.model;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.completion.PythonLookupElement;
import com.jetbrains.python.psi.types.PyType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyTypedLookupElement extends PythonLookupElement {
    @Nullable
    private final PyType myType;
    @Nullable
    private final PsiElement myElement;

    public PyTypedLookupElement(@NotNull String lookupString, @Nullable Icon icon, @Nullable PyType type, @Nullable PsiElement element) {
        super(lookupString, false, icon);
        this.myType = type;
        this.myElement = element;
    }

    @NotNull
    public Object getObject() {
        Object result = this.myElement;
        if(result == null) {
            // Falls back to the entry itself, so the @NotNull result holds when no element was
            // passed.
            result = this;
        }

        return result;
    }

    @Nullable
    public PyType getType() {
        return this.myType;
    }
}
