// Stand-in for the IDE host's FileDocumentManager: one document per file, loaded from the file when first asked for;
// a document changed since it was loaded or saved is unsaved until saved.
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
  private final Map<Document, Long> mySavedStamps = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public Document getDocument(VirtualFile file) {
    if (file.isDirectory()) return null;
    return myDocuments.computeIfAbsent(file, f -> {
      Document document = new DocumentImpl(LoadTextUtil.loadText(f));
      mySavedStamps.put(document, document.getModificationStamp());
      return document;
    });
  }

  /** The file's document if it has been loaded. */
  public Document getCachedDocument(VirtualFile file) {
    return myDocuments.get(file);
  }

  public VirtualFile getFile(Document document) {
    for (Map.Entry<VirtualFile, Document> entry : myDocuments.entrySet()) {
      if (entry.getValue() == document) return entry.getKey();
    }
    return null;
  }

  public boolean isDocumentUnsaved(Document document) {
    Long saved = mySavedStamps.get(document);
    return saved != null && saved != document.getModificationStamp();
  }

  /** Writes the document's text to its file (through the file's own file system unless it is a local file). */
  public void saveDocument(Document document) {
    myDocuments.forEach((file, held) -> {
      if (held != document) return;
      try {
        if (file instanceof com.intellij.openapi.vfs.local.CoreLocalVirtualFile) java.nio.file.Files.writeString(file.toNioPath(), document.getText());
        else try (java.io.OutputStream out = file.getOutputStream(this)) { out.write(document.getText().getBytes(file.getCharset())); }
        mySavedStamps.put(document, document.getModificationStamp());
      }
      catch (java.io.IOException e) {
        throw new java.io.UncheckedIOException(e);
      }
    });
  }

  /** The loaded documents changed since they were loaded or saved. */
  public Document[] getUnsavedDocuments() {
    return myDocuments.values().stream().filter(this::isDocumentUnsaved).toArray(Document[]::new);
  }

  /**
   * Does nothing here; the IDE writes the document without stripping trailing spaces.
   */
  public void saveDocumentAsIs(Document document) {
  }

  /** Writes each unsaved document of a local file to its file. */
  public void saveAllDocuments() {
    // Only local files are saved, whereas the IDE saves every unsaved document.
    myDocuments.forEach((file, document) -> {
      if (file instanceof com.intellij.openapi.vfs.local.CoreLocalVirtualFile && isDocumentUnsaved(document)) saveDocument(document);
    });
  }
}
