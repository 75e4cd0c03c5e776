/*
 * Edits a FastAPI run configuration in a form that joins a file path, app name and extra options
 * row with the shared Python options panel. Text fields are bound to FastApiRunOptions properties
 * through one FieldBinder while the form is built, so resetEditorFrom and applyEditorTo can move
 * values between the configuration and the UI in either direction. The common panel is synced
 * separately through AbstractPythonRunConfiguration.copyParams.
 */
package com.jetbrains.fastapi

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import com.jetbrains.python.PythonProBundle
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PyBrowseActionListener
import com.jetbrains.python.run.PyCommonOptionsFormFactory
import com.jetbrains.ui.fieldBinding.FieldBinder

import javax.swing.JComponent

class FastApiRunSettingsEditor(private val configuration: FastApiRunConfiguration) : SettingsEditor<FastApiRunConfiguration>() {
  private val common = PyCommonOptionsFormFactory.getInstance().createForm(configuration.commonOptionsFormData)
  /**
   * Holds the field bindings added in createEditor; copyFrom and copyTo only reach fields
   * registered there.
   */
  private val binder = FieldBinder<FastApiRunOptions>()

  override fun resetEditorFrom(settings: FastApiRunConfiguration) {
    AbstractPythonRunConfiguration.copyParams(settings, common)
    binder.copyFrom(settings.fastApiOptions)
  }

  override fun applyEditorTo(settings: FastApiRunConfiguration) {
    AbstractPythonRunConfiguration.copyParams(common, settings)
    binder.copyTo(settings.fastApiOptions)
  }

  override fun createEditor(): JComponent {
    val filePath = TextFieldWithBrowseButton().apply {
      addBrowseFolderListener(PyBrowseActionListener(configuration))

      binder.bindText(FastApiRunOptions::file, this)
    }

    return panel {
      row(PythonProBundle.message("fastapi.run.options.file.path")) {
        cell(filePath).align(AlignX.FILL)
      }
      row(PythonProBundle.message("fastapi.run.options.app.name")) {
        textField().align(AlignX.FILL).applyToComponent {
          // Placeholder shown only while the app name field is empty.
          emptyText.text = PythonProBundle.message("fastapi.run.options.autodetect")
          binder.bindText(FastApiRunOptions::appName, this)
        }
      }
      row(PythonProBundle.message("fastapi.run.options.additional.options")) {
        // Initial text before any stored options are copied in by resetEditorFrom through the
        // binding below.
        textField().text("--reload")
          .applyToComponent { binder.bindText(FastApiRunOptions::additionalOptions, this)  }
          .align(AlignX.FILL)
          .comment(PythonProBundle.message("fastapi.run.options.uvicorn.hint"))
      }
      row {
        cell(common.mainPanel).align(AlignX.FILL)
      }
    }
  }
}
