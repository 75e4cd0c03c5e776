package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cython.CythonNames;
import com.jetbrains.cython.types.CythonClassType;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyClassImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A cdef class, ctypedef class or cppclass. Its C attributes are the variables declared in its body.
 */
public class CythonClass extends PyClassImpl implements CythonNamedElement, CythonScopeOwner {
  public CythonClass(ASTNode astNode) {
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
    // Offset of the name token, so that navigation lands on the name; without a name declarator,
    // the default offset is used.
    final ASTNode node = CythonPsiUtil.getNameNode(this);
    return node != null ? node.getStartOffset() : super.getTextOffset();
  }

  @Override
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  /** A class declared without statements: "cdef class Name" or "cdef class Name: pass" count as bodies. */
  @Override
  public boolean isForwardDeclaration() {
    final PyStatementList list = getStatementList();
    // A zero-length statement list counts as missing, so this is true for a declaration without a
    // body.
    return list == null || list.getTextLength() == 0;
  }

  @Override
  public PsiElement getNameIdentifier() {
    return CythonPsiUtil.getNameIdentifier(this);
  }

  /** A C++ class: declared with the cppclass keyword. */
  public boolean isCppClass() {
    // Any direct child whose text is the cppclass keyword marks the class as a C++ class.
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (CythonNames.CPPCLASS.equals(child.getText())) return true;
    }
    return false;
  }

  /** The C attributes: variables declared in the body, also inside cdef blocks there. */
  public List<CythonNamedElement> getCythonAttributes() {
    final List<CythonNamedElement> result = new ArrayList<>();
    // Enum items in the body are CythonVariables, so they count as attributes; functions, structs
    // and enums do not.
    for (CythonNamedElement element : CythonPsiUtil.collectNamedElements(getStatementList())) {
      if (element instanceof CythonVariable) result.add(element);
    }
    return result;
  }

  @Override
  public List<? extends CythonNamedElement> getCythonNamedElements() {
    // Only direct declarations and those in cdef blocks; function bodies are not searched.
    return CythonPsiUtil.collectNamedElements(getStatementList());
  }

  @Override
  public PyType getType(TypeEvalContext context, TypeEvalContext.Key key) {
    return new CythonClassType(this, true);
  }
}
