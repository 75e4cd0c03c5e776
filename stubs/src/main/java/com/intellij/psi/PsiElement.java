// Stand-in for the IDE host's PsiElement: only what this plug-in calls or overrides. The defaults read the
// element's AST node.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  default Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  default String getText() {
    return getNode().getText();
  }

  default TextRange getTextRange() {
    return getNode().getTextRange();
  }

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  default int getTextLength() {
    return getNode().getTextLength();
  }

  default int getStartOffsetInParent() {
    PsiElement parent = getParent();
    return parent == null ? 0 : getTextRange().getStartOffset() - parent.getTextRange().getStartOffset();
  }

  default boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
  }

  default PsiElement getParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      result.add(child.getPsi());
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getFirstChild() {
    ASTNode child = getNode().getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getLastChild() {
    ASTNode child = getNode().getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getNextSibling() {
    ASTNode next = getNode().getTreeNext();
    return next == null ? null : next.getPsi();
  }

  default PsiElement getPrevSibling() {
    ASTNode prev = getNode().getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  default PsiFile getContainingFile() {
    for (PsiElement e = this; e != null; e = e.getParent()) {
      if (e instanceof PsiFile) return (PsiFile)e;
    }
    return null;
  }

  default PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getViewProvider().getManager();
  }

  default Project getProject() {
    PsiManager manager = getManager();
    return manager == null ? null : manager.getProject();
  }

  default PsiElement findElementAt(int offset) {
    ASTNode node = getNode();
    if (offset < 0 || offset >= node.getTextLength()) return null;
    int start = node.getStartOffset();
    ASTNode current = node;
    while (current.getFirstChildNode() != null) {
      ASTNode child = current.getFirstChildNode();
      while (child != null && child.getStartOffset() + child.getTextLength() <= start + offset) child = child.getTreeNext();
      if (child == null) break;
      current = child;
    }
    return current.getPsi();
  }

  default javax.swing.Icon getIcon(int flags) {
    return null;
  }

  default PsiReference getReference() {
    return null;
  }

  default PsiReference[] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  default void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  /**
   * The stand-in's edits change the text of the file's document (PsiDocumentManager.changeText) and the file is parsed
   * again: the element given back stands in the new tree (an element of an earlier tree is edited where its text
   * stands now, PsiDocumentManager.currentRange). The element's text goes at the end of this one's.
   */
  default PsiElement add(PsiElement element) throws com.intellij.util.IncorrectOperationException {
    int end = PsiDocumentManager.getInstance(getProject()).currentRange(this).getEndOffset();
    return PsiDocumentManager.getInstance(getProject()).changeText(getContainingFile(), end, end, "", element, "");
  }

  /** The element's text goes before the anchor's (at the end of this element's without one). */
  default PsiElement addBefore(PsiElement element, PsiElement anchor) throws com.intellij.util.IncorrectOperationException {
    if (anchor == null) return add(element);
    int start = PsiDocumentManager.getInstance(getProject()).currentRange(anchor).getStartOffset();
    return PsiDocumentManager.getInstance(getProject()).changeText(getContainingFile(), start, start, "", element, "");
  }

  /** The element's text goes after the anchor's (at the start of this element's without one). */
  default PsiElement addAfter(PsiElement element, PsiElement anchor) throws com.intellij.util.IncorrectOperationException {
    int offset = anchor == null ? PsiDocumentManager.getInstance(getProject()).currentRange(this).getStartOffset()
                                : PsiDocumentManager.getInstance(getProject()).currentRange(anchor).getEndOffset();
    return PsiDocumentManager.getInstance(getProject()).changeText(getContainingFile(), offset, offset, "", element, "");
  }

  default void delete() throws com.intellij.util.IncorrectOperationException {
    TextRange range = PsiDocumentManager.getInstance(getProject()).currentRange(this);
    PsiDocumentManager.getInstance(getProject()).changeText(getContainingFile(), range.getStartOffset(), range.getEndOffset(), "", null, "");
  }

  default PsiElement replace(PsiElement newElement) throws com.intellij.util.IncorrectOperationException {
    TextRange range = PsiDocumentManager.getInstance(getProject()).currentRange(this);
    return PsiDocumentManager.getInstance(getProject()).changeText(getContainingFile(), range.getStartOffset(), range.getEndOffset(), "",
                                                                   newElement, "");
  }

  /**
   * Every element reports valid here, even one deleted or replaced through the edits below; in the
   * host, an element removed from its tree reports invalid.
   */
  default boolean isValid() {
    return true;
  }

  default boolean isPhysical() {
    return true;
  }

  default boolean isWritable() {
    return false;
  }

  default com.intellij.psi.search.SearchScope getUseScope() {
    return null;
  }

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  default PsiElement getOriginalElement() {
    return this;
  }

  default TextRange getTextRangeInParent() {
    return TextRange.from(getStartOffsetInParent(), getTextLength());
  }

  default PsiElement getNavigationElement() {
    return this;
  }
}
