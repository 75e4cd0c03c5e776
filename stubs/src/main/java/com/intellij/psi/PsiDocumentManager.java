// Stand-in for the IDE host's PsiDocumentManager.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
  private static final PsiDocumentManager INSTANCE = new PsiDocumentManager();

  public static PsiDocumentManager getInstance(Project project) {
    return INSTANCE;
  }

  public Document getDocument(PsiFile file) {
    return null;
  }

  public PsiFile getPsiFile(Document document) {
    return null;
  }

  public void commitAllDocuments() {
  }

  public void commitDocument(com.intellij.openapi.editor.Document document) {
  }
}
