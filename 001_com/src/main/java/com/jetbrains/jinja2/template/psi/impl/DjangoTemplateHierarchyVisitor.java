/*
 * Walks a template tree recursively and, at each extends tag, resolves the referenced file and
 * continues the walk inside it. myVisitedFiles records files entered through extends so a chain
 * that loops back stops instead of recursing forever. Subclasses react to nodes through the
 * visitor callbacks and can halt the following of extends by overriding done.
 */
package com.jetbrains.jinja2.template.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveVisitor;
import com.intellij.psi.PsiReference;
import com.jetbrains.jinja2.psi.Jinja2StringLiteral;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.tags.Jinja2IncludeExtendsTag;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class DjangoTemplateHierarchyVisitor extends Jinja2TemplateVisitor implements PsiRecursiveVisitor {

  /**
   * Shared for the whole walk; only files reached through extends are added, never the file the
   * walk started from.
   */
  protected Set<PsiFile> myVisitedFiles = new HashSet<PsiFile>();

  @Override
  public void visitElement(@NotNull PsiElement element) {
    element.acceptChildren(this);
  }

  @Override
  public void visitFile(@NotNull PsiFile file) {
    // Descends into the file returned by getDjangoTemplateFile rather than the file passed in.
    PsiFile templateFile = DjangoTemplateLanguage.getDjangoTemplateFile(file);
    templateFile.acceptChildren(this);
  }

  @Override
  public void visitIncludeExtendsTag(Jinja2IncludeExtendsTag tag) {
    // The base visitor handles the tag first; done is checked only after that.
    super.visitIncludeExtendsTag(tag);
    if (done()) {
      return;
    }
    if (tag.isExtendsTag()) {
      Jinja2StringLiteral fileRefLiteral = tag.getFileReferenceLiteral();
      if (fileRefLiteral == null) return;
      PsiReference[] references = fileRefLiteral.getReferences();
      if (references.length > 0) {
        // Only the last of the literal's references is resolved; a literal with no references is
        // skipped.
        PsiReference ref = references[references.length - 1];
        PsiElement target = ref.resolve();
        // Files already entered are skipped, which ends extends cycles; targets that are not files
        // are ignored.
        if (target instanceof PsiFile && !myVisitedFiles.contains(target)) {
          PsiFile psiFile = (PsiFile)target;
          // Recorded before accept so that a cycle leading back to this file finds it already in
          // the set.
          myVisitedFiles.add(psiFile);
          target.accept(this);
        }
      }
    }
  }

  protected boolean done() {
    // By default the walk never stops early; subclasses override this to stop following extends.
    return false;
  }
}
