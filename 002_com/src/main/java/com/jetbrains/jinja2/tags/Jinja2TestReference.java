/*
 * Reference from a test name to the Python function that implements it. Both resolve and
 * getVariants reload the (name, function) pairs for the containing file on each call. resolve
 * matches the element's exact text against those pairs, and getVariants turns all of them into
 * completion entries.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.python.BaseReference;
import com.jetbrains.python.psi.PyFunction;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class Jinja2TestReference extends BaseReference {
    protected Jinja2TestReference(@NotNull Jinja2TestName element) {
        super(element);
    }

    @Override
    public PsiElement resolve() {
      Collection<Pair<String, PyFunction>> tests = Jinja2TagLibrary.loadTests(myElement.getContainingFile());
      return Jinja2TagLibrary.resolveInList(myElement.getText(), tests);
    }

    @NotNull
    public Object[] getVariants() {
     Collection<Pair<String, PyFunction>> tests = Jinja2TagLibrary.loadTests(myElement.getContainingFile());
     LookupElement[] elements = TagLibrary.createLookupElements(tests);
     return elements;
    }
}
