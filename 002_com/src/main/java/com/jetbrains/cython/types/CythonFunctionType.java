/*
 * Callable type for a Cython function that carries almost no information: its return and call
 * types are unknown (null), it resolves no members and it offers no completion variants. Its name
 * is built from the wrapped function's string form, and it is not builtin.
 */
package com.jetbrains.cython.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.psi.CythonFunction;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyCallableType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonFunctionType implements CythonType, PyCallableType {

  private final CythonFunction myFunction;

  public CythonFunctionType(@NotNull CythonFunction function) {
    myFunction = function;
  }

  @Override
  @Nullable
  public PyType getReturnType(@NotNull TypeEvalContext context) {
    // Returning null reports the return type as unknown for every context.
    return null;
  }

  @Override
  @Nullable
  public PyType getCallType(@NotNull TypeEvalContext context, @NotNull PyCallSiteExpression callSite) {
    // The call site is not inspected; the result is unknown whatever the arguments are.
    return null;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(@NotNull String name,
                                                          @Nullable PyExpression location,
                                                          @NotNull AccessDirection direction,
                                                          @NotNull PyResolveContext resolveContext) {
    return Collections.emptyList();
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public String getName() {
    // Uses the function's toString, giving <type of X> where X is whatever that method returns.
    return String.format("<type of %s>", myFunction);
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }

  /**
   * Checks nothing; unlike CythonStructType, it never throws.
   */
  @Override
  public void assertValid(String message) {
  }
}
