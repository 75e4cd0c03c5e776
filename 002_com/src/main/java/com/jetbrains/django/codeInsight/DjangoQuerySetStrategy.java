/*
 * Computes the result type of a queryset-as-manager call as a pair of class types: a Manager type
 * looked up by its qualified name, then the type of the qualifier class. Unlike the manager
 * strategy, isInstance returns true here, and the shared filter is built without a manager class
 * name.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.util.Processor;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoQuerySetStrategy implements DjangoReturnCustomTypeStrategy {

  /**
   * Built once and shared by every call to getFilter.
   */
  private static final Processor<PyElement> FILTER = new DjangoFromQuerySetAsManagerFilter();

  @Override
  @NotNull
  public DjangoFQNamesProvider getFunction() {
    return DjangoFQNamesProvider.QUERY_SET_AS_MANAGER;
  }

  @Override
  public boolean isInstance() {
    return true;
  }

  @Nullable
  @Override
  public PyClassLikeType[] getTypes(@NotNull PyCallExpression callExpression, @NotNull PyClass qualifier, @NotNull TypeEvalContext evalContext) {
    // The Manager type is looked up by name relative to the qualifier, not read from the call's
    // arguments.
    final PyType managerClassType = PyTypeParser.getTypeByName(qualifier, "django.db.models.manager.Manager", evalContext);
    final PyClassLikeType querySetClassType = PyUtil.as(evalContext.getType(qualifier), PyClassLikeType.class);
    // Only the qualifier's type is required; if it does not resolve to a class-like type, there is
    // no custom type.
    if (querySetClassType == null) return null;

    // The Manager result is cast with no null check, so the pair is returned even when the Manager
    // lookup found nothing.
    return new PyClassLikeType[]{PyUtil.as(managerClassType, PyClassType.class), querySetClassType};
  }

  @NotNull
  @Override
  public Processor<PyElement> getFilter() {
    return FILTER;
  }
}
