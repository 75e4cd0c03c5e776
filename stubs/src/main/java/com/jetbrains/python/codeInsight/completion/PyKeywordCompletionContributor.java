// Stand-in for the host Python plug-in's PyKeywordCompletionContributor: only the position patterns this plug-in
// reuses (the Python keywords themselves are not offered here).
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.filters.position.FilterPattern;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.psi.PyExpression;

import java.util.function.BiPredicate;

public class PyKeywordCompletionContributor extends CompletionContributor {
  /** The position starts its line: only whitespace (or nothing) before it back to a line break or the file start. */
  public static final ElementPattern<Object> FIRST_ON_LINE = filter((element, context) -> {
    for (PsiElement leaf = prevLeaf(element); leaf != null; leaf = prevLeaf(leaf)) {
      if (leaf.getText().contains("\n")) return true;
      if (leaf.getTextLength() > 0 && !(leaf instanceof PsiWhiteSpace)) return false;
    }
    return true;
  });

  /** The position follows a dot. */
  public static final ElementPattern<Object> AFTER_QUALIFIER = filter((element, context) -> {
    PsiElement leaf = prevVisibleLeaf(element);
    return leaf != null && leaf.getNode().getElementType() == PyTokenTypes.DOT;
  });

  /** The position follows the module name of a "from" import, where the import keyword is due. */
  public static final ElementPattern<Object> IN_FROM_IMPORT_AFTER_REF = filter((element, context) -> {
    PsiElement leaf = prevVisibleLeaf(element);
    if (leaf == null) return false;
    PsiElement reference = leaf.getParent();
    while (reference != null && reference.getParent() instanceof PyExpression) reference = reference.getParent();
    return reference instanceof PyExpression && reference.getParent() != null &&
           reference.getParent().getNode().getElementType() == PyElementTypes.FROM_IMPORT_STATEMENT &&
           PythonDialectsTokenSetProvider.INSTANCE.getReferenceExpressionTokens().contains(reference.getNode().getElementType());
  });

  private static ElementPattern<Object> filter(BiPredicate<PsiElement, PsiElement> condition) {
    return new FilterPattern(new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        return element instanceof PsiElement && condition.test((PsiElement)element, context);
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    });
  }

  private static PsiElement prevVisibleLeaf(PsiElement element) {
    PsiElement leaf = prevLeaf(element);
    while (leaf != null && (leaf.getTextLength() == 0 || leaf instanceof PsiWhiteSpace)) leaf = prevLeaf(leaf);
    return leaf;
  }

  private static PsiElement prevLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getPrevSibling() == null) {
      e = e.getParent();
      if (e instanceof PsiFile) return null;
    }
    if (e == null) return null;
    PsiElement leaf = e.getPrevSibling();
    while (leaf.getLastChild() != null) leaf = leaf.getLastChild();
    return leaf;
  }
}
