/*
 * A declarator node that may wrap further declarators. Its name and parameter list are always read
 * from the innermost nested CythonNameDecl, found by following first children.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonNameDecl extends PyElementImpl {
  public CythonNameDecl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  @Nullable
  public String getName() {
    final ASTNode node = getNameNode();
    return node != null ? node.getText() : null;
  }

  @Nullable
  private CythonNameDecl getNestedNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  /**
   * Recurses through the first CythonNameDecl child until one has none. With three nested
   * declarators, the deepest one is returned, and a declarator with no nested child returns
   * itself.
   */
  public @NotNull CythonNameDecl getInitialNameDecl() {
    final CythonNameDecl nested = getNestedNameDecl();
    final CythonNameDecl decl = nested != null ? nested.getInitialNameDecl() : this;
    return decl;
  }

  @Nullable
  public ASTNode getNameNode() {
    final CythonNameDecl decl = getInitialNameDecl();

    // If the innermost declarator holds an assignment with exactly one plain target, the name is
    // that target's name element. Tuple targets or other target kinds fall through to the first
    // IDENTIFIER token directly under it.
    final PyAssignmentStatement assignment = decl.findChildByClass(PyAssignmentStatement.class);
    if (assignment != null) {
      final PyExpression[] targets = assignment.getTargets();
      if (targets.length == 1 && targets[0] instanceof PyTargetExpression) {
        final PyTargetExpression target = (PyTargetExpression)targets[0];
        return target.getNameElement();
      }
    }
    return decl.getNode().findChildByType(PyTokenTypes.IDENTIFIER);
  }

  @Nullable
  public PyParameterList getParameterList() {
    final CythonNameDecl decl = getInitialNameDecl();
    // Looks up the PARAMETER_LIST child through stubs or PSI, and gives null if there is none.
    return (PyParameterList)decl.getStubOrPsiChild(PyElementTypes.PARAMETER_LIST);
  }

  @Nullable
  public PyType wrapBaseType(@Nullable PyType base) {
    // Returns the base type unchanged. CythonNamedParameter uses any non-null result here as the
    // parameter's type.
    return base;
  }
}
