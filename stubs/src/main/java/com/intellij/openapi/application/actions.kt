// Stand-in for the IDE host's Kotlin write-action function.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import javax.swing.SwingUtilities

inline fun <T> runWriteAction(crossinline runnable: () -> T): T =
  ApplicationManager.getApplication().runWriteAction(Computable { runnable() })

/** Runs the block later on the UI thread: through the application's invokeLater. */
fun invokeLater(runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater(Runnable { runnable() })
}

/** Runs the block later on the UI thread (one modality state here). */
fun invokeLater(modalityState: ModalityState?, runnable: () -> Unit) {
  invokeLater(runnable)
}

/** Runs the block on the UI thread: at once when already there, else later. */
fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
  if (SwingUtilities.isEventDispatchThread()) runnable() else SwingUtilities.invokeLater(runnable)
}
