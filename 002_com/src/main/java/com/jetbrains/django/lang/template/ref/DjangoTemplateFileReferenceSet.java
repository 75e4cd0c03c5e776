/*
 * Template file references for Django whose search roots are the module's template folders from
 * DjangoTemplateManager. A flag can hide the file that holds the reference from completion.
 * fromQuotedStringLiteral always sets that flag.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet;

import java.util.List;

public class DjangoTemplateFileReferenceSet extends TemplateFileReferenceSet {
  private final boolean myExcludeCurrentFileFromCompletion;

  public DjangoTemplateFileReferenceSet(PsiElement element, boolean excludeCurrentFileFromCompletion) {
    super(element, null);
    this.myExcludeCurrentFileFromCompletion = excludeCurrentFileFromCompletion;
  }

  public static DjangoTemplateFileReferenceSet fromQuotedStringLiteral(PsiElement stringLiteral) {
    return new DjangoTemplateFileReferenceSet(stringLiteral, true);
  }

  protected List<VirtualFile> getRoots(Module module) {
    return DjangoTemplateManager.getInstance(module).getTemplatesFolderList(false, null, false);
  }

  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    if (this.myExcludeCurrentFileFromCompletion) {
      return (psiFileSystemItem) -> {
        // getOriginalFile is compared because completion runs on a copy of the file, which would
        // never equal the real item.
        return !psiFileSystemItem.equals(this.getElement().getContainingFile().getOriginalFile());
      };
    }
    // Without the flag every file system item is offered.
    return Conditions.alwaysTrue();
  }
}
