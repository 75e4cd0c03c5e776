// Stand-in for the IDE host's PyStringLiteralFileReferenceSet: only what this plug-in calls (a file path in a Python
// string literal, cut into one file reference per segment).
package com.jetbrains.python.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

public class PyStringLiteralFileReferenceSet extends FileReferenceSet {
  public static final Condition<PsiFileSystemItem> DIRECTORY_FILTER = item -> item instanceof PsiDirectory;

  public PyStringLiteralFileReferenceSet(String pathString, PyStringLiteralExpression element, int startInElement,
                                         Object provider, boolean caseSensitive, boolean endingSlashNotAllowed,
                                         FileType[] suitableFileTypes) {
    super(pathString, element, startInElement, provider, caseSensitive);
  }

  public PyStringLiteralFileReferenceSet(PyStringLiteralExpression element) {
    this(element.getStringValue(), element, element.getStringValueTextRange().getStartOffset(), null, true, false, null);
  }

  public PsiFile getContainingFile() {
    return getElement().getContainingFile();
  }

  protected String getNewAbsolutePath(PsiFileSystemItem contextDir, String newText) {
    return newText;
  }
}
