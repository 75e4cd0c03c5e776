/*
 * Tells the Python inspections to tolerate several Django conventions: an unused first parameter
 * named request in views.py, a missing docstring on a model's nested Meta class, the request
 * parameter when a function is referenced from urls.py, and a protected reference recognized by
 * DjangoModel.META on Django 1.8 or later. Each override falls back to false or null when its case
 * does not apply, so the default inspection behavior stays in place.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoMeta;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.inspections.PyInspectionExtension;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDocStringOwner;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoInspectionExtension extends PyInspectionExtension {
  @Override
  public boolean ignoreUnused(final PsiElement target) {
    // Only parameters are considered, and only where the Django facet is present; anything else
    // keeps the normal unused warning.
    if (!(target instanceof PyNamedParameter) || !DjangoFacet.isPresent(target)) {
      return false;
    }
    final PsiFile containingFile = target.getContainingFile();
    if (!"views.py".equals(containingFile.getName())) {
      return false;
    }
    PyParameterList parameterList = PsiTreeUtil.getParentOfType(target, PyParameterList.class);
    // The parameter must be first in its list, so in def view(request, pk) the request parameter
    // is exempt, while a request in second position is still reported.
    if (parameterList != null && parameterList.getParameters() [0] == target) {
      return "request".equals(((PyNamedParameter) target).getName());
    }
    return false;
  }

  @Override
  public boolean ignoreMissingDocstring(PyDocStringOwner node) {
    if (node instanceof PyClass) {
      // getParentOfType is strict by default, so this finds the class enclosing node rather than
      // node itself.
      final PyClass pyClass = PsiTreeUtil.getParentOfType(node, PyClass.class);
      // The enclosing class must descend from a Django model and node must be its Meta class, so
      // class Article(Model) with an inner class Meta needs no docstring on Meta.
      return DjangoModel.isDjangoModelDescendant(pyClass, null) && DjangoMeta.isMetaClass((PyClass) node);
    }
    return false;
  }

  @Override
  public List<String> getFunctionParametersFromUsage(final PsiElement elt) {
    final PsiFile sourceFile = elt.getContainingFile();
    // Functions referenced from urls.py in a Django project are assumed to take request; returning
    // null elsewhere means no parameters are suggested.
    if ((sourceFile != null) && ("urls.py".equals(sourceFile.getName()) && DjangoFacet.isPresent(sourceFile))) {
      return Collections.singletonList("request");
    }
    return null;
  }

  @Override
  public boolean ignoreProtectedSymbol(@NotNull PyReferenceExpression expression, @NotNull final TypeEvalContext context) {
    final DjangoModelApi djangoModelApi = DjangoModelApi.create(expression);
    if (djangoModelApi == null) {
      return false;
    }
    // The exemption applies only when the Django package meets the at-least-1.8 requirement.
    if (!djangoModelApi.isDjangoPackageMatches(DjangoCoreUtil.createRequirementAtLeast(1, 8), false)) {
      return false;
    }
    return DjangoModel.META.isReferenceToMe(expression.getReference());
  }
}
