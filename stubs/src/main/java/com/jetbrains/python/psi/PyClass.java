// Stand-in for the host Python plug-in's PyClass.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

public interface PyClass extends PyStatement, PsiNamedElement, PyTypedElement, PyQualifiedNameOwner {
  PyStatementList getStatementList();

  PyFunction[] getMethods();

  PyDecoratorList getDecoratorList();

  List<PyTargetExpression> getClassAttributesInherited(TypeEvalContext context);

  List<PyClass> getAncestorClasses(TypeEvalContext context);

  PyClassLikeType getMetaClassType(boolean inherited, TypeEvalContext context);

  Property findProperty(String name, boolean inherited, TypeEvalContext context);
}
