// Stand-in for the IDE host's DefinitionsScopedSearch: the definitions of an element, from the executors registered
// under definitionsSearch (given the element).
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

public final class DefinitionsScopedSearch {
  private static final ExtensionPointName<QueryExecutor<PsiElement, PsiElement>> EP = ExtensionPointName.create("com.intellij.definitionsSearch");

  private DefinitionsScopedSearch() {
  }

  public static Query<PsiElement> search(PsiElement definitionsOf) {
    return () -> {
      List<PsiElement> result = new ArrayList<>();
      for (QueryExecutor<PsiElement, PsiElement> executor : EP.getExtensionList()) {
        if (!executor.execute(definitionsOf, result::add)) break;
      }
      return result;
    };
  }
}
