package com.jetbrains.django.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.PyReferenceExpression;

/**
 * Python-side helpers of the template searches.
 */
public final class PythonUtil {
  private PythonUtil() {
  }

  /**
   * The name templates spell an element with: a file's or folder's name, a named element's or a Python reference's
   * name, else its text.
   */
  public static String computeElementNameForStringSearch(PsiElement element) {
    // Files and folders give their full name with extension, e.g. "index.html".
    if (element instanceof PsiFileSystemItem) return ((PsiFileSystemItem)element).getName();
    if (element instanceof PsiNamedElement) return ((PsiNamedElement)element).getName();
    if (element instanceof PyReferenceExpression) return ((PyReferenceExpression)element).getName();
    // Any other element is spelled as written, so a string literal keeps its quotes.
    return element.getText();
  }
}
