/*
 * Builds the process that runs a FastAPI application through uvicorn for a run configuration.
 * There are two routes. generateCommandLine fills the local command-line groups, and
 * buildPythonExecution describes the same module launch for target environments. Both get the
 * "module:attribute" argument from getUvicornAppName, which reads the configured file under a read
 * action. When the file or application cannot be found, it throws FastApiExecutionException with a
 * hyperlink listener that opens the editor for this run configuration.
 */
package com.jetbrains.fastapi

import com.intellij.execution.ExecutionBundle
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.impl.RunDialog
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.value.targetPath
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiManager
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.resolve.QualifiedNameFinder
import com.jetbrains.python.run.PythonCommandLineState
import com.jetbrains.python.run.PythonExecution
import com.jetbrains.python.run.PythonModuleExecution
import com.jetbrains.python.run.PythonScriptCommandLineState
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.sdk.basePath

import java.nio.file.Path
import java.nio.file.Paths
import java.util.function.Function

import javax.swing.event.HyperlinkEvent

internal class FastApiRunServerCommandLineState(
    private val configuration: FastApiRunConfiguration,
    environment: ExecutionEnvironment,
) : PythonCommandLineState(configuration, environment) {
    /**
     * Extends the base command line. The two !! assume the base class has already created the
     * executable-options and module groups. Interpreter options go before the module part, giving
     * for example "-X dev -m uvicorn main:app --reload".
     */
    override fun generateCommandLine(): GeneralCommandLine {
        return super.generateCommandLine().also { commandLine ->
            val exeOptions = commandLine.parametersList
                .getParamsGroup(PythonCommandLineState.GROUP_EXE_OPTIONS)!!
            exeOptions.addParametersString(configuration.interpreterOptions)
            val moduleGroup = commandLine.parametersList.getParamsGroup(PythonCommandLineState.GROUP_MODULE)!!
            moduleGroup.addParameter("-m")
            moduleGroup.addParameter("uvicorn")
            moduleGroup.addParametersString(getUvicornAppName())
            configuration.fastApiOptions.additionalOptions?.let {
                moduleGroup.addParametersString(it)
            }
            // The working directory is set from workingDirectorySafe, not from the fallback used
            // by getPythonExecutionWorkingDir.
            commandLine.workDirectory = Paths.get(configuration.workingDirectorySafe).toFile()
        }
    }

    /**
     * Target-environment route: interpreter options are not added here. Additional options are
     * split with ParametersList.parse, so a quoted value stays one argument.
     */
    override fun buildPythonExecution(helpersAwareRequest: HelpersAwareTargetEnvironmentRequest): PythonExecution {
        return PythonModuleExecution().apply {
            moduleName = "uvicorn"
            addParameter(getUvicornAppName())
            configuration.fastApiOptions.additionalOptions?.let {
                val options = ParametersList.parse(it)
                for (option in options) {
                    addParameter(option)
                }
            }
        }
    }

    /**
     * A null or blank working directory falls back to the module's base path. If there is no
     * module either, null is returned and no working directory is supplied.
     */
    override fun getPythonExecutionWorkingDir(targetEnvironmentRequest: TargetEnvironmentRequest): Function<TargetEnvironment, String>? {
        val workingDir =
            if (configuration.workingDirectory.isNullOrBlank())
                configuration.module?.basePath
            else
                PythonScriptCommandLineState.getExpandedWorkingDir(configuration)
        if (workingDir == null) return null
        return targetPath(Path.of(workingDir))
    }

    /**
     * The work runs inside a read action because it resolves the path through VFS and PSI. For
     * example, file ".../main.py" importable as "main" with application "app" yields "main:app".
     */
    private fun getUvicornAppName(): String {
        return ReadAction.compute<String, RuntimeException> {
            val fastApiFilePath = configuration.fastApiOptions.file

            val psiFile = fastApiFilePath
                ?.let { VfsUtil.findFile(Paths.get(it), false) }
                ?.let { PsiManager.getInstance(configuration.project).findFile(it) }

            // A null path, a path with no virtual or PSI file, and a non-Python file all end in
            // this same exception.
            val pyFile = psiFile as? PyFile
                ?: throw FastApiExecutionException(
                    message = PythonProBundle.message("fastapi.run.invalid.file.error.notification"),
                    hyperLinkListener = createRunConfigurationHyperlinkListener()
                )

            val name = QualifiedNameFinder.findShortestImportableQName(pyFile)!!

            // An explicit application name wins unless it is null or blank. Otherwise the file is
            // searched for an application, and that element's name is used.
            val appName = configuration.fastApiOptions.appName.takeIf { !it.isNullOrBlank() }
                ?: (pyFile.findFastApiApplicationWithResolve()
                    ?: throw FastApiExecutionException(
                        message = {
                            val fileName = configuration.fastApiOptions.file!!.substringAfterLast("/")
                            PythonProBundle.message("fastapi.run.no.app.in.file", fileName)
                        }(),
                        hyperLinkListener = createRunConfigurationHyperlinkListener()
                    )).name

            // uvicorn takes the application as "module:attribute"
            "$name:$appName"
        }
    }

    /**
     * Reacts only to an activated link whose description is "edit". It looks up the settings that
     * hold this configuration, and if none are found nothing happens.
     */
    private fun createRunConfigurationHyperlinkListener(): ((HyperlinkEvent) -> Unit) {
        return {
            if (it.eventType == HyperlinkEvent.EventType.ACTIVATED && it.description == "edit") {
                RunManager.getInstance(configuration.project).allSettings.find { settings ->
                    settings.configuration == configuration
                }?.let {
                    RunDialog.editConfiguration(
                        configuration.project, it,
                        ExecutionBundle.message("edit.run.configuration.for.item.dialog.title", configuration.name)
                    )
                }
            }
        }
    }
}
