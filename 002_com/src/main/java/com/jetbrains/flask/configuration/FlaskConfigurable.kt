package com.jetbrains.flask.configuration

import com.intellij.application.options.ModuleAwareProjectConfigurable
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonModuleTypeBase

/**
 * Provides a project settings page titled FLASK_NAME that shows a FlaskModuleConfigurable for each
 * module whose type is a Python module type.
 */
class FlaskConfigurable(project: Project) : ModuleAwareProjectConfigurable<FlaskModuleConfigurable>(project, FLASK_NAME, "") {
    override fun isSuitableForModule(module: Module): Boolean {
        return ModuleType.get(module) is PythonModuleTypeBase<*>
    }

    override fun createModuleConfigurable(module: Module?): FlaskModuleConfigurable {
        // The !! throws if a null module is passed in.
        return FlaskModuleConfigurable(module!!)
    }

}
