// Stand-in for the IDE host's WeighedFileEditorProvider: a file editor provider with a weight among the others.
package com.intellij.openapi.fileEditor;

public abstract class WeighedFileEditorProvider implements FileEditorProvider {
  public boolean acceptRequiresReadAction() {
    return true;
  }
}
