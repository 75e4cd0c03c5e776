// Stand-in for the IDE host's ReferencesSearch: the references in the files of a scope that resolve to an element
// (each file of a files scope is parsed and every reference in it asked); a search by parameters runs the registered
// executors and the word searches they ask for.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ReferencesSearch {
  private ReferencesSearch() {
  }

  /** What a references search looks for, where, and the word searches its executors ask for. */
  public static class SearchParameters {
    private final PsiElement myElement;
    private final com.intellij.psi.search.SearchScope myScope;
    private final com.intellij.psi.search.SearchRequestCollector myOptimizer = new com.intellij.psi.search.SearchRequestCollector();

    public SearchParameters(PsiElement elementToSearch, com.intellij.psi.search.SearchScope scope, boolean ignoreAccessScope) {
      myElement = elementToSearch;
      myScope = scope;
    }

    public SearchParameters(PsiElement element) {
      this(element, null, false);
    }

    public PsiElement getElementToSearch() {
      return myElement;
    }

    public com.intellij.psi.search.SearchScope getEffectiveSearchScope() {
      // Gives the scope as passed; the platform intersects it with the element's use scope.
      return myScope;
    }

    public com.intellij.psi.search.SearchRequestCollector getOptimizer() {
      return myOptimizer;
    }
  }

  /** The references the registered executors give, then those the word searches they ask for find. */
  public static Query<PsiReference> search(SearchParameters parameters) {
    return () -> {
      List<PsiReference> result = new ArrayList<>();
      for (QueryExecutor<PsiReference, SearchParameters> executor :
        ExtensionPointName.<QueryExecutor<PsiReference, SearchParameters>>create("com.intellij.referencesSearch").getExtensionList()) {
        executor.execute(parameters, result::add);
      }
      parameters.getOptimizer().processWordSearches(r -> result.contains(r) || result.add(r));
      return result;
    };
  }

  public static Query<PsiReference> search(PsiElement element, GlobalSearchScope scope) {
    return () -> {
      List<PsiReference> result = new ArrayList<>();
      Collection<VirtualFile> files = scope.getFiles();
      // A whole-project scope finds nothing here; the platform searches every file in it.
      if (files == null) return result;
      for (VirtualFile file : files) {
        PsiFile psi = file.isDirectory() ? null : PsiManager.getInstance(scope.getProject()).findFile(file);
        if (psi == null) continue;
        for (PsiElement candidate : PsiTreeUtil.findChildrenOfType(psi, PsiElement.class)) {
          for (PsiReference reference : candidate.getReferences()) {
            if (reference.isReferenceTo(element)) result.add(reference);
          }
        }
      }
      return result;
    };
  }
}
