// Stand-in for the IDE host's PsiDocumentManager. A document of a file (FileDocumentManager's) gives the file's PSI.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
  private static final PsiDocumentManager INSTANCE = new PsiDocumentManager(null);
  private static final java.util.Map<Project, PsiDocumentManager> ourInstances = new java.util.concurrent.ConcurrentHashMap<>();
  private final Project myProject;

  private PsiDocumentManager(Project project) {
    myProject = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    return project == null ? INSTANCE : ourInstances.computeIfAbsent(project, PsiDocumentManager::new);
  }

  /** The document of the file's virtual file (none for a file held only in memory). */
  public Document getDocument(PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(virtualFile);
  }

  public PsiFile getPsiFile(Document document) {
    com.intellij.openapi.vfs.VirtualFile file = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
    return file == null || myProject == null ? null : PsiManager.getInstance(myProject).findFile(file);
  }

  public void commitAllDocuments() {
  }

  public void commitDocument(com.intellij.openapi.editor.Document document) {
  }
}
