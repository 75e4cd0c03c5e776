/*
 * An execution error with a dialog message that also listens for hyperlinks, passing each link
 * event to the callback given at construction.
 */
package com.jetbrains.fastapi

import com.intellij.execution.ExecutionException
import com.intellij.openapi.util.NlsContexts
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

class FastApiExecutionException(
  @NlsContexts.DialogMessage message: String,
  private val hyperLinkListener: ((e: HyperlinkEvent) -> Unit)?,
) : ExecutionException(message), HyperlinkListener {
  override fun hyperlinkUpdate(e: HyperlinkEvent) {
    // If no callback was given, the link event is ignored.
    hyperLinkListener?.invoke(e)
  }

  companion object {
    const val runConfigLinkMarker = "edit"
  }
}
