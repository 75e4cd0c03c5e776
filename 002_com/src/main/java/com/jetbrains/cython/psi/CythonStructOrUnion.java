/*
 * Represents a Cython struct or union declaration and acts as a scope whose only members are its
 * field variables. The fields are gathered from the variable-list statements in its body. The same
 * list decides whether the declaration counts as a forward declaration. Name lookup, renaming and
 * the navigation offset are delegated to CythonPsiUtil. The type of the declaration is a
 * CythonStructType built around this element.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.PlatformIcons;
import com.jetbrains.cython.types.CythonStructType;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.impl.PyElementPresentation;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonStructOrUnion extends PyElementImpl implements PyStatement, CythonNamedElement, CythonScopeOwner {
  public CythonStructOrUnion(ASTNode astNode) {
    super(astNode);
  }

  public String getName() {
    return CythonPsiUtil.getName(this);
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  public Icon getIcon(int flags) {
    return PlatformIcons.CLASS_ICON;
  }

  @Override
  public String toString() {
    return String.format("%s('%s')", super.toString(), getName());
  }

  /**
   * Points at the name node when there is one, so navigation lands on the struct's name; otherwise
   * it falls back to the element's own start offset.
   */
  public int getTextOffset() {
    final ASTNode node = CythonPsiUtil.getNameNode(this);
    return node != null ? node.getStartOffset() : super.getTextOffset();
  }

  @Nullable
  public CythonNameDecl getNameDecl() {
    return (CythonNameDecl) findChildByClass(CythonNameDecl.class);
  }

  /**
   * Any declaration with no collected fields counts as forward, whether it has no body or its body
   * holds no variable-list statements.
   */
  public boolean isForwardDeclaration() {
    return getFields().isEmpty();
  }

  @Nullable
  public PsiElement getNameIdentifier() {
    return CythonPsiUtil.getNameIdentifier(this);
  }

  /**
   * A fresh CythonStructType wraps this element on every call; neither the context nor the key is
   * consulted.
   */
  @Nullable
  public PyType getType(@NotNull TypeEvalContext context, @NotNull TypeEvalContext.Key key) {
    return new CythonStructType(this);
  }

  /**
   * The scope's named elements are exactly the fields, so a lookup inside this scope sees only
   * field variables.
   */
  public List<? extends CythonNamedElement> getCythonNamedElements() {
    return getFields();
  }

  /**
   * Walks the statements of the first PyStatementList child in source order. It adds the variables
   * of each CythonVariableList and skips every other kind of statement. It returns a new, empty
   * list when there is no body.
   */
  public List<CythonVariable> getFields() {
    final List<CythonVariable> results = new ArrayList<CythonVariable>();
    final PyStatementList list = (PyStatementList) findChildByClass(PyStatementList.class);
    if (list != null) {
      for (PyStatement stmt : list.getStatements()) {
        if (stmt instanceof CythonVariableList) {
          final List<CythonVariable> nameElements = ((CythonVariableList) stmt).getVariables();
          results.addAll(nameElements);
        }
      }
    }
    return results;
  }

  @Override
  public ItemPresentation getPresentation() {
    return new PyElementPresentation(this);
  }
}
