package com.jetbrains.django.lang.template.livepreview

import com.intellij.microservices.url.UrlPath
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.MutableCollectionComboBoxModel
import com.jetbrains.django.endpoints.DjangoUrlPathSpecification

/**
 * The preview's route box. A selection (picked from the list, typed into the editor field, or set when the browser
 * navigates) is applied later through [UrlComboBoxSelection], which also updates the preview's route; the preview is
 * then reloaded at that route.
 */
internal class UrlComboBox(private val previewEditor: DjangoTemplatePreviewFileEditor,
                           model: MutableCollectionComboBoxModel<UrlPath>) : ComboBox<UrlPath>(model) {

  /**
   * Sets the selection immediately, without the deferred apply and reload below.
   */
  fun superSetSelectedItem(item: Any?) {
    super.setSelectedItem(item)
  }

  override fun setSelectedItem(anObject: Any?) {
    // A route typed into the editor field arrives as its text.
    val item = if (anObject is String) DjangoUrlPathSpecification.parsePath(anObject) else anObject
    // The selection is built now, holding the item as it was at this call.
    val selection = UrlComboBoxSelection(this, item, previewEditor)
    // Applied later on the UI thread. The reload comes after the selection so it uses the new
    // route.
    invokeLater {
      selection()
      previewEditor.reloadHtmlBySelectedRoute(DjangoLivePreviewUpdateSource.COMBOBOX_ITEM_SELECTED)
    }
  }
}
