// Stand-in for the host Python plug-in's PyType.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

/**
 * What every type offers: member resolution, completion variants, a name and validity checks.
 */
public interface PyType {
  List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                   PyResolveContext resolveContext);

  Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context);

  String getName();

  boolean isBuiltin();

  void assertValid(String message);
}
