/*
 * Models a Cython function on top of the Python function PSI: name, text offset and parameter list
 * come from the CythonNameDecl child when there is one and fall back to the Python implementation
 * otherwise. As a scope owner it declares its Cython parameters followed by the names its body
 * declares, and its type is a CythonFunctionType over itself. Containing-class lookup also reaches
 * through a cdef block inside a class body.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cython.types.CythonFunctionType;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyFunctionImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A def, cdef or cpdef function. Its name, parameters and return annotation sit in its name declarator; a
 * declaration without a body has an empty statement list.
 */
public class CythonFunction extends PyFunctionImpl implements CythonNamedElement, CythonScopeOwner {
  public CythonFunction(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String getName() {
    return CythonPsiUtil.getName(this);
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  @Override
  public int getTextOffset() {
    final ASTNode node = CythonPsiUtil.getNameNode(this);
    // With a name node the offset is the start of the name token; without one the Python
    // implementation's offset is kept.
    return node != null ? node.getStartOffset() : super.getTextOffset();
  }

  @Override
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public PyParameterList getParameterList() {
    final CythonNameDecl nameDecl = getNameDecl();
    final PyParameterList list = nameDecl != null ? nameDecl.getParameterList() : null;
    // A declarator that has no parameter list of its own falls back to the Python lookup.
    return list != null ? list : super.getParameterList();
  }

  /** The class whose body, or a cdef block in it, holds this function. */
  @Override
  public PyClass getContainingClass() {
    PsiElement parent = getParent();
    // For a function in a cdef block this climbs two levels, from the block's statement list to
    // the block and then to the statement list around the block, so the check below sees the class
    // body.
    if (parent instanceof PyStatementList && parent.getParent() instanceof CythonCdefBlock) parent = parent.getParent().getParent();
    // Only a statement list whose parent is a class qualifies; a function at file level or inside
    // another function gets null.
    if (parent instanceof PyStatementList && parent.getParent() instanceof PyClass) return (PyClass)parent.getParent();
    return null;
  }

  @Override
  public boolean isForwardDeclaration() {
    final PyStatementList list = getStatementList();
    // A declaration without a body has an empty statement list, so zero text length marks it as
    // forward, as CythonClass does.
    return list == null || list.getTextLength() == 0;
  }

  @Override
  public PsiElement getNameIdentifier() {
    return CythonPsiUtil.getNameIdentifier(this);
  }

  /** Its parameters, then the declarations of its body. */
  @Override
  public List<? extends CythonNamedElement> getCythonNamedElements() {
    final List<CythonNamedElement> result = new ArrayList<>();
    final PyParameterList parameters = getParameterList();
    if (parameters != null) {
      for (PyParameter parameter : parameters.getParameters()) {
        // Only parameters that are themselves Cython named elements join the scope; plain Python
        // parameters are left out.
        if (parameter instanceof CythonNamedElement) result.add((CythonNamedElement)parameter);
      }
    }
    result.addAll(CythonPsiUtil.collectNamedElements(getStatementList()));
    return result;
  }

  @Override
  public PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    return new CythonFunctionType(this);
  }
}
