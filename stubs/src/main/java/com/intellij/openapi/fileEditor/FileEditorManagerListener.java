// Stand-in for the IDE host's FileEditorManagerListener: only what this plug-in subscribes to.
package com.intellij.openapi.fileEditor;

import com.intellij.util.messages.Topic;

public interface FileEditorManagerListener {
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = new Topic<>("file editor events", FileEditorManagerListener.class);

  default void selectionChanged(FileEditorManagerEvent event) {
  }
}
