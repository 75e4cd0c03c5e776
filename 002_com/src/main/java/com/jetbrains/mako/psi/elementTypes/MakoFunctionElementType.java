/*
 * Stub-capable element type for Mako function definitions. It reuses Python's function stub
 * machinery but builds MakoFunction elements both from parsed nodes and from stored stubs. It
 * reports MAKO_FUNCTION as its stub element type.
 */
package com.jetbrains.mako.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.stubs.PyFunctionElementType;
import com.jetbrains.python.psi.stubs.PyFunctionStub;

import org.jetbrains.annotations.NotNull;

public class MakoFunctionElementType extends PyFunctionElementType {
  public MakoFunctionElementType() {
    super("TAG_BLOCK"); // <%def ...>
  }

  @Override
  @NotNull
  public PsiElement createElement(@NotNull final ASTNode node) {
    return new MakoFunction(node);
  }

  @Override
  public PyFunction createPsi(@NotNull final PyFunctionStub stub) {
    return new MakoFunction(stub);
  }

  /**
   * This ties the stubs of this type to MAKO_FUNCTION instead of the inherited Python function
   * type.
   */
  @Override
  protected IStubElementType getStubElementType() {
    return MakoElementTypes.MAKO_FUNCTION;
  }
}
