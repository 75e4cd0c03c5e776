/*
 * Declares what a template language's tag library supplies: core and block tag names, tags allowed
 * inside a container, for-loop names, and the filters and tags loaded in a template, with resolve
 * lookups that may return null.
 */
package com.jetbrains.jinja2.model;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyFunction;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface TemplateLanguageTagLibrary {

    Collection<String> getCoreTags();
  
    boolean isBlockTag(String name);

    String[] getInnerTags(String s);

    String getForLoopIterator();

    String[] getForLoopAttributes();

    Collection<Pair<String, PyFunction>> collectLoadedFilters(PsiFile template);

    @Nullable
    PsiElement resolveFilter(PsiFile template, String name);

    Collection<String> collectLoadedTags(PsiFile template);

    @Nullable
    PsiElement resolveTag(PsiFile file, String name);
}
