/*
 * Tells whether a call resolves to any of the given qualified names. A resolved function that
 * belongs to a class is named by its class, so a constructor call such as
 * webapp2.WSGIApplication(...) matches that class name. It returns true at the first match and
 * false when nothing resolves or nothing matches.
 */
package com.jetbrains.appengine.ref;

import com.intellij.util.ArrayUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyPossibleClassMember;
import com.jetbrains.python.psi.PyQualifiedNameOwner;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

class AppEngineReferenceUtil {
  public static boolean isCallTo(@NotNull PyCallExpression call, @NotNull String... to) {
    for (PyCallable callable: call.multiResolveCalleeFunction(PyResolveContext.defaultContext())) {
      // If the callable is not a function, or the function has no containing class, the callable's
      // own qualified name is used instead.
      String qualifiedName = Optional.ofNullable(PyUtil.as(callable, PyFunction.class))
        .map(PyPossibleClassMember::getContainingClass)
        .map(PyQualifiedNameOwner::getQualifiedName)
        .orElse(callable.getQualifiedName());

      if (ArrayUtil.contains(qualifiedName, to)) {
        return true;
      }
    }

    return false;
  }
}
