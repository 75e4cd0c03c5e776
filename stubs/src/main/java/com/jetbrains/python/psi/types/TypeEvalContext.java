// Stand-in for the host Python plug-in's TypeEvalContext: asks typed elements for their types (once per context; an
// element whose type is being computed is untyped inside that computation).
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiFile;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyCallable;

public final class TypeEvalContext {
  /** Passed to PyTypedElement.getType so that only a context can ask for a type. */
  public static final class Key {
    private Key() {
    }
  }

  private static final Key KEY = new Key();

  private TypeEvalContext() {
  }

  /**
   * Every kind of context behaves alike here, unlike the plug-in, where kinds differ in data flow
   * and AST access.
   */
  public static TypeEvalContext codeInsightFallback(Project project) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext codeAnalysis(Project project, PsiFile origin) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext userInitiated(Project project, PsiFile origin) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext deepCodeInsight(Project project) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext codeCompletion(Project project, PsiFile origin) {
    return new TypeEvalContext();
  }

  private final java.util.Map<PyTypedElement, java.util.Optional<PyType>> myTypes = new java.util.HashMap<>();
  private static final ThreadLocal<java.util.Set<PsiElement>> COMPUTING = ThreadLocal.withInitial(java.util.HashSet::new);

  public PyType getType(PyTypedElement element) {
    java.util.Optional<PyType> known = myTypes.get(element);
    if (known != null) return known.orElse(null);
    if (!COMPUTING.get().add(element)) return null;
    try {
      PyType type = element.getType(this, KEY);
      myTypes.put(element, java.util.Optional.ofNullable(type));
      return type;
    }
    finally {
      COMPUTING.get().remove(element);
    }
  }

  public boolean allowDataFlow(PsiElement element) {
    return true;
  }

  /** The stand-in keeps no stubs: types are always read from the AST. */
  public boolean maySwitchToAST(PsiElement element) {
    return true;
  }

  /** Return types are not inferred here. */
  public PyType getReturnType(PyCallable callable) {
    return null;
  }
}
