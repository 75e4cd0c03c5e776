// Stand-in for the IDE host's FileEditorManager: opens a file in the editors its registered providers accept;
// unless headless, each opened file is shown in a window of its own.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFrame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileEditorManager {
  private final Project myProject;
  private final Map<VirtualFile, FileEditor[]> myOpen = new LinkedHashMap<>();

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    // New editors are made on every call, even for a file already open; the IDE reuses the open
    // editors.
    List<FileEditor> editors = new ArrayList<>();
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (provider.accept(myProject, file)) editors.add(provider.createEditor(myProject, file));
    }
    FileEditor[] result = editors.toArray(new FileEditor[0]);
    synchronized (myOpen) {
      myOpen.put(file, result);
    }
    if (!GraphicsEnvironment.isHeadless()) {
      for (FileEditor editor : result) {
        JFrame frame = new JFrame(file.getName() + " - " + editor.getName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(editor.getComponent());
        frame.setSize(900, 600);
        frame.setVisible(true);
      }
    }
    return result;
  }

  /** The stand-in opens no text editors. */
  public com.intellij.openapi.editor.Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    return null;
  }

  public List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    return List.of(openFile(descriptor.getFile(), focusEditor));
  }

  /** The editor of the file opened last, when one of its editors is a text editor. */
  public com.intellij.openapi.editor.Editor getSelectedTextEditor() {
    synchronized (myOpen) {
      FileEditor[] last = null;
      for (FileEditor[] editors : myOpen.values()) last = editors;
      if (last == null) return null;
      for (FileEditor editor : last) {
        if (editor instanceof TextEditor) return ((TextEditor)editor).getEditor();
      }
      return null;
    }
  }

  public void closeFile(VirtualFile file) {
    synchronized (myOpen) {
      // The editors are not disposed here, unlike the IDE, which disposes them when the file
      // closes.
      myOpen.remove(file);
    }
  }

  public VirtualFile[] getOpenFiles() {
    synchronized (myOpen) {
      return myOpen.keySet().toArray(VirtualFile.EMPTY_ARRAY);
    }
  }

  /** The open files (each has a window of its own here). */
  public VirtualFile[] getSelectedFiles() {
    return getOpenFiles();
  }

  public FileEditor[] getEditors(VirtualFile file) {
    synchronized (myOpen) {
      FileEditor[] editors = myOpen.get(file);
      return editors == null ? new FileEditor[0] : editors;
    }
  }
}
