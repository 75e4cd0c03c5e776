/*
 * Builds a settings page with two plot checkboxes and keeps them in sync with the project's
 * PySciProjectComponent, which holds both values outside the panel's own bindings. createPanel
 * must run before isModified, reset or apply, because those read the lateinit checkbox fields.
 * Each override calls the superclass first, then compares, loads or stores the two flags.
 */
package com.jetbrains.python.scientific

import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected

class PyScientificConfigurable(private val project: Project) :
    BoundSearchableConfigurable(
        PyScientificBundle.message("configurable.PyScientificConfigurable.display.name"),
        "scientific_mode_show_plots",
        "PyScientificConfigurable"
    ) {
    /**
     * Assigned only inside createPanel; reading it before the panel is built throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var showPlotsCheckBox: JBCheckBox
    private lateinit var interactivePlotsCheckBox: JBCheckBox

    override fun createPanel(): DialogPanel = panel {
        row {
            // Each toggle copies this box's state to the interactive box, so unchecking it also
            // unchecks interactive mode.
            showPlotsCheckBox = checkBox(PyScientificBundle.message("python.scientific.show.plots.in.toolwindow"))
                .onChanged { interactivePlotsCheckBox.isSelected = it.isSelected }
                .focused().component
        }

        // Доступно только при включённом показе графиков в окне инструментов.
        indent {
            row {
                interactivePlotsCheckBox = checkBox(PyScientificBundle.message("python.scientific.use.interactive.mode")).component
            }.enabledIf(showPlotsCheckBox.selected)
        }
    }

    // Флажки хранятся в PySciProjectComponent, поэтому сравниваются с ним отдельно.
    override fun isModified(): Boolean {
        val sciComponent = PySciProjectComponent.getInstance(project)
        // The superclass check covers the panel's bound properties; either flag differing from the
        // stored one also marks the page modified.
        return super.isModified() ||
               sciComponent.isMatplotlibInToolwindow != showPlotsCheckBox.isSelected ||
               sciComponent.isInteractivePlotsMode != interactivePlotsCheckBox.isSelected
    }

    override fun reset() {
        super.reset()
        val sciComponent = PySciProjectComponent.getInstance(project);
        // Overwrites any unsaved checkbox edits with the stored values.
        showPlotsCheckBox.isSelected = sciComponent.isMatplotlibInToolwindow
        interactivePlotsCheckBox.isSelected = sciComponent.isInteractivePlotsMode
    }

    override fun apply() {
        super.apply()
        val sciComponent = PySciProjectComponent.getInstance(project)
        // The component changes only here, after the superclass applies the bound properties.
        sciComponent.isMatplotlibInToolwindow = showPlotsCheckBox.isSelected
        sciComponent.isInteractivePlotsMode = interactivePlotsCheckBox.isSelected
    }
}
