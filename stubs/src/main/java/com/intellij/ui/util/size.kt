// Stand-in for the IDE host's component size properties: only what this plug-in sets.
package com.intellij.ui.util

import java.awt.Dimension
import javax.swing.JComponent

var JComponent.maximumWidth: Int
  get() = maximumSize.width
  set(value) {
    maximumSize = Dimension(value, maximumSize.height)
  }

var JComponent.minimumWidth: Int
  get() = minimumSize.width
  set(value) {
    minimumSize = Dimension(value, minimumSize.height)
  }
