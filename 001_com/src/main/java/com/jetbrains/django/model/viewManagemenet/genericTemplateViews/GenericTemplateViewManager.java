/*
 * Supports generic template views: it supplies a collector for template names used in
 * template-as-view calls and reports that these references come from URL files. For a template
 * link it finds the enclosing url/re_path, render or render_to_response call and reads that call's
 * context dictionary. Each string key of that dictionary becomes a completion variable, typed by
 * inferring the type of its value.
 */
package com.jetbrains.django.model.viewManagemenet.genericTemplateViews;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceType;
import com.jetbrains.django.model.viewManagemenet.ViewManager;
import com.jetbrains.jinja2.model.PyTypedLookupElement;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides support of Django generic template views
 *
 */
@SuppressWarnings("ClassNamingConvention")
public class GenericTemplateViewManager implements ViewManager {

  @Override
  @NotNull
  public TemplateReferenceCollector createCollector(@NotNull final TypeEvalContext context) {
    return new GenericTemplateReferenceCollector(context);
  }

  @Override
  @NotNull
  public Set<TemplateReferenceType> getSupportedReferenceTypes() {
    // Only the URL-file reference type is declared, because the collector only matches shortcut
    // calls that appear in URL configuration.
    final EnumSet<TemplateReferenceType> result = EnumSet.of(TemplateReferenceType.FROM_URL_FILE);
    return result;
  }

  @Override
  @NotNull
  public Set<LookupElement> getTemplateVariables(@NotNull final NavigatablePsiElement linkToTemplate) {
    final PyExpression arguments = getDictionaryExpression(linkToTemplate);
    if (arguments == null) {
      return Collections.emptySet();
    }
    // Keys and items are left unevaluated, so the map holds the original PSI expressions; the loop
    // below relies on this to evaluate each key itself and to infer each value's type.
    final PyEvaluator evaluator = new PyEvaluator();
    evaluator.setEvaluateKeys(false);
    evaluator.setEvaluateCollectionItems(false);
    // If the argument isn't a dictionary the evaluator can turn into a Map, for example a
    // variable, the result is not a Map and no variables are offered.
    final Map<?, ?> params = PyUtil.as(evaluator.evaluate(arguments), Map.class);
    if (params == null) {
      return Collections.emptySet();
    }
    final Set<LookupElement> result = new HashSet<LookupElement>();

    for (final Map.Entry<?, ?> paramEntry : params.entrySet()) {
      // Only keys that evaluate to strings become variables; for {'title': t, 1: x} only "title"
      // is offered.
      final String keyAsString = PyEvaluator.evaluate(PyUtil.as(paramEntry.getKey(), PyExpression.class), String.class);
      if (keyAsString == null) {
        continue;
      }
      // A value that is not a typed PSI element gets a null type, but its key is still offered.
      final PyTypedElement typedValue = PyUtil.as(paramEntry.getValue(), PyTypedElement.class);
      PyType type = null;
      if (typedValue != null) {
        // Uses a deep-code-insight context for the value's project instead of the collector's
        // context, so types may be inferred across files.
        type = TypeEvalContext.deepCodeInsight(typedValue.getProject()).getType(typedValue);
      }
      // The key expression is passed as the element the lookup entry points back to.
      result.add(new PyTypedLookupElement(
        keyAsString,
        VARIABLE_ICON,
        type,
        PyUtil.as(paramEntry.getKey(), PsiElement.class)
      ));
    }


    return result;
  }

  @Nullable
  private static PyExpression getDictionaryExpression(@NotNull final NavigatablePsiElement linkToTemplate) {
    // Enclosing calls are tried in a fixed order: url/re_path kwargs first, then the render
    // dictionary, then the render_to_response dictionary, and the first match wins.
    final PyCallExpression asViewCall =
      NameResolverTools.findCallExpParent(linkToTemplate, DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION);

    if (asViewCall != null) {
      return asViewCall.getArgument(DjangoFunctionParams.AS_VIEW_KWARGS, PyExpression.class);
    }

    final PyCallExpression renderCall =
      NameResolverTools.findCallExpParent(linkToTemplate, DjangoFQNamesProvider.RENDER_FUNCTION);

    if (renderCall != null) {
      return renderCall.getArgument(DjangoFunctionParams.RENDER_DICT_PARAM, PyExpression.class);
    }

    final PyCallExpression renderAsResponseCall =
      NameResolverTools.findCallExpParent(linkToTemplate, DjangoFQNamesProvider.RENDER_TO_RESPONSE_FUNCTION);

    if (renderAsResponseCall != null) {
      return renderAsResponseCall.getArgument(DjangoFunctionParams.RENDER_TO_RESPONSE_DICT_PARAM, PyExpression.class);
    }

    // A link outside all three calls has no dictionary, so it gets no variables.
    return null;
  }
}
