/*
 * Builds the settings form for a Flask run-server configuration and moves values between the form
 * and the configuration. Interpreter and common Python settings live in a shared options form,
 * while Flask options are linked to Swing components through a FieldBinder whose bindings are
 * registered in createEditor. Reset and apply each copy both parts in opposite directions. The
 * target-type radio buttons choose which target field is shown and whether the application field
 * is enabled.
 */
package com.jetbrains.flask.runServer

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.psi.PsiFileSystemItem
import com.intellij.ui.TextAccessor
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.FormBuilder
import com.jetbrains.PySymbolFieldWithBrowseButton
import com.jetbrains.extenstions.ModuleBasedContextAnchor
import com.jetbrains.extenstions.ProjectSdkContextAnchor
import com.jetbrains.python.run.AbstractPyCommonOptionsForm
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PyBrowseActionListener
import com.jetbrains.python.run.PyCommonOptionsFormFactory
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.ui.fieldBinding.FieldBinder
import java.awt.BorderLayout
import java.awt.GridLayout
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import javax.swing.JPanel
import javax.swing.JRadioButton

class FlaskRunServerEditor(
    private val conf: FlaskRunServerConfiguration,
    private val binder: FieldBinder<FlaskRunServerOptions> = FieldBinder()
) : SettingsEditor<FlaskRunServerConfiguration>() {
    /**
     * Built once from the configuration's form data; reset and apply both go through it, and its
     * panel sits under the Flask fields.
     */
    private val commonData: AbstractPyCommonOptionsForm

    init {
        commonData = PyCommonOptionsFormFactory.getInstance()
            .createForm(conf.commonOptionsFormData)
    }

    /**
     * Loads the editor: common settings first, then the Flask options into whatever components the
     * binder has bound.
     */
    override fun resetEditorFrom(s: FlaskRunServerConfiguration) {
        AbstractPythonRunConfiguration.copyParams(s,commonData)
        binder.copyFrom(s.flaskOptions)
    }

    /**
     * Mirror of resetEditorFrom, writing the form's values back into the configuration.
     */
    override fun applyEditorTo(s: FlaskRunServerConfiguration) {
        AbstractPythonRunConfiguration.copyParams(commonData,s)
        binder.copyTo(s.flaskOptions)
    }

    override fun createEditor(): JPanel {

        val appTextComponent: TextFieldWithCompletion = TextFieldWithCompletion(conf.project,
                AppNamesCompletionProvider(this, conf.project),
                "", true, true, true)
        // The cast lets the binder read and write the completion field's text through the
        // TextAccessor interface.
        binder.bindText(FlaskRunServerOptions::application,
                appTextComponent as TextAccessor)

        val flaskDebugComponent = JBCheckBox()
        // The binding goes to the checkbox's button model rather than to the checkbox itself.
        binder.bindBool(FlaskRunServerOptions::flaskDebug, flaskDebugComponent.model)

        val flaskEnvComponent = JBTextField()
        binder.bindText(FlaskRunServerOptions::flaskEnv,
                flaskEnvComponent as TextAccessor)


        val pathTargetComponent = TextFieldWithBrowseButton()
        pathTargetComponent.addBrowseFolderListener(PyBrowseActionListener(conf))


        // Symbols resolve against the configuration's module when it has one, otherwise against
        // the project and its SDK. The lambda passes only PsiFileSystemItem elements.
        val moduleTargetComponent: PySymbolFieldWithBrowseButton = PySymbolFieldWithBrowseButton(
                conf.module?.let{ ModuleBasedContextAnchor(it) } ?: ProjectSdkContextAnchor(conf.project,conf.sdk),
                {it is PsiFileSystemItem} )

        val customTargetComponent = JBTextField()


        // A 1x1 grid that holds the single target field currently in use; the binder adds and
        // removes fields through the two callbacks below.
        val targetBoxesPanelComponent = JPanel(GridLayout(1,1))
        val targetFields = binder.bindText(
            FlaskRunServerOptions::target,
            { targetBoxesPanelComponent.add(it) },
            targetBoxesPanelComponent::remove)

        // Maps every target variant to its own radio button, keeping the enum order.
        val enumToButtons = PyRunTargetVariant.values().map { targetType ->
            targetType to JRadioButton(targetType.customName).apply {
                addItemListener(object : ItemListener {
                    // Runs on each state change, including deselection, and does not look at the
                    // event.
                    override fun itemStateChanged(e: ItemEvent?) {
                        when (targetType) {
                            PyRunTargetVariant.PYTHON -> targetFields.activate(moduleTargetComponent)
                            PyRunTargetVariant.PATH -> targetFields.activate(pathTargetComponent)
                            PyRunTargetVariant.CUSTOM -> targetFields.activate(customTargetComponent)
                        }
                        // With no SDK, or no version found, behaves as Flask 0.12.
                        val flaskVersion = conf.sdk?.let { getFlaskVersion(it) } ?: FlaskVersion.V_0_12

                        // The application field is only used by some targets, depending on the Flask version
                        appTextComponent.isEnabled = isApplicationUsedByTarget(targetType, flaskVersion)
                    }

                })
            }
        }.toMap()
        // The binder selects the button that matches targetType. The configuration's current value
        // is passed as the default.
        binder.bindEnum(FlaskRunServerOptions::targetType,
            enumToButtons,
            derivedDefaultValue = conf.flaskOptions.targetType)

        // One row, with one column per target variant.
        val targetTypePanel = JPanel(GridLayout(1,enumToButtons.size)).apply {
            enumToButtons.values.forEach { add(it) }
        }

        return JPanel(BorderLayout()).apply {
            add(FormBuilder()
                .setAlignLabelOnRight(false)
                .addLabeledComponent("Target type:", targetTypePanel)
                .addLabeledComponent("Target:", targetBoxesPanelComponent)
                .addLabeledComponent("Application:", appTextComponent)
                .addLabeledComponent("Additional options:", JBTextField().apply {
                    // Bound as it is created, since this field has no other reference.
                    binder.bindText(FlaskRunServerOptions::additionalOptions, this)
                    })
                .addLabeledComponent(JBLabel("FLASK_ENV:"), flaskEnvComponent)
                .addLabeledComponent(JBLabel("FLASK_DEBUG:"), flaskDebugComponent)
                .panel, BorderLayout.NORTH)
            // The Flask fields take NORTH and the common Python options take SOUTH.
            add(commonData.mainPanel, BorderLayout.SOUTH)
        }

    }
}
