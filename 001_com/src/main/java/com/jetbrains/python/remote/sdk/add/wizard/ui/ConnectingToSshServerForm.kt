package com.jetbrains.python.remote.sdk.add.wizard.ui

import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JProgressBar

/** The wizard page shown while connecting: "Connecting to user@host:port…" over a running progress bar. */
class ConnectingToSshServerForm(username: String, host: String, port: Int) {
  val mainPanel: JPanel = JPanel(BorderLayout()).apply {
    add(JBLabel("Connecting to $username@$host:$port\u2026"), BorderLayout.NORTH)
    // Indeterminate: how long connecting takes is not known, so no share of progress is shown.
    add(JProgressBar().apply { isIndeterminate = true }, BorderLayout.CENTER)
  }
}
