// Stand-in for the IDE host's PsiDocumentManager. A document of a file (FileDocumentManager's) gives the file's PSI; a
// file's PSI is parsed again from its changed document when next read (PsiFileImpl), so a commit has nothing left to do.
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

  /** The document of the file's virtual file. */
  public Document getDocument(PsiFile file) {
    com.intellij.openapi.vfs.VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(virtualFile);
  }

  public PsiFile getPsiFile(Document document) {
    com.intellij.openapi.vfs.VirtualFile file = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
    return file == null || myProject == null ? null : PsiManager.getInstance(myProject).findFile(file);
  }

  /**
   * The stand-in's PSI edits (PsiElement.add, replace ...): in the file's document the text between the offsets gives
   * way to the element's text, with the given texts before and after it (nothing for a deletion). Gives the element
   * that then stands at the element's text in the file parsed again: one of the element's class where there is one.
   */
  public PsiElement changeText(PsiFile file, int startOffset, int endOffset, String before, PsiElement element, String after) {
    Document document = getDocument(file);
    if (document == null) throw new com.intellij.util.IncorrectOperationException("no document for " + file);
    String text = element == null ? "" : element.getText();
    document.replaceString(startOffset, endOffset, before + text + after);
    if (element == null) return null;
    int start = startOffset + before.length();
    int end = start + text.length();
    PsiElement found = null;
    for (PsiElement e = file.findElementAt(start); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      com.intellij.openapi.util.TextRange range = e.getTextRange();
      if (range.getStartOffset() != start || range.getEndOffset() > end) break;
      if (range.getEndOffset() == end && element.getClass().isInstance(e)) return e;
      if (range.getEndOffset() == end && found == null) found = e;
    }
    return found != null ? found : file.findElementAt(start);
  }

  /**
   * Where the element's text stands in its file's document now. An element of a tree the file was parsed into before
   * (the file is parsed again after each change of its document) follows the changes made since, as the host's
   * elements, changed in place, do; its own range where that cannot be told.
   */
  public com.intellij.openapi.util.TextRange currentRange(PsiElement element) {
    com.intellij.openapi.util.TextRange range = element.getTextRange();
    com.intellij.lang.ASTNode root = element.getNode();
    while (root != null && root.getTreeParent() != null) root = root.getTreeParent();
    PsiFile file = element.getContainingFile();
    if (!(file instanceof com.intellij.psi.impl.source.PsiFileImpl impl) || root == null || root == impl.getNode()) return range;
    Long stamp = impl.getTreeStamp(root);
    com.intellij.openapi.util.TextRange now = stamp != null && getDocument(file) instanceof com.intellij.openapi.editor.impl.DocumentImpl document
                                              ? document.followRange(stamp, range) : null;
    return now != null ? now : range;
  }

  public void commitAllDocuments() {
  }

  public void commitDocument(com.intellij.openapi.editor.Document document) {
  }
}
