// Stand-in for the IDE host's UI listener helpers: only what this plug-in calls.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import javax.swing.JComboBox

/** Calls the listener when the user selects an item (here: when an item is selected by an action of the box). */
fun <T> JComboBox<T>.whenItemSelectedFromUi(parentDisposable: Disposable? = null, listener: (T) -> Unit) {
  addActionListener {
    @Suppress("UNCHECKED_CAST")
    (selectedItem as? T)?.let(listener)
  }
}
