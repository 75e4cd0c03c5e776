package com.jetbrains.flask.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.options.Configurable
import com.intellij.util.ui.ThreeStateCheckBox
import java.awt.FlowLayout
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

/**
 * Builds a per-module settings panel with a labelled three-state checkbox bound to the module's
 * FlaskConfiguration. The checkbox starts from the stored value, which may show DONT_CARE when
 * unset. Any state change marks the page modified, and apply writes the checkbox selection back
 * and clears that flag.
 */
class FlaskModuleConfigurable(private val module: Module) : Configurable {
    private val checkbox: ThreeStateCheckBox =
            object : ThreeStateCheckBox(stateByValue(getFlaskConfiguration(module).enabled)) {
                // Clicking never returns to DONT_CARE: SELECTED goes to NOT_SELECTED and any other
                // state goes to SELECTED.
                override fun nextState() = stateByValue(state != State.SELECTED)
            }.apply {
                addChangeListener(object : ChangeListener {
                    override fun stateChanged(e: ChangeEvent?) {
                        modified = true
                    }
                })
            }

    /**
     * Set by the checkbox listener and cleared by apply, and read by the settings framework
     * through isModified.
     */
    private var modified: Boolean = false

    override fun isModified() = modified

    override fun getDisplayName() = FLASK_NAME

    override fun createComponent(): JPanel {
        val compos = JPanel(FlowLayout(FlowLayout.LEFT, 1, 1))
        val flaskSupportPanel = JPanel(FlowLayout())
        flaskSupportPanel.add(JLabel("Flask integration:"))
        flaskSupportPanel.add(checkbox)

        compos.add(flaskSupportPanel)
        return compos
    }

    override fun apply() {
        getFlaskConfiguration(module).apply {
            // A definite Boolean is stored, so an unset null value is replaced once the page is
            // applied.
            enabled = checkbox.isSelected
        }
        modified = false
    }
}
