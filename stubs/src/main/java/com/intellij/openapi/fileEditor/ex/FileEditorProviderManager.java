// Stand-in for the IDE host's FileEditorProviderManager: the registered file editor providers, by editor type id.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorProvider;

public final class FileEditorProviderManager {
  private static final FileEditorProviderManager INSTANCE = new FileEditorProviderManager();

  public static FileEditorProviderManager getInstance() {
    return INSTANCE;
  }

  public FileEditorProvider getProvider(String editorTypeId) {
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (provider.getEditorTypeId().equals(editorTypeId)) return provider;
    }
    return null;
  }
}
