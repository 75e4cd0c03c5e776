/*
 * Renames Django template parameters written as Python string literals. A parameter is either a
 * key or value in a dict literal that PythonDataflowUtil links to a call
 * TemplateParametersEvaluator accepts as a render method, or the string assigned to
 * context_object_name. canProcessElement and the public isDjangoTemplateParameter share this test,
 * and getRenderCall also returns the matching call. On rename, the literal's text is replaced
 * through the string-literal manipulator, each usage is renamed to the same name, and the listener
 * receives the new literal. The preview is always forced, and searches in comments and text
 * occurrences are always off.
 */
package com.jetbrains.django.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.util.PythonDataflowUtil;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.impl.PyStringLiteralExpressionImpl;
import com.jetbrains.python.psi.impl.PyStringLiteralExpressionManipulator;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameDjangoParameterProcessor extends RenamePsiElementProcessor {
  private final PyStringLiteralExpressionManipulator manipulator = new PyStringLiteralExpressionManipulator();
  public boolean canProcessElement(@NotNull final PsiElement element) {
    if (isDjangoTemplateParameter(element)) return true;
    return false;
  }

  @Override
  public void renameElement(@NotNull PsiElement element, @NotNull String newName, @NotNull UsageInfo[] usages,
                            RefactoringElementListener listener) throws IncorrectOperationException {
    final PyStringLiteralExpressionImpl literal = (PyStringLiteralExpressionImpl)element;
    // handleContentChange installs a new literal, so the listener must get the returned element, not the old
    // one.
    final PsiElement newEl = manipulator.handleContentChange(literal, newName);
    for (UsageInfo usage : usages) {
      RenameUtil.rename(usage, newName);
    }
    // A null listener is accepted; the literal and its usages are still renamed, only the
    // notification is skipped.
    if (listener != null) {
      listener.elementRenamed(newEl);
    }
  }

  public static boolean isDjangoTemplateParameter(PsiElement element) {
    return (getRenderCall(element) != null) || isContextObjectName(element);
  }

  private static boolean isContextObjectName(PsiElement element) {
    if (element instanceof PyStringLiteralExpression) {
      final PyAssignmentStatement assignmentStatement = PsiTreeUtil.getParentOfType(element, PyAssignmentStatement.class);
      if ((assignmentStatement != null) && assignmentStatement.isAssignmentTo("context_object_name")) {
        // Only the assigned value itself counts, so a string nested deeper inside it, such as a
        // call argument, fails this identity check.
        if (element == assignmentStatement.getAssignedValue()) {
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  public static PyCallExpression getRenderCall(PsiElement element) {
    // The literal must be directly the key or value of a pair, and that pair must sit directly in
    // a dict literal: the key in {'title': x} qualifies, but a string inside a list within the
    // dict does not.
    if ((element instanceof PyStringLiteralExpression) &&
        (element.getParent() instanceof PyKeyValueExpression) &&
        (element.getParent().getParent() instanceof PyDictLiteralExpression)) {
      final Set<PyCallExpression> calls =
        PythonDataflowUtil.getCalls((PyDictLiteralExpression)element.getParent().getParent());
      // Returns the first render call in the set's iteration order; if no call qualifies, the
      // method falls through to null.
      for (PyCallExpression call : calls) {
        if (TemplateParametersEvaluator.isRenderMethod(call)) return call;
      }
    }
    return null;
  }

  @Override
  public boolean forcesShowPreview() {
    return true;
  }

  @Override
  public boolean isToSearchInComments(@NotNull PsiElement element) {
    return false;
  }

  @Override
  public void setToSearchInComments(@NotNull PsiElement element, boolean enabled) {
  }

  @Override
  public boolean isToSearchForTextOccurrences(@NotNull PsiElement element) {
    return false;
  }

  @Override
  public void setToSearchForTextOccurrences(@NotNull PsiElement element, boolean enabled) {
  }
}
