// Stand-in for the IDE host's TextEditorProvider: makes the plain text editor of a file (an Editor over the file's
// document, shown as a text area).
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.beans.PropertyChangeListener;

public class TextEditorProvider {
  private static final TextEditorProvider INSTANCE = new TextEditorProvider();

  public static TextEditorProvider getInstance() {
    return INSTANCE;
  }

  public FileEditor createEditor(Project project, VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    Editor editor = new EditorImpl(document, 0) {
      @Override
      public VirtualFile getVirtualFile() {
        return file;
      }
    };
    // The text area gets a one-time copy of the document's text, so typing in it never reaches the
    // Document; the host's text editor edits the document itself.
    JComponent component = new JScrollPane(new JTextArea(document.getText()));
    return new TextEditor() {
      @Override public Editor getEditor() { return editor; }
      @Override public JComponent getComponent() { return component; }
      @Override public JComponent getPreferredFocusedComponent() { return component; }
      @Override public String getName() { return "Text"; }
      @Override public void setState(FileEditorState state) { }
      @Override public boolean isModified() { return false; }
      @Override public boolean isValid() { return true; }
      @Override public void addPropertyChangeListener(PropertyChangeListener listener) { }
      @Override public void removePropertyChangeListener(PropertyChangeListener listener) { }
      @Override public VirtualFile getFile() { return file; }
      @Override public void dispose() { }
    };
  }
}
