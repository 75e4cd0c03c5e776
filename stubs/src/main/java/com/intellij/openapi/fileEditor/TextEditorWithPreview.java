// Stand-in for the IDE host's TextEditorWithPreview: a text editor and a preview side by side. Its component is made
// when first asked for; the layout shows or hides the two parts (a hidden part is shown again when the layout asks).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;

public class TextEditorWithPreview extends UserDataHolderBase implements TextEditor {
  public enum Layout {
    SHOW_EDITOR, SHOW_PREVIEW, SHOW_EDITOR_AND_PREVIEW
  }

  protected final TextEditor myEditor;
  protected final FileEditor myPreview;
  private final String myName;
  private Layout myLayout;
  private JComponent myComponent;

  public TextEditorWithPreview(TextEditor editor, FileEditor preview, String editorName, Layout defaultLayout) {
    myEditor = editor;
    myPreview = preview;
    myName = editorName;
    myLayout = defaultLayout;
  }

  public Layout getLayout() {
    return myLayout;
  }

  public void setLayout(Layout layout) {
    Layout oldValue = myLayout;
    myLayout = layout;
    if (myComponent != null) adjustEditorsVisibility();
    onLayoutChange(oldValue, layout);
  }

  protected void onLayoutChange(Layout oldValue, Layout newValue) {
  }

  private void adjustEditorsVisibility() {
    myEditor.getComponent().setVisible(myLayout != Layout.SHOW_PREVIEW);
    myPreview.getComponent().setVisible(myLayout != Layout.SHOW_EDITOR);
  }

  public FileEditor getPreviewEditor() {
    return myPreview;
  }

  public TextEditor getTextEditor() {
    return myEditor;
  }

  @Override
  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = new JPanel(new GridLayout(1, 2));
      myComponent.add(myEditor.getComponent());
      myPreview.getComponent().setVisible(false);
      myComponent.add(myPreview.getComponent());
      adjustEditorsVisibility();
    }
    return myComponent;
  }

  @Override public Editor getEditor() { return myEditor.getEditor(); }

  @Override public JComponent getPreferredFocusedComponent() { return myEditor.getPreferredFocusedComponent(); }

  @Override public String getName() { return myName; }

  /**
   * The state is dropped here. The IDE hands it on to the editor and the preview.
   */
  @Override public void setState(FileEditorState state) { }

  @Override public boolean isModified() { return myEditor.isModified(); }

  @Override public boolean isValid() { return myEditor.isValid(); }

  @Override public void addPropertyChangeListener(PropertyChangeListener listener) { }

  @Override public void removePropertyChangeListener(PropertyChangeListener listener) { }

  @Override public VirtualFile getFile() { return myEditor.getFile(); }

  /**
   * Neither part is disposed here. The IDE disposes the editor and the preview along with this
   * one.
   */
  @Override public void dispose() { }
}
