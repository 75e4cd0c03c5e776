/*
 * Infers the type of an unqualified name by finding a Cython declaration of that name. It looks
 * first among the named elements of the nearest enclosing scope owner. If none matches, data flow
 * is allowed and the owner's scope marks the name global, it looks in the enclosing Cython file
 * instead. The type always comes from the evaluation context for the element found, and null means
 * no inference.
 */
package com.jetbrains.cython.types;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonNamedElement;
import com.jetbrains.cython.psi.CythonScopeOwner;
import com.jetbrains.python.codeInsight.controlflow.ControlFlowCache;
import com.jetbrains.python.codeInsight.dataflow.scope.Scope;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider which infers types of Cython references based on such declarations in target file
 */
public class CythonTypeProvider extends PyTypeProviderBase {

  @Override
  public PyType getReferenceExpressionType(@NotNull PyReferenceExpression element, @NotNull TypeEvalContext context) {
    // Qualified references get no type from this provider; only bare names are resolved.
    if (!element.isQualified()) {
      final CythonScopeOwner owner = PsiTreeUtil.getParentOfType(element, CythonScopeOwner.class);
      if (owner != null) {
        final String name = element.getName();
        if (name != null) {
          CythonNamedElement result = getCythonElementNamed(owner, name);
          if (result != null) {
            return context.getType(result);
          }
          else if (context.allowDataFlow(element)) {
            final Scope scope = ControlFlowCache.getScope(owner);
            if (scope.isGlobal(name)) {
              final CythonScopeOwner file = PsiTreeUtil.getParentOfType(element, CythonFile.class);
              if (file != null) {
                result = getCythonElementNamed(file, name);
                if (result != null) {
                  return context.getType(result);
                }
              }
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static CythonNamedElement getCythonElementNamed(CythonScopeOwner owner, String name) {
    // Keeps the last match but stops at the first one that is not a forward declaration. For
    // example, a forward declaration followed by a definition yields the definition, and a name
    // with only forward declarations yields the last of them.
    CythonNamedElement fallback = null;
    for (CythonNamedElement element : owner.getCythonNamedElements()) {
      if (!name.equals(element.getName())) {
        continue;
      }
      fallback = element;
      if (!fallback.isForwardDeclaration()) {
        break;
      }
    }
    return fallback;
  }
}
