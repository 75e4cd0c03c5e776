// Stand-in for the IDE host's Caret: only what this plug-in calls.
package com.intellij.openapi.editor;

public interface Caret {
}
