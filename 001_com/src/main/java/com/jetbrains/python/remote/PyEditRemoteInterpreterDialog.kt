/*
 * Contract for a remote interpreter dialog: give it a name and existing data, then show it.
 */
package com.jetbrains.python.remote

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.NlsContexts

interface PyEditRemoteInterpreterDialog {
  val sdk: Sdk
  fun setSdkName(name: @NlsContexts.Label String)
  fun setEditing(data: PyRemoteSdkAdditionalData)
  fun showAndGet(): Boolean
}
