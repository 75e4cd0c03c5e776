// Stand-in for the IDE host's component size extensions: only what this plug-in calls.
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

fun JComponent.setPreferredWidth(width: Int) {
  preferredSize = Dimension(width, preferredSize.height)
}
