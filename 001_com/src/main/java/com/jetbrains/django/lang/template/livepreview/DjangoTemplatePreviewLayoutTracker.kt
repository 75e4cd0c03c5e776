/*
 * Project-level message bus topic that Django template editors use to share layout changes; each
 * listener applies the layout it is passed.
 */
package com.jetbrains.django.lang.template.livepreview

import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.util.messages.Topic

internal interface DjangoTemplatePreviewLayoutTracker {
  companion object {
    @Topic.ProjectLevel
    val TOPIC = Topic(DjangoTemplatePreviewLayoutTracker::class.java)
  }

  fun updateLayout(newLayout: TextEditorWithPreview.Layout)
}
