/*
 * Supplies the element type that turns Cython named parameters into CythonNamedParameter objects,
 * built either from a parsed syntax node or from a stored stub, and reports
 * CythonElementTypes.NAMED_PARAMETER as its stub type.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonNamedParameter;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.impl.stubs.PyNamedParameterElementType;
import com.jetbrains.python.psi.stubs.PyNamedParameterStub;

import org.jetbrains.annotations.NotNull;

/**
 * Element type for Cython parameter.
 *
 */
public class CythonParameterElementType extends PyNamedParameterElementType {
  public CythonParameterElementType() {
    // The string given to the parent names this element type; it is the only thing the constructor
    // sets.
    super("CYTHON_NAMED_PARAMETER");
  }

  @Override
  @NotNull
  public PsiElement createElement(@NotNull ASTNode node) {
    return new CythonNamedParameter(node);
  }

  @Override
  @NotNull
  public PyNamedParameter createPsi(@NotNull PyNamedParameterStub stub) {
    return new CythonNamedParameter(stub);
  }

  @Override
  @NotNull
  protected IStubElementType getStubElementType() {
    return CythonElementTypes.NAMED_PARAMETER;
  }
}
