/*
 * Attaches references to string literals in Django settings and template engine calls. A literal
 * passed as the template_engine keyword argument gets a DjangoTemplateEngineReference. Otherwise,
 * a BACKEND value or a string in a sequence under a context_processors key gets class and function
 * references. Any other literal gets none. The constructor is private and callers use the shared
 * INSTANCE.
 */
package com.jetbrains.django.model.modelApi.templates;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.ref.DjangoItemReferenceSet;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.python.psi.PyUtil.as;
import static com.jetbrains.python.psi.impl.PyEvaluator.evaluate;

public final class DjangoTemplateReferenceInjector extends PsiReferenceProvider {
  public final static PsiReferenceProvider INSTANCE = new DjangoTemplateReferenceInjector();

  private DjangoTemplateReferenceInjector() {
  }

  @Override
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    final PyStringLiteralExpression stringLiteral = as(element, PyStringLiteralExpression.class);
    if (stringLiteral == null) return PsiReference.EMPTY_ARRAY;

    // The engine reference is tried first and returned as soon as it applies; filesystem
    // references are only computed when it does not.
    final PsiReference[] engineReference = getEngineReference(stringLiteral);
    if (engineReference != null) return engineReference;

    final PsiReference[] fileSystemReference = getFSReference(stringLiteral);
    if (fileSystemReference != null) return fileSystemReference;

    return PsiReference.EMPTY_ARRAY;
  }

  @Nullable
  private static PsiReference[] getFSReference(@NotNull PyStringLiteralExpression literal) {
    final PyKeyValueExpression possibleBackend = as(literal.getParent(), PyKeyValueExpression.class);
    // The literal must be the value, not the key, so the 'BACKEND' key string itself gets no
    // reference.
    final boolean backend = possibleBackend != null &&
        !possibleBackend.getKey().equals(literal) &&
        DjangoTemplateEngineKey.BACKEND.name().equals(evaluate(possibleBackend.getKey(), String.class));
    if (backend) {
      return DjangoItemReferenceSet.createClassesAndFunctionsReferenceSet(literal).getAllReferences();
    }

    // Climbs to the nearest enclosing sequence, then to the nearest key-value pair above it.
    // Example: in 'context_processors': ['a.b.c'], the literal 'a.b.c' reaches the list and then
    // the pair keyed context_processors.
    final PyKeyValueExpression possibleContextProcessor =
      new PsiQuery<>(literal).ancestors(PySequenceExpression.class).ancestors(PyKeyValueExpression.class).getFirstElement();
    if (possibleContextProcessor == null) return null;
    final boolean contextProcessor = DjangoTemplateEngineCompletionContributor.CONTEXT_PROCESSORS_KEY.equals(
      evaluate(possibleContextProcessor.getKey(), String.class));
    if (contextProcessor) {
      return DjangoItemReferenceSet.createClassesAndFunctionsReferenceSet(literal).getAllReferences();
    }

    return null;
  }

  @Nullable
  private static PsiReference[] getEngineReference(@NotNull PyStringLiteralExpression stringLiteral) {
    final PyKeywordArgument argument = as(stringLiteral.getParent(), PyKeywordArgument.class);
    if (argument == null) return null;
    // The keyword must be exactly template_engine; any other keyword argument yields no reference.
    if (!"template_engine".equals(argument.getKeyword())) return null;
    return new PsiReference[]{new DjangoTemplateEngineReference(stringLiteral)};
  }
}
