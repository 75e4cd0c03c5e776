// Stand-in for the IDE host's FileDocumentManager: one document per file, loaded from the file when first asked for.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public Document getDocument(VirtualFile file) {
    if (file.isDirectory()) return null;
    return myDocuments.computeIfAbsent(file, f -> new DocumentImpl(LoadTextUtil.loadText(f)));
  }

  public VirtualFile getFile(Document document) {
    for (Map.Entry<VirtualFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  /** Writes the document's text to its file. */
  public void saveDocument(Document document) {
    myDocuments.forEach((file, held) -> {
      if (held != document) return;
      try {
        java.nio.file.Files.writeString(file.toNioPath(), document.getText());
      }
      catch (java.io.IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
  }

  public void saveDocumentAsIs(Document document) {
  }

  public void saveAllDocuments() {
  }
}
