// Stand-in for the IDE host's WSL path browser: only what this plug-in calls.
@file:JvmName("BrowseWslPath")
package com.intellij.execution.wsl.ui

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.JComponent

/** Lets the user pick a path in the distribution; the stand-in offers no file browser and keeps the typed text. */
fun TextFieldWithBrowseButton.browseWslPath(distribution: WSLDistribution, parent: JComponent) {
}
