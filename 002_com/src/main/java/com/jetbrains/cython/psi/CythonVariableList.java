/*
 * Represents a Cython declaration statement that names one or more variables of a shared base
 * type. The VARIABLE children are exposed twice: as named elements for the container interface,
 * and as CythonVariable objects for struct field collection. The list's type is the type of its
 * base-type declaration, and each variable builds on it.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.psi.PyNamedElementContainer;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CythonVariableList extends PyElementImpl implements PyStatement, PyNamedElementContainer, PyTypedElement {
  public CythonVariableList(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Returns the same VARIABLE children as getVariables, typed for PyNamedElementContainer.
   */
  public @NotNull List<PsiNamedElement> getNamedElements() {
    return findChildrenByType(CythonElementTypes.VARIABLE);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CythonElementVisitor) {
      ((CythonElementVisitor) visitor).visitCythonVariableList(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * Uses the first CythonBaseTypeDecl child, evaluated through the context. Without one the result
   * is null, and every variable in the list is then untyped too.
   */
  @Override
  public PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    final CythonBaseTypeDecl baseTypeDecl = (CythonBaseTypeDecl) findChildByClass(CythonBaseTypeDecl.class);

    if (baseTypeDecl != null) {
      return context.getType(baseTypeDecl);
    }

    return null;
  }

  /**
   * Collects the VARIABLE children in source order; CythonStructOrUnion.getFields relies on this
   * to list its fields.
   */
  public List<CythonVariable> getVariables() {
    return findChildrenByType(CythonElementTypes.VARIABLE);
  }
}
