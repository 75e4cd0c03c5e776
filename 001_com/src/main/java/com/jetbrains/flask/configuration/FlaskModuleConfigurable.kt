/*
 * Settings panel for one module, made of a labelled three-state checkbox that starts from the
 * module's stored enabled value. Any change to the checkbox sets modified, which isModified
 * reports. apply writes the selection back to FlaskConfiguration and clears the flag.
 */
package com.jetbrains.flask.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.options.Configurable
import com.intellij.util.ui.ThreeStateCheckBox
import com.jetbrains.python.PyBundle
import com.jetbrains.python.PythonProBundle
import java.awt.FlowLayout
import javax.swing.JLabel
import javax.swing.JPanel

class FlaskModuleConfigurable(private val module: Module) : Configurable {
    private val checkbox = object : ThreeStateCheckBox(getFlaskConfiguration(module).enabled.let(::stateByValue)) {
                                init {
                                    addChangeListener { modified = true }
                                }

                                // Clicking from SELECTED gives NOT_SELECTED and from any other
                                // state gives SELECTED, so clicks never lead back to DONT_CARE.
                                override fun nextState() = stateByValue(state != ThreeStateCheckBox.State.SELECTED)
                            }
    override fun getDisplayName() = PyBundle.message("flask.name")
    override fun getHelpTopic() = FLASK_HELP_ID

    /**
     * Declared after checkbox, so this false runs after the checkbox is built and overrides any
     * change event fired during its construction.
     */
    private var modified = false

    override fun isModified(): Boolean = modified

    override fun createComponent(): JPanel {
        val component =
                JPanel(FlowLayout(FlowLayout.LEFT, 1, 1)).apply {
                    add(JPanel(FlowLayout()).apply {
                        add(JLabel(PythonProBundle.message("flask.integration")))
                            add(checkbox)
                        })

                }

        return component
    }

    override fun apply() = getFlaskConfiguration(module).let {
        // isSelected yields a plain Boolean, so after apply enabled is never null.
        it.enabled = checkbox.isSelected
        modified = false
    }
}
