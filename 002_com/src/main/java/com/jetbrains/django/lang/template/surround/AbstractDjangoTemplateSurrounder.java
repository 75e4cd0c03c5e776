/*
 * Surrounds a run of selected PSI elements by splicing nodes from subclass-supplied start and end
 * arrays into the tree around them. It then returns an empty range that puts the caret inside the
 * opening construct. The first and last selected elements each need a parent, and the start array
 * must not be empty.
 */
package com.jetbrains.django.lang.template.surround;

import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDjangoTemplateSurrounder implements Surrounder {

  public boolean isApplicable(@NotNull final PsiElement[] elements) {
    return true;
  }

  public TextRange surroundElements(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement[] elements) {
    PsiElement[] startElems = getStartElements(project);
    PsiElement[] endElems = getEndElements(project);
    PsiElement left = elements[0];
    for (PsiElement e : startElems) {
      // Each start node is added before the first selected element, so the start nodes end up in
      // array order ahead of it.
      elements[0].getParent().getNode().addChild(e.getNode(), left.getNode());
    }

    PsiElement right = elements[elements.length - 1];
    if (right.getNextSibling() != null) {
      for (PsiElement e : endElems) {
        // The anchor is read again on each pass, so each node lands directly after right and ahead
        // of the nodes added before it. This leaves the array in reverse order after the
        // selection.
        right.getParent().getNode().addChild(e.getNode(), right.getNextSibling().getNode());
      }
    }
    else {
      // With no next sibling the nodes are appended to the parent; reversing the array first gives
      // the same order as the branch above.
      for (PsiElement e : com.intellij.util.ArrayUtil.reverseArray(endElems)) {
        right.getParent().getNode().addChild(e.getNode());
      }
    }

    // For example, if the first start node ends at offset 12, the caret goes to 10.
    final int rangePos = startElems[0].getNode().getTextRange().getEndOffset() - 2; //position of cursor, between spaces inside braces
    return new TextRange(rangePos, rangePos);
  }

  protected abstract PsiElement[] getStartElements(Project project);

  protected abstract PsiElement[] getEndElements(Project project);
}
