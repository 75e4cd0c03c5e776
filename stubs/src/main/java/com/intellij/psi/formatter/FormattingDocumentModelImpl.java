// Stand-in for the IDE host's FormattingDocumentModelImpl: the text a formatter works on.
package com.intellij.psi.formatter;

import com.intellij.psi.PsiFile;

public class FormattingDocumentModelImpl {
  private final PsiFile myFile;

  private FormattingDocumentModelImpl(PsiFile file) {
    myFile = file;
  }

  public static FormattingDocumentModelImpl createOn(PsiFile file) {
    return new FormattingDocumentModelImpl(file);
  }
}
