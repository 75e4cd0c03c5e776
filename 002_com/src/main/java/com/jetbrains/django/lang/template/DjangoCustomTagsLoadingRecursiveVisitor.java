/*
 * Walks a Django template recursively and, for each load tag, resolves its references and
 * refreshes the project's custom tag cache from each reference that resolves to a Python file.
 */
package com.jetbrains.django.lang.template;

import com.intellij.psi.PsiElement;
import com.jetbrains.jinja2.template.DjangoTemplateRecursiveVisitor;
import com.intellij.psi.PsiReference;
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.python.psi.PyFile;

public class DjangoCustomTagsLoadingRecursiveVisitor extends DjangoTemplateRecursiveVisitor {
  @Override
  public void visitLoadTag(Jinja2LoadTag loadTag) {
    // The superclass handling runs before the cache update.
    super.visitLoadTag(loadTag);
    PsiReference[] references = loadTag.getReferences();
    for (PsiReference reference : references) {
      PsiElement result = reference.resolve();
      // References that fail to resolve, or that resolve to anything other than a Python file, are
      // skipped.
      if (result instanceof PyFile) {
        TagLibrary.getInstance(result.getProject()).updateCustomTagsCache((PyFile)result);
      }
    }
  }
}
