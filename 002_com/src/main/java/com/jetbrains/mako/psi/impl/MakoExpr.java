/*
 * Python reference expression inside Mako templates; the kind of reference it returns depends on
 * where the expression sits.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.ref.MakoExprReference;
import com.jetbrains.mako.ref.MakoModuleReference;
import com.jetbrains.mako.ref.MakoQualifiedReference;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.impl.references.PyImportReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import org.jetbrains.annotations.NotNull;

public class MakoExpr extends PyReferenceExpressionImpl  {
  public MakoExpr(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    // The debug text adds the element type's name after the colon.
    return "MakoExpr:" + getNode().getElementType().toString();
  }

  @Override
  @NotNull
  public PsiPolyVariantReference getReference(@NotNull PyResolveContext resolveContext) {
    // The checks run in order and the first match wins. A name inside a module attribute resolves
    // as a module. A qualified expression such as a.b gets the qualified reference. A name inside
    // an import element or from-import statement gets Python's import reference. Anything else
    // gets a plain Mako expression reference.
    MakoTagAttribute tagAttribute = PsiTreeUtil.getParentOfType(this, MakoTagAttribute.class);
    if (tagAttribute != null && "module".equals(tagAttribute.getName())) {
      return new MakoModuleReference(this, resolveContext);
    }
    if (isQualified()) {
      return new MakoQualifiedReference(this, resolveContext);
    }
    PsiElement importParent = PsiTreeUtil.getParentOfType(this, PyImportElement.class, PyFromImportStatement.class);
    if (importParent != null) {
      return PyImportReference.forElement(this, importParent, resolveContext);
    }
    return new MakoExprReference(this, resolveContext);
  }

}
