/*
 * Extends reference searches for Python assignment targets in Django view code to the project's
 * template files. A query is handled only when the element is a PyTargetExpression in a module
 * with the Django facet, and it sits in a file named views.py or in any file inside a directory
 * named views. Otherwise the query returns without adding anything. For a matching element, the
 * search optimizer is asked to find the target's name as a word in code. The search is limited to
 * project files whose type is one of the module's template file types.
 */
package com.jetbrains.django.refactoring;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.templateLanguages.PyTemplatesServiceImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoVariableReferenceSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {

  public DjangoVariableReferenceSearcher() {
    // Passing true makes the platform run processQuery inside a read action.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters searchParameters, @NotNull Processor<PsiReference> consumer) {
    final PsiElement refElement = searchParameters.getElementToSearch();
    if (!(refElement instanceof PyTargetExpression)) {
      return;
    }
    final Module module = ModuleUtilCore.findModuleForPsiElement(refElement);
    if (module == null || !DjangoFacet.isPresent(module)) {
      return;
    }
    final PsiFile file = refElement.getContainingFile();
    if (file == null || !("views.py".equals(file.getName()) || "views".equals(getParentName(file)))) {
      return;
    }
    final List<FileType> fileTypes = PyTemplatesServiceImpl.getTemplateFileTypes(module);
    final GlobalSearchScope projectScope = GlobalSearchScope.projectScope(refElement.getProject());
    final SearchScope templateScope = GlobalSearchScope
      .getScopeRestrictedByFileTypes(projectScope, fileTypes.toArray(FileType.EMPTY_ARRAY));
    final String name = ((PyTargetExpression)refElement).getName();
    if (name != null) {
      // The word search is queued on the optimizer rather than run here, so consumer is never
      // called directly; true makes the match case-sensitive.
      searchParameters.getOptimizer().searchWord(name, templateScope, UsageSearchContext.IN_CODE, true, refElement);
    }
  }

  @Nullable
  private static String getParentName(@NotNull PsiFileSystemItem file) {
    VirtualFile vFile = file.getVirtualFile();
    if (vFile == null) {
      return null;
    }
    VirtualFile parent = vFile.getParent();
    if (parent == null) {
      return null;
    }
    return parent.getName();
  }
}
