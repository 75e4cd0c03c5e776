// Stand-in for the host Python plug-in's TargetPanelExtension: extra fields of the add-target-interpreter dialog.
package com.jetbrains.python.sdk.add.target

import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.python.target.PyTargetAwareAdditionalData

interface TargetPanelExtension {
  fun extendDialogPanelWithOptionalFields(panel: Panel)

  fun applyToTargetConfiguration()

  fun applyToAdditionalData(pyTargetAwareAdditionalData: PyTargetAwareAdditionalData)
}
