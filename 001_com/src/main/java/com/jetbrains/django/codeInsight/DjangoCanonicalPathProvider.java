/*
 * Gives QuerySet a shorter canonical path. The foothold must be a reference named QuerySet, qName
 * must match django.db.models.query, and the project's Django must be at least 1.7; then qName
 * loses its last component, so django.db.models.query becomes django.db.models. Every other case
 * returns null.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.resolve.PyCanonicalPathProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * See PyCanonicalPathProvider for details
 */
public final class DjangoCanonicalPathProvider implements PyCanonicalPathProvider {
  @Nullable
  @Override
  public QualifiedName getCanonicalPath(@Nullable PsiElement symbol,
                                        @NotNull QualifiedName qName,
                                        @Nullable PsiElement foothold) {
    // The symbol argument is never consulted; only the foothold and qName decide the result.
    if (!(foothold instanceof PyReferenceExpression)) return null;

    final String refName = ((PyReferenceExpression)foothold).getName();
    if (!"QuerySet".equals(refName)) return null;

    if (qName.matches("django", "db", "models", "query")) {
      // For Django 1.7 and later the canonical path of QuerySet drops the last component
      final DjangoModelApi api = DjangoModelApi.create((PyElement)foothold);
      if (api == null) return null;
      final Boolean matches = api.isDjangoPackageMatches(DjangoCoreUtil.createRequirementAtLeast(1, 7));
      // A null Boolean means the version check gave no answer, which is treated like an older
      // version.
      if (matches == null) return null;
      else {
        return matches ? qName.removeLastComponent() : null;
      }
    }
    return null;
  }
}
