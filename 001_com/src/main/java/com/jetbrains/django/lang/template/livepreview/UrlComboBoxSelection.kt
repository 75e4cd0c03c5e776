/*
 * Runs as a deferred action that selects an item in a `UrlComboBox`, shows a route's Django
 * presentation in the editor and makes that route the preview editor's `selectedRoute`.
 */
package com.jetbrains.django.lang.template.livepreview

import com.intellij.microservices.url.UrlPath
import com.intellij.ui.components.fields.ExtendableTextField
import com.jetbrains.django.endpoints.DJANGO_URL_PRESENTATION

internal class UrlComboBoxSelection(private val comboBox: UrlComboBox,
                                    private val item: Any?,
                                    private val editor: DjangoTemplatePreviewFileEditor) : () -> Unit {


  override fun invoke() {
    comboBox.superSetSelectedItem(item)
    // Typed text that is not a `UrlPath` leaves the editor text unchanged.
    if (item is UrlPath) {
      (comboBox.editor.editorComponent as ExtendableTextField).text = item.getPresentation(DJANGO_URL_PRESENTATION)
    }
    // The route is only updated when the combo box ends up holding a UrlPath.
    (comboBox.selectedItem as? UrlPath)?.let { editor.selectedRoute = it }
  }
}
