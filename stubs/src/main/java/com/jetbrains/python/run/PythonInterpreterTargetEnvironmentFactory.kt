// Stand-in for the host Python plug-in's PythonInterpreterTargetEnvironmentFactory: makes the target request of a
// Python SDK of its target type (null: not this factory's).
package com.jetbrains.python.run

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.sdk.add.target.TargetPanelExtension
import com.jetbrains.python.target.PyTargetAwareAdditionalData

interface PythonInterpreterTargetEnvironmentFactory {
  fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareTargetEnvironmentRequest?

  fun getTargetType(): TargetEnvironmentType<*>

  fun packageManagementSupported(evConfiguration: TargetEnvironmentConfiguration): Boolean? = null

  fun isFor(configuration: TargetEnvironmentConfiguration): Boolean

  fun isMutable(configuration: TargetEnvironmentConfiguration): Boolean? = null

  fun getDefaultSdkName(project: Project?, data: PyTargetAwareAdditionalData, version: String?): String? = null

  fun getCanProbablyRunCodeForeignTypes(): List<Class<out TargetEnvironmentType<*>>> = emptyList()

  fun needAssociateWithModule(): Boolean = false

  fun getPanelExtension(project: Project, configuration: TargetEnvironmentConfiguration): TargetPanelExtension? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<PythonInterpreterTargetEnvironmentFactory> = ExtensionPointName.create("Pythonid.interpreterTargetEnvironmentFactory")

    /** The request of the first registered factory that answers for the SDK. */
    @JvmStatic
    fun findPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareTargetEnvironmentRequest? =
      EP_NAME.extensionList.firstNotNullOfOrNull { it.getPythonTargetInterpreter(sdk, project) }
  }
}
