/*
 * Flask project settings page that shows a FlaskModuleConfigurable for each module whose type is a
 * PythonModuleTypeBase, using FLASK_HELP_ID as its help topic.
 */
package com.jetbrains.flask.configuration

import com.intellij.application.options.ModuleAwareProjectConfigurable
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.project.Project
import com.jetbrains.python.PyBundle
import com.jetbrains.python.PythonModuleTypeBase

class FlaskConfigurable(project: Project) : ModuleAwareProjectConfigurable<FlaskModuleConfigurable>(project, PyBundle.message("flask.name"), "") {
    override fun isSuitableForModule(module: Module) = ModuleType.get(module) is PythonModuleTypeBase<*>
    override fun getHelpTopic(): String = FLASK_HELP_ID

    /**
     * The module is asserted non-null, so a null argument throws.
     */
    override fun createModuleConfigurable(module: Module?) = FlaskModuleConfigurable(module!!)
}
