/*
 * A parameter node whose name comes from its CythonNameDecl child. Its type is chosen in order:
 * the declared base type passed through the declarator's wrapBaseType, then a class type for the
 * first parameter of a function inside a CythonClass, then the inherited Python inference. isSelf
 * narrows the inherited check so that methods of C++ classes never report a self parameter.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.cython.types.CythonClassType;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.impl.PyNamedParameterImpl;
import com.jetbrains.python.psi.stubs.PyNamedParameterStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonNamedParameter extends PyNamedParameterImpl implements CythonNamedElement {
  public CythonNamedParameter(ASTNode astNode) {
    super(astNode);
  }

  public CythonNamedParameter(PyNamedParameterStub stub) {
    // Stub-based construction tags the element with the Cython named-parameter type.
    super(stub, CythonElementTypes.NAMED_PARAMETER);
  }

  @Override
  protected ASTNode getNameIdentifierNode() {
    final CythonNameDecl nameDecl = getNameDecl();
    // Without a name declarator there is no name node.
    return nameDecl != null ? nameDecl.getNameNode() : null;
  }

  @Override
  public int getTextOffset() {
    final ASTNode node = getNameIdentifierNode();
    return node != null ? node.getStartOffset() : super.getTextOffset();
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
    return (CythonNameDecl)findChildByClass(CythonNameDecl.class);
  }

  @Override
  public boolean isForwardDeclaration() {
    return false;
  }

  @Override
  public @Nullable PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    final CythonBaseTypeDecl baseTypeDecl = getBaseTypeDecl();
    final CythonNameDecl nameDecl = getNameDecl();
    // Both a base type declaration and a name declarator are needed, and the base type is
    // evaluated through the context.
    if (baseTypeDecl != null && nameDecl != null) {
      final PyType base = context.getType(baseTypeDecl);
      final PyType result = nameDecl.wrapBaseType(base);
      // A null wrapped type falls through to the first-parameter and inherited checks.
      if (result != null) {
        return result;
      }
    }
    final CythonFunction f = getFunction();
    if (f != null) {
      final PyClass c = f.getContainingClass();
      final PyParameter[] params = f.getParameterList().getParameters();

      // cpdef foo(self, ...)
      // ctypedef foo(void *self)
      if (c instanceof CythonClass && params.length > 0 && params[0] == this) {
        return new CythonClassType((CythonClass)c, false);
      }
    }
    // All remaining cases use the inherited Python parameter inference.
    return super.getType(context, key);
  }

  @Nullable
  private CythonBaseTypeDecl getBaseTypeDecl() {
    return (CythonBaseTypeDecl)findChildByClass(CythonBaseTypeDecl.class);
  }

  @Nullable
  private CythonFunction getFunction() {
    return PsiTreeUtil.getParentOfType(this, CythonFunction.class);
  }

  @Override
  public boolean isSelf() {
    // A parameter that the inherited check calls self is still rejected when its function belongs
    // to a C++ class, such as a method of a cppclass.
    if (super.isSelf()) {
      PyFunction function = getStubOrPsiParentOfType(PyFunction.class);
      if (function != null) {
        PyClass cls = function.getContainingClass();
        if (cls instanceof CythonClass && ((CythonClass)cls).isCppClass()) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}
