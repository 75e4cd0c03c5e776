// Stand-in for the host Python plug-in's PyModuleType: the type of an imported module.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import java.util.List;

/**
 * A module's type; members resolve by name through the module file.
 */
public class PyModuleType implements PyType {
  private final PyFile myModule;

  public PyModuleType(PyFile module) {
    myModule = module;
  }

  public PyFile getModule() {
    return myModule;
  }

  @Override
  public String getName() {
    return myModule.getName();
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(String name, PyExpression location, AccessDirection direction,
                                                          PyResolveContext resolveContext) {
    return myModule.multiResolveName(name);
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) {
    // No variants in this stub; the plug-in lists the module's members.
    return new Object[0];
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }

  @Override
  public void assertValid(String message) {
  }

  public java.util.List<com.intellij.codeInsight.lookup.LookupElement> getCompletionVariantsAsLookupElements(
    PsiElement location, ProcessingContext context, boolean wantAllSubmodules, boolean suppressParentheses, TypeEvalContext typeEvalContext) {
    return java.util.Collections.emptyList();
  }
}
