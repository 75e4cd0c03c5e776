/*
 * Shortens the canonical path of a QuerySet reference from django.db.models.query to
 * django.db.models. It does so only when the element is a reference expression named QuerySet and
 * the project's Django package is known to satisfy the at-least-1.7 requirement. Any other
 * element, name, module or Django version yields null, so no canonical path is offered.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.resolve.PyCanonicalPathProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @description canonical path provider for QuerySet
 */
public final class DjangoCanonicalPathProvider implements PyCanonicalPathProvider {

  @Nullable
  @Override
  public QualifiedName getCanonicalPath(@NotNull QualifiedName qName, @Nullable PsiElement foothold) {
    // The foothold must be a reference expression, because the later casts to NavigationItem and
    // PyElement depend on it.
    if (!(foothold instanceof PyReferenceExpression)) return null;
    final String refName = ((NavigationItem)foothold).getName();
    if (!"QuerySet".equals(refName)) {
      return null;
    }
    if (qName.matches("django", "db", "models", "query")) {
      final DjangoModelApi api = DjangoModelApi.create((PyElement)foothold);
      if (api == null) {
        return null;
      }
      final Boolean djangoVersionMatches = api.isDjangoPackageMatches(DjangoUtil.createRequirementAtLeast(1, 7));
      // A null answer means the version could not be determined, and this is treated the same as a
      // mismatch.
      if (djangoVersionMatches == null) {
        return null;
      }
      if (djangoVersionMatches) {
        // Dropping the last component turns django.db.models.query into django.db.models.
        return qName.removeLastComponent();
      }
    }
    return null;
  }
}
