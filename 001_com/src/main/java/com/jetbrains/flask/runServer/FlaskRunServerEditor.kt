/*
 * Builds the settings panel for a Flask server run configuration and moves values between that
 * panel and the configuration. Flask-specific fields are tied to FlaskRunServerOptions properties
 * through a FieldBinder, while interpreter and environment settings go through a shared Python
 * options form. The platform calls createEditor to build the components and register the bindings.
 * resetEditorFrom and applyEditorTo then copy in each direction, so bindings only cover fields
 * once createEditor has run.
 */
package com.jetbrains.flask.runServer

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.psi.PsiFileSystemItem
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.textCompletion.TextFieldWithCompletion
import com.intellij.util.ui.FormBuilder
import com.jetbrains.PySymbolFieldWithBrowseButton
import com.jetbrains.extensions.ContextAnchor
import com.jetbrains.extensions.ModuleBasedContextAnchor
import com.jetbrains.extensions.ProjectSdkContextAnchor
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.run.AbstractPyCommonOptionsForm
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PyBrowseActionListener
import com.jetbrains.python.run.PyCommonOptionsFormFactory
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.ui.fieldBinding.FieldBinder
import java.awt.BorderLayout
import java.awt.GridLayout
import javax.swing.JPanel
import javax.swing.JRadioButton

/**
 * The binder is a constructor parameter with a default, so a caller can supply its own
 * FieldBinder.
 */
class FlaskRunServerEditor(private val conf: FlaskRunServerConfiguration,
                           private val binder: FieldBinder<FlaskRunServerOptions> = FieldBinder()) : SettingsEditor<FlaskRunServerConfiguration>() {
  /**
   * The common options form is built from the configuration's form data once, when the editor is
   * constructed, not in createEditor.
   */
  private val commonData: AbstractPyCommonOptionsForm = PyCommonOptionsFormFactory.getInstance().createForm(conf.commonOptionsFormData)

  /**
   * Loads the stored configuration into the editor: first the common Python parameters into the
   * shared form, then the Flask options into the bound fields.
   */
  override fun resetEditorFrom(s: FlaskRunServerConfiguration) {
    AbstractPythonRunConfiguration.copyParams(s, commonData)
    binder.copyFrom(s.flaskOptions)
  }

  /**
   * Mirrors resetEditorFrom in the other direction, writing the shared form and the bound fields
   * back into the configuration.
   */
  override fun applyEditorTo(s: FlaskRunServerConfiguration) {
    AbstractPythonRunConfiguration.copyParams(commonData, s)
    binder.copyTo(s.flaskOptions)
  }

  override fun createEditor(): JPanel {
    // Completion for application names comes from a provider that is handed this editor as well as
    // the project.
    val appComponent = TextFieldWithCompletion(conf.project, AppNamesCompletionProvider(this, conf.project), "", true, true, true)
    binder.bindText(FlaskRunServerOptions::application, appComponent)

    val flaskDebugComponent = JBCheckBox()
    binder.bindBool(FlaskRunServerOptions::flaskDebug, flaskDebugComponent.model)

    val flaskEnvComponent = JBTextField()
    binder.bindText(FlaskRunServerOptions::flaskEnv, flaskEnvComponent)

    val pathTargetComponent = TextFieldWithBrowseButton().apply {
      addBrowseFolderListener(PyBrowseActionListener(conf))
    }

    // Symbol lookup is scoped to the configuration's module if one is set, otherwise to the
    // project with the configuration's SDK.
    val context: ContextAnchor =
      conf.module?.let { ModuleBasedContextAnchor(it) }
      ?: ProjectSdkContextAnchor(conf.project, conf.sdk)
    // The browse filter accepts only PsiFileSystemItem elements, such as files and directories.
    val moduleTargetComponent = PySymbolFieldWithBrowseButton(context, { it is PsiFileSystemItem })
    val customTargetComponent = JBTextField()
    // A 1×1 grid has room for a single component, which is the currently active target field.
    val targetBoxesPanelComponent = JPanel(GridLayout(1, 1))

    // Only the component of the selected target type is shown in the target panel
    val targetFields =
      binder.bindText(FlaskRunServerOptions::target,
                      addField = { targetBoxesPanelComponent.add(it) },
                      removeField = targetBoxesPanelComponent::remove)


    val enumToButtons = PyRunTargetVariant.values().map { targetType ->
      targetType to JRadioButton(targetType.customName).apply {
        // Each radio button switches the target panel to the field for its variant: a module
        // symbol, a browsed path, or free text.
        addItemListener {
          when (targetType) {
            PyRunTargetVariant.PYTHON -> targetFields.activate(moduleTargetComponent)
            PyRunTargetVariant.PATH -> targetFields.activate(pathTargetComponent)
            PyRunTargetVariant.CUSTOM -> targetFields.activate(customTargetComponent)
          }
        }
      }
    }.toMap()
    // The selected radio button starts from the target type stored in the configuration's Flask
    // options.
    binder.bindEnum(FlaskRunServerOptions::targetType, enumToButtons, conf.flaskOptions.targetType)

    // The grid has one row and one column per variant, so three variants lay out as 1×3.
    val targetTypePanel = JPanel(GridLayout(1, enumToButtons.size)).apply {
      for (radio in enumToButtons.values) {
        add(radio)
      }
    }

    return JPanel(BorderLayout()).apply {
      // options for fields
      add(FormBuilder()
            .setAlignLabelOnRight(false)
            .addLabeledComponent(PythonProBundle.message("flask.target.type"), targetTypePanel)
            .addLabeledComponent(PythonProBundle.message("flask.target"), targetBoxesPanelComponent)
            .addLabeledComponent(PythonProBundle.message("flask.app"), appComponent)
            .addLabeledComponent(PythonProBundle.message("flask.additional.options"), JBTextField().also {
              // This field has no other reference, so its binding is the only link between its
              // text and additionalOptions.
              binder.bindText(FlaskRunServerOptions::additionalOptions, it)
            })
            .addLabeledComponent(JBLabel("FLASK_ENV:"), flaskEnvComponent)
            .addLabeledComponent(JBLabel("FLASK_DEBUG:"), flaskDebugComponent)
            .panel, "North")

      // The shared Python options panel sits below the Flask form in the BorderLayout.
      add(commonData.mainPanel, "South")
    }
  }
}
