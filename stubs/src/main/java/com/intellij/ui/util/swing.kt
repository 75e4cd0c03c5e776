// Stand-in for the IDE host's Swing size extensions: only what this plug-in calls.
package com.intellij.ui.util

import javax.swing.JComponent

val JComponent.preferredHeight: Int
  get() = preferredSize.height
