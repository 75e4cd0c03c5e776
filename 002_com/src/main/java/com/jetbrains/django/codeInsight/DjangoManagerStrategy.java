/*
 * Computes the result type of a call to the manager-from-queryset function as a pair of class
 * types: first the qualifier's type, then the type of the call's first argument. Unlike the
 * queryset strategy, isInstance returns false here, and the shared filter is built with the
 * manager class name.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.util.Processor;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoManagerStrategy implements DjangoReturnCustomTypeStrategy {

  /**
   * Built once and shared by every call to getFilter.
   */
  private static final Processor<PyElement> FILTER = new DjangoFromQuerySetAsManagerFilter(DjangoFQNamesProvider.MANAGER_CLASS);

  @Override
  @NotNull
  public DjangoFQNamesProvider getFunction() {
    return DjangoFQNamesProvider.MANAGER_FROM_QUERY_SET;
  }

  @Override
  public boolean isInstance() {
    return false;
  }

  @Nullable
  @Override
  public PyClassLikeType[] getTypes(@NotNull PyCallExpression callExpression, @NotNull PyClass qualifier, @NotNull TypeEvalContext evalContext) {
    // The queryset class is the first positional argument; a call with no such argument gets no
    // custom type.
    final PyTypedElement querySetClass = callExpression.getArgument(0, PyTypedElement.class);
    if (querySetClass == null) return null;

    final PyClassLikeType querySetClassType = PyUtil.as(evalContext.getType(querySetClass), PyClassLikeType.class);
    final PyClassLikeType managerClassType = PyUtil.as(evalContext.getType(qualifier), PyClassLikeType.class);

    // Both types must resolve, and if either is unknown the result is null rather than a partial
    // pair; the manager type always comes first.
    if (managerClassType != null && querySetClassType != null) {
      return new PyClassLikeType[]{managerClassType, querySetClassType};
    }
    return null;
  }

  @NotNull
  @Override
  public Processor<PyElement> getFilter() {
    return FILTER;
  }
}
