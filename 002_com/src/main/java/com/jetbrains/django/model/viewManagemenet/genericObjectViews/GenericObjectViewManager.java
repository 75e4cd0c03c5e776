/*
 * Supplies the template-reference collector for generic object views and, for a template link, the
 * context variables such a view passes to its template. A link is tied to a view by walking up the
 * PSI tree to the first element that is either such a view class or a call whose qualifier has
 * such a class type. The variables come from the view's mixins: a single-object mixin adds the
 * object variables, and a multiple-object mixin adds the list and pagination variables. They are
 * typed with the model class when it can be resolved.
 */
package com.jetbrains.django.model.viewManagemenet.genericObjectViews;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.jinja2.model.PyTypedLookupElement;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceCollector;
import com.jetbrains.django.model.viewManagemenet.TemplateReferenceType;
import com.jetbrains.django.model.viewManagemenet.ViewManager;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyCollectionType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GenericObjectViewManager implements ViewManager {

  private static final MyGenericObjectViewCondition GENERIC_OBJECT_VIEW_CONDITION = new MyGenericObjectViewCondition();

  @Override
  @NotNull
  public TemplateReferenceCollector createCollector(@NotNull TypeEvalContext context) {
    return new GenericObjectTemplateReferenceCollector();
  }

  @Override
  @NotNull
  public Set<TemplateReferenceType> getSupportedReferenceTypes() {
    return EnumSet.of(TemplateReferenceType.FROM_VIEW_FILE);
  }

  @Override
  @NotNull
  public Set<LookupElement> getTemplateVariables(@NotNull NavigatablePsiElement linkToTemplate) {
    // The condition and `resultToClass` both map a call to its qualifier's class. The element
    // found here is therefore re-resolved to that class.
    final PyClass viewClass = MyGenericObjectViewCondition.resultToClass(
      PsiTreeUtil.findFirstParent(linkToTemplate, GENERIC_OBJECT_VIEW_CONDITION)
    );
    if (viewClass == null) {
      return Collections.emptySet();
    }
    final GenericObjectTemplateClassInfo info = new GenericObjectTemplateClassInfo(viewClass);
    final PyClass modelClass = info.getModelClass();
    StringLiteralExpression contextObjectName = info.getContextObjectName();

    final Set<LookupElement> result = new HashSet<>();

    TypeEvalContext context = TypeEvalContext.deepCodeInsight(linkToTemplate.getProject());
    final List<PyClass> viewParents = viewClass.getAncestorClasses(context);
    PyClassType modelType = null;
    PyCollectionType modelCollectionType = null;
    // Both model types are built by parsing type names relative to the model class. The collection
    // type comes from the text `list of <ModelName>`, for example `list of Book`.
    if (modelClass != null) {
      final String modelClassName = modelClass.getName();
      if (modelClassName != null) {
        modelType = PyUtil.as(PyTypeParser.getTypeByName(modelClass, modelClassName, context), PyClassType.class);
        modelCollectionType = PyUtil.as(PyTypeParser.getTypeByName(modelClass, "list of " + modelClassName, context),
                                        PyCollectionType.class);
      }
    }
    final String modelName = info.getModelName();
    // A single-object view exposes `object`. It also exposes either the explicit
    // `context_object_name` or the lower-cased model name, for example `book`.
    if (NameResolverTools.isElementWithName(viewParents, DjangoFQNamesProvider.SINGLE_OBJECT_MIXIN)) {
      addVariable(result, "object", modelType, null);
      if (contextObjectName != null) {
        // Passing the string literal as the element makes the completion item point at the
        // `context_object_name` declaration.
        addVariable(result, contextObjectName.getStringValue(), modelType, contextObjectName);
      }
      else if (modelName != null) {
        addVariable(result, modelName, modelType, null);
      }
    }
    // A multiple-object view exposes `object_list` and the pagination variables. It also exposes
    // either `context_object_name` or the model name plus `_list`, for example `book_list`.
    if (NameResolverTools.isElementWithName(viewParents, DjangoFQNamesProvider.MULTIPLE_OBJECT_MIXIN)) {
      addVariable(result, "object_list", modelCollectionType, null);
      addVariable(result, "is_paginated", PyTypeParser.getTypeByName(modelClass, "bool", context), null);
      addVariable(result, "paginator", PyTypeParser.getTypeByName(modelClass, "django.core.paginator.Paginator", context), null);
      addVariable(result, "page_obj", PyTypeParser.getTypeByName(modelClass, "django.core.paginator.Page", context), null);
      if (contextObjectName != null) {
        addVariable(result, contextObjectName.getStringValue(), modelCollectionType, contextObjectName);
      }
      else if (modelName != null) {
        addVariable(result, modelName + "_list", modelCollectionType, null);
      }
    }
    return result;
  }

  /**
   * Adds a typed lookup element when the type is known. Otherwise it adds a plain name, linked
   * through a smart pointer to `element` when one is given. In both cases the element carries the
   * variable icon.
   */
  private static void addVariable(@NotNull Collection<LookupElement> context,
                                  @NotNull String paramName,
                                  @Nullable PyType type,
                                  @Nullable PsiElement element) {
    if (type != null) {
      context.add(new PyTypedLookupElement(paramName, VARIABLE_ICON, type, element));
    }
    else {
      LookupElementBuilder lookup;
      if (element != null) {
        lookup = LookupElementBuilder.createWithSmartPointer(paramName, element);
      }
      else {
        lookup = LookupElementBuilder.create(paramName);
      }
      context.add(lookup.withIcon(VARIABLE_ICON));
    }
  }

  /**
   * Accepts PSI elements that denote a view class deriving from a generic object mixin. The
   * element may be the class itself or a call such as `X.f(...)` whose qualifier evaluates to that
   * class.
   */
  private static class MyGenericObjectViewCondition implements Condition<PsiElement> {

    /**
     * Returns null when the callee is not a reference, has no qualifier, or the qualifier's type
     * is not a class type.
     */
    @Nullable
    private static PyClass findQualifierClass(@NotNull PyCallExpression callExpression) {
      PyReferenceExpression callee = ObjectUtils.tryCast(callExpression.getCallee(), PyReferenceExpression.class);
      if (callee == null) {
        return null;
      }
      PyExpression qualifier = callee.getQualifier();
      if (qualifier == null) {
        return null;
      }
      final TypeEvalContext context = TypeEvalContext.codeAnalysis(callExpression.getProject(), null);
      PyClassType pyClass = ObjectUtils.tryCast(context.getType(qualifier), PyClassType.class);
      if (pyClass == null) {
        return null;
      }
      return pyClass.getPyClass();
    }

    @Nullable
    static PyClass resultToClass(@Nullable final PsiElement element) {
      if (element instanceof PyCallExpression) {
        return findQualifierClass((PyCallExpression)element);
      }
      if (element instanceof PyClass) {
        return (PyClass)element;
      }
      return null;
    }

    /**
     * A call is first replaced by its qualifier's class, so the mixin check below covers both
     * accepted forms.
     */
    @Override
    public boolean value(PsiElement element) {
      if (element instanceof PyCallExpression) {
        element = findQualifierClass((PyCallExpression)element);
      }

      if (element instanceof PyClass) {
        final List<PyClass> viewParents = ((PyClass)element).getAncestorClasses(TypeEvalContext.deepCodeInsight(element.getProject()));
        return NameResolverTools.isElementWithName(viewParents, DjangoFQNamesProvider.ANY_GENERIC_OBJECT_MIXIN);
      }
      return false;
    }
  }
}
