/*
 * Combines a text editor and a Django template preview in one split editor whose layout is stored
 * per project and shared by every open editor of this kind. On creation the layout is read from
 * project properties. A layout change made in any instance is written back and published on a
 * project message bus topic. Each instance subscribes to that topic and takes on the new layout.
 */
package com.jetbrains.django.lang.template.livepreview

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Project property key that holds the name of the Layout enum constant.
 */
internal const val DJANGO_TEMPLATE_PREVIEW_STATE = "django.template.preview.state"

internal class DjangoTemplateEditorWithPreview(val project: Project,
                                               file: VirtualFile,
                                               previewFileEditor: DjangoTemplatePreviewFileEditor)
  : TextEditorWithPreview(TextEditorProvider.getInstance().createEditor(project, file) as TextEditor,
                          previewFileEditor,
                          "DjangoTemplateEditorWithPreview",
                          TextEditorWithPreview.Layout.SHOW_EDITOR_AND_PREVIEW) {
  /**
   * Sync publisher: subscribers run inside the publish call.
   */
  private val publisher = project.messageBus.syncPublisher(DjangoTemplatePreviewLayoutTracker.TOPIC)
  private val propertiesComponent = PropertiesComponent.getInstance(project)

  companion object {
    // A null name, or one that matches no Layout constant, falls back to SHOW_EDITOR_AND_PREVIEW.
    internal fun fromLayoutName(name: String?): Layout {
      if (name != null) {
        for (layout in Layout.values()) {
          if (layout.name == name) {
            return layout
          }
        }
      }
      return Layout.SHOW_EDITOR_AND_PREVIEW
    }
  }

  init {
    layout = fromLayoutName(propertiesComponent.getValue(DJANGO_TEMPLATE_PREVIEW_STATE))
    // Keep the layout in sync with other Django template editors of the project
    project.messageBus.connect(this).subscribe(DjangoTemplatePreviewLayoutTracker.TOPIC, object : DjangoTemplatePreviewLayoutTracker {
      override fun updateLayout(newLayout: Layout) {
        // The editor that published also receives its own message, but it already has this layout.
        // If onLayoutChange runs here, old and new values are equal, so no branch fires and the
        // message is not published again.
        layout = newLayout
      }
    })
  }

  override fun onLayoutChange(oldValue: Layout?, newValue: Layout?) {
    super.onLayoutChange(oldValue, newValue)
    // Only a real change to a known layout is persisted and broadcast. A null newValue matches no
    // branch.
    if (newValue == Layout.SHOW_EDITOR && oldValue != Layout.SHOW_EDITOR) {
      updatePropertyAndLayout(Layout.SHOW_EDITOR)
    }
    else if (newValue == Layout.SHOW_EDITOR_AND_PREVIEW && oldValue != Layout.SHOW_EDITOR_AND_PREVIEW) {
      updatePropertyAndLayout(Layout.SHOW_EDITOR_AND_PREVIEW)
    }
    else if (newValue == Layout.SHOW_PREVIEW && oldValue != Layout.SHOW_PREVIEW) {
      updatePropertyAndLayout(Layout.SHOW_PREVIEW)
    }
  }

  /**
   * The property is stored before other editors are notified.
   */
  private fun updatePropertyAndLayout(newLayout: Layout) {
    propertiesComponent.setValue(DJANGO_TEMPLATE_PREVIEW_STATE, newLayout.name)
    publisher.updateLayout(newLayout)
  }
}
