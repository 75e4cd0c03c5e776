// Stand-in for the IDE host's DocumentListener: only what this plug-in implements.
package com.intellij.openapi.editor.event;

public interface DocumentListener {
}
