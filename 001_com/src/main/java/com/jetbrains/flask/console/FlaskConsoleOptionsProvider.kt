/*
 * Offers the Flask console as a console option only when some module's Python SDK has Flask
 * installed, and hands out the settings object kept by FlaskConsoleOptions.
 */
package com.jetbrains.flask.console

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.jetbrains.flask.isFlaskInstalled
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.console.PyConsoleOptions.PyConsoleSettings
import com.jetbrains.python.console.PyConsoleOptionsProvider
import com.jetbrains.python.sdk.PythonSdkUtil

class FlaskConsoleOptionsProvider : PyConsoleOptionsProvider {
    override fun isApplicableTo(project: Project?): Boolean {
        // any stops at the first matching module; a module without a Python SDK gives null, which
        // counts as false.
        return ModuleManager.getInstance(project!!).modules.any {
            PythonSdkUtil.findPythonSdk(it)?.isFlaskInstalled() == true
        }
    }

    override fun getName(): String = PythonProBundle.message("flask.console.tab.name")

    override fun getHelpTopic(): String = ""

    override fun getSettings(project: Project?): PyConsoleSettings {
        return FlaskConsoleOptions.getInstance(project!!).state
    }
}
