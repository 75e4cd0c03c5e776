// Stand-in for the IDE host's EditorHighlighterFactory: the editor highlighter of a file, from the provider the
// descriptor registers for its file type.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory INSTANCE = new EditorHighlighterFactory();
  private static final ExtensionPointName<EditorHighlighterProvider> PROVIDERS =
    ExtensionPointName.create("com.intellij.editorHighlighterProvider");

  public static EditorHighlighterFactory getInstance() {
    return INSTANCE;
  }

  public EditorHighlighter createEditorHighlighter(Project project, VirtualFile file) {
    FileType type = file.getFileType();
    for (ExtensionComponentAdapter<EditorHighlighterProvider> r : PROVIDERS.getRegistrations()) {
      if (type.getName().equals(r.getAttribute("filetype"))) {
        return r.getInstance().getEditorHighlighter(project, type, file, EditorColorsManager.getInstance().getGlobalScheme());
      }
    }
    // When no provider is registered for the file's type, this stub gives null; the IDE instead
    // falls back to a default highlighter.
    return null;
  }
}
