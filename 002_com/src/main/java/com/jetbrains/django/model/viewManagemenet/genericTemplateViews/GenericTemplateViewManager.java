/*
 * Connects generic template views to the view-manager scheme: it supplies the collector that finds
 * template names, claims only references from URL files, and offers completion variables for a
 * linked template. The variables come from a dictionary argument of the call enclosing the
 * template link. That is the kwargs of url/re_path, else the dict of render, else the dict of
 * render_to_response. Each key that evaluates to a string becomes a lookup element. The element is
 * typed by the inferred type of its value and points back at the key expression.
 */
package com.jetbrains.django.model.viewManagemenet.genericTemplateViews;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.model.PyTypedLookupElement;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceType;
import com.jetbrains.django.model.viewManagemenet.ViewManager;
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

public class GenericTemplateViewManager implements ViewManager {
  @NotNull
  @Override
  public TemplateReferenceCollector createCollector(@NotNull TypeEvalContext context) {
    return new GenericTemplateReferenceCollector(context);
  }

  @NotNull
  @Override
  public Set<TemplateReferenceType> getSupportedReferenceTypes() {
    return EnumSet.of(TemplateReferenceType.FROM_URL_FILE);
  }

  @NotNull
  @Override
  public Set<LookupElement> getTemplateVariables(@NotNull NavigatablePsiElement linkToTemplate) {
    final PyExpression arguments = getDictionaryExpression(linkToTemplate);
    // There is no enclosing call of a known kind, or it has no dictionary argument, so no
    // variables are offered.
    if (arguments == null) {
      return Collections.emptySet();
    }
    final PyEvaluator evaluator = new PyEvaluator();
    // Keys and items stay unevaluated, so the map holds PSI expressions. The loop below turns each
    // key into a string on its own and infers a type for each value.
    evaluator.setEvaluateKeys(false);
    evaluator.setEvaluateCollectionItems(false);
    final Map<?, ?> params = PyUtil.as(evaluator.evaluate(arguments), Map.class);
    // If the argument does not evaluate to a Map, no variables are offered.
    if (params == null) {
      return Collections.emptySet();
    }
    final Set<LookupElement> result = new HashSet<LookupElement>();
    for (Map.Entry<?, ?> paramEntry : params.entrySet()) {
      final String keyAsString = PyEvaluator.evaluate(PyUtil.as(paramEntry.getKey(), PyExpression.class), String.class);
      // Keys that do not evaluate to a string are skipped, so one bad key does not drop the
      // others.
      if (keyAsString == null) {
        continue;
      }
      final PyTypedElement typedValue = PyUtil.as(paramEntry.getValue(), PyTypedElement.class);
      // The type stays null when the value is not a typed element. When it is, inference uses a
      // deep code-insight context for the value's project, not the context given to
      // createCollector.
      PyType type = null;
      if (typedValue != null) {
        type = TypeEvalContext.deepCodeInsight(typedValue.getProject()).getType(typedValue);
      }
      // The key expression, not the value, is the element the lookup element refers to.
      result.add(new PyTypedLookupElement(keyAsString, VARIABLE_ICON, type, PyUtil.as(paramEntry.getKey(), PsiElement.class)));
    }
    return result;
  }

  @Nullable
  private static PyExpression getDictionaryExpression(@NotNull NavigatablePsiElement linkToTemplate) {
    // The checks run in this order, and the first enclosing match wins. For example, if both url
    // and render calls enclose the link, the url kwargs are used.
    final PyCallExpression asViewCall = NameResolverTools.findCallExpParent(linkToTemplate, DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION);
    if (asViewCall != null) {
      return asViewCall.getArgument(DjangoFunctionParams.AS_VIEW_KWARGS, PyExpression.class);
    }
    final PyCallExpression renderCall = NameResolverTools.findCallExpParent(linkToTemplate, DjangoFQNamesProvider.RENDER_FUNCTION);
    if (renderCall != null) {
      return renderCall.getArgument(DjangoFunctionParams.RENDER_DICT_PARAM, PyExpression.class);
    }
    final PyCallExpression renderAsResponseCall = NameResolverTools.findCallExpParent(linkToTemplate, DjangoFQNamesProvider.RENDER_TO_RESPONSE_FUNCTION);
    if (renderAsResponseCall != null) {
      return renderAsResponseCall.getArgument(DjangoFunctionParams.RENDER_TO_RESPONSE_DICT_PARAM, PyExpression.class);
    }
    return null;
  }
}
