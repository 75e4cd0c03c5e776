// Stand-in for the IDE host's CompositeElement: an AST node with children; its PSI comes from the parser
// definition of its element type's language. A child added or removed in a file's tree changes the file's document.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class CompositeElement extends TreeElement {
  private TreeElement myFirst;
  private TreeElement myLast;
  private PsiElement myPsi;

  public CompositeElement(IElementType type) {
    super(type);
  }

  @Override public TreeElement getFirstChildNode() { return myFirst; }

  @Override public TreeElement getLastChildNode() { return myLast; }

  public void rawAddChild(TreeElement child) {
    child.myParent = this;
    child.myPrev = myLast;
    child.myNext = null;
    if (myLast == null) myFirst = child;
    else myLast.myNext = child;
    myLast = child;
  }

  /** The child is taken out of the tree it stands in and put before the anchor (at the end when it is null). */
  @Override
  public void addChild(ASTNode child) {
    addChild(child, null);
  }

  @Override
  public void addChild(ASTNode node, ASTNode anchorBefore) {
    TreeElement child = (TreeElement)node;
    if (child.myParent != null) {
      CompositeElement old = child.myParent;
      if (child.myPrev == null) old.myFirst = child.myNext;
      else child.myPrev.myNext = child.myNext;
      if (child.myNext == null) old.myLast = child.myPrev;
      else child.myNext.myPrev = child.myPrev;
    }
    if (anchorBefore == null) {
      rawAddChild(child);
      changedInPlace();
      return;
    }
    TreeElement anchor = (TreeElement)anchorBefore;
    child.myParent = this;
    child.myNext = anchor;
    child.myPrev = anchor.myPrev;
    if (anchor.myPrev == null) myFirst = child;
    else anchor.myPrev.myNext = child;
    anchor.myPrev = child;
    changedInPlace();
  }

  /** The child is taken out of this node's children. */
  @Override
  public void removeChild(ASTNode node) {
    TreeElement child = (TreeElement)node;
    if (child.myParent != this) return;
    if (child.myPrev == null) myFirst = child.myNext;
    else child.myPrev.myNext = child.myNext;
    if (child.myNext == null) myLast = child.myPrev;
    else child.myNext.myPrev = child.myPrev;
    child.myParent = null;
    child.myPrev = child.myNext = null;
    changedInPlace();
  }

  /** A change of a file's tree goes to the file's document. */
  private void changedInPlace() {
    CompositeElement root = this;
    while (root.myParent != null) root = root.myParent;
    if (root.myPsi instanceof com.intellij.psi.impl.source.PsiFileImpl file && file.getNode() == root) file.subtreeChanged();
  }

  public void rawRemoveAllChildren() {
    myFirst = myLast = null;
  }

  @Override
  public CharSequence getChars() {
    StringBuilder text = new StringBuilder();
    for (TreeElement child = myFirst; child != null; child = child.myNext) text.append(child.getChars());
    return text;
  }

  @Override
  public int getTextLength() {
    int length = 0;
    for (TreeElement child = myFirst; child != null; child = child.myNext) length += child.getTextLength();
    return length;
  }

  @Override
  public PsiElement getPsi() {
    if (myPsi == null) myPsi = createPsi();
    return myPsi;
  }

  public void setPsi(PsiElement psi) {
    myPsi = psi;
  }

  protected PsiElement createPsi() {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    PsiElement psi = definition == null ? null : definition.createElement(this);
    return psi != null ? psi : new ASTWrapperPsiElement(this);
  }
}
