/*
 * Widens the usage search scope to the whole project for named expressions that sit inside a
 * Jinja2 macro tag; any other element gets null and no extra scope.
 */
package com.jetbrains.jinja2.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UseScopeEnlarger;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.jinja2.tags.Jinja2MacroTag;

import org.jetbrains.annotations.NotNull;

public class Jinja2UseScopeEnlarger extends UseScopeEnlarger {
  @Override
  public SearchScope getAdditionalUseScope(@NotNull final PsiElement element) {
    // Both checks must hold, so a named expression outside any macro tag keeps its ordinary scope.
    if (element instanceof Jinja2NamedExpressionImpl && PsiTreeUtil.getParentOfType(element, Jinja2MacroTag.class) != null) {
      return ProjectScope.getProjectScope(element.getProject());
    }
    return null;
  }
}
