// Stand-in for the host Python plug-in's PyElementType: a Python token or node type; a node type may make its PSI.
package com.jetbrains.python.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PythonLanguage;

import java.util.function.Function;

public class PyElementType extends IElementType {
  private final Function<ASTNode, PsiElement> myPsiCreator;

  public PyElementType(String debugName) {
    this(debugName, null);
  }

  public PyElementType(String debugName, Function<ASTNode, PsiElement> psiCreator) {
    super(debugName, PythonLanguage.getInstance());
    myPsiCreator = psiCreator;
  }

  public PsiElement createElement(ASTNode node) {
    // Null when there is no creator; the Python plug-in throws instead.
    return myPsiCreator == null ? null : myPsiCreator.apply(node);
  }
}
