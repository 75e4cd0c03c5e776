package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * A block of C declarations: "cdef:" with an indented body, or an extern block "cdef extern from 'h.h':".
 */
public class CythonCdefBlock extends PyElementImpl implements PyStatement {
  public CythonCdefBlock(ASTNode astNode) {
    super(astNode);
  }

  /**
   * Null for a block with no body. collectNamedElements treats a null body as empty.
   */
  public PyStatementList getStatementList() {
    return CythonPsiUtil.findStatementList(this);
  }
}
