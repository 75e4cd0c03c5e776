// Stand-in for the host Python plug-in's PyReferenceImpl: the reference of a name; resolveInner gives its targets
// (none here: the host's resolve is not stood in for).
package com.jetbrains.python.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.Collections;
import java.util.List;

public class PyReferenceImpl implements PsiReference {
  protected final PyQualifiedExpression myElement;
  protected final PyResolveContext myContext;

  public PyReferenceImpl(PyQualifiedExpression element, PyResolveContext context) {
    myElement = element;
    myContext = context;
  }

  protected List<RatedResolveResult> resolveInner() {
    return Collections.emptyList();
  }

  public RatedResolveResult[] multiResolve(boolean incompleteCode) {
    return resolveInner().toArray(new RatedResolveResult[0]);
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    ASTNode name = myElement.getNode().findChildByType(PyTokenTypes.IDENTIFIER);
    if (name == null) return TextRange.from(0, myElement.getTextLength());
    return TextRange.from(name.getStartOffset() - myElement.getNode().getStartOffset(), name.getTextLength());
  }

  @Override
  public PsiElement resolve() {
    RatedResolveResult best = null;
    for (RatedResolveResult result : resolveInner()) {
      if (best == null || result.getRate() > best.getRate()) best = result;
    }
    return best == null ? null : best.getElement();
  }
}
