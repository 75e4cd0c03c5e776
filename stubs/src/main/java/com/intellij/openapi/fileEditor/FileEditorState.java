// Stand-in for the IDE host's FileEditorState.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
}
