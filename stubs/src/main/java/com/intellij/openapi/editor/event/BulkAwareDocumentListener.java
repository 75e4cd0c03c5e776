// Stand-in for the IDE host's BulkAwareDocumentListener: only what this plug-in overrides.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

public interface BulkAwareDocumentListener extends DocumentListener {
  interface Simple extends BulkAwareDocumentListener {
    default void afterDocumentChange(Document document) {
    }
  }
}
