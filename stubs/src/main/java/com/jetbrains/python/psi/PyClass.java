// Stand-in for the host Python plug-in's PyClass.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

public interface PyClass extends PyStatement, PsiNamedElement, PyTypedElement, PyQualifiedNameOwner, PyDecoratable {
  PyStatementList getStatementList();

  PyFunction[] getMethods();

  PyDecoratorList getDecoratorList();

  List<PyTargetExpression> getClassAttributesInherited(TypeEvalContext context);

  default List<PyTargetExpression> getClassAttributes() {
    return List.of();
  }

  default boolean isSubclass(PyClass superClass, TypeEvalContext context) {
    return superClass == this || getAncestorClasses(context).contains(superClass);
  }

  List<PyClass> getAncestorClasses(TypeEvalContext context);

  PyClassLikeType getMetaClassType(boolean inherited, TypeEvalContext context);

  Property findProperty(String name, boolean inherited, TypeEvalContext context);

  /** Whether the class is, or inherits from, the class of that qualified (or short) name. */
  default boolean isSubclass(String superClassQName, TypeEvalContext context) {
    String shortName = superClassQName.substring(superClassQName.lastIndexOf('.') + 1);
    if (shortName.equals(getName())) return true;
    for (PyClass ancestor : getAncestorClasses(context)) {
      if (shortName.equals(ancestor.getName())) return true;
    }
    return false;
  }

  default PyFunction findMethodByName(String name, boolean inherited, TypeEvalContext context) {
    for (PyFunction method : getMethods()) {
      if (name.equals(method.getName())) return method;
    }
    if (inherited) {
      for (PyClass ancestor : getAncestorClasses(context)) {
        PyFunction method = ancestor.findMethodByName(name, false, context);
        if (method != null) return method;
      }
    }
    return null;
  }

  default PyTargetExpression findClassAttribute(String name, boolean inherited, TypeEvalContext context) {
    PyStatementList body = getStatementList();
    if (body != null) {
      for (com.intellij.psi.PsiElement statement : body.getStatements()) {
        if (statement instanceof PyAssignmentStatement assignment) {
          for (PyExpression target : assignment.getTargets()) {
            if (target instanceof PyTargetExpression t && name.equals(t.getName())) return t;
          }
        }
      }
    }
    if (inherited) {
      for (PyClass ancestor : getAncestorClasses(context)) {
        PyTargetExpression attribute = ancestor.findClassAttribute(name, false, context);
        if (attribute != null) return attribute;
      }
    }
    return null;
  }


  /** The class of that name in the class body (the stand-in looks at this class's body only). */
  default PyClass findNestedClass(String name, boolean inherited) {
    PyStatementList body = getStatementList();
    if (body == null) return null;
    for (com.intellij.psi.PsiElement statement : body.getChildren()) {
      if (statement instanceof PyClass && name.equals(((PyClass)statement).getName())) return (PyClass)statement;
    }
    return null;
  }

  /** The expressions in the parentheses after the class name. */
  default PyExpression[] getSuperClassExpressions() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyArgumentList) return ((PyArgumentList)child).getArguments();
    }
    return PyExpression.EMPTY_ARRAY;
  }

  /** The name token of the class statement, or null. */
  default com.intellij.psi.PsiElement getNameIdentifier() {
    com.intellij.lang.ASTNode name = getNode().findChildByType(com.jetbrains.python.PyTokenTypes.IDENTIFIER);
    return name == null ? null : name.getPsi();
  }

  /** The type of the class object. */
  default com.jetbrains.python.psi.types.PyClassLikeType getType(TypeEvalContext context) {
    return new com.jetbrains.python.psi.types.PyClassTypeImpl(this, true);
  }

  /** The properties of the class and its ancestors by name (none known to the stand-in). */
  default java.util.Map<String, Property> getPropertiesInherited(TypeEvalContext context) {
    return java.util.Collections.emptyMap();
  }
}
