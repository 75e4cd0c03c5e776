package com.jetbrains.django.lang.template.livepreview

/**
 * What triggered an update of the live preview.
 */
enum class DjangoLivePreviewUpdateSource {

  /**
   * The template document was changed
   */
  DOC_CHANGED,

  /**
   * The editor tab was switched
   */
  EDITOR_TAB_SWITCHED,

  /**
   * The server was started
   */
  SERVER_STARTED,

  /**
   * An item was selected in a combo box
   */
  COMBOBOX_ITEM_SELECTED,

  /**
   * The preview was reopened
   */
  PREVIEW_REOPENED,

  /**
   * A refresh was requested
   */
  REFRESH
}
