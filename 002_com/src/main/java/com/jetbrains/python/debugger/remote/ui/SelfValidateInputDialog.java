/*
 * Dialog base where subclasses report validity by returning a ValidationResult from isValid.
 * doValidation turns that result into the OK button's enabled state and the shown error text, and
 * returns the verdict.
 */
package com.jetbrains.python.debugger.remote.ui;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class SelfValidateInputDialog extends ValidateInputDialog {

  protected SelfValidateInputDialog(final Project project) {
    super(project);
  }

  @NotNull
  protected abstract ValidationResult isValid();

  @Override
  protected final boolean doValidation() {
    final ValidationResult validationResult = isValid();
    setOKActionEnabled(validationResult.isValid());
    setErrorText(validationResult.getErrorMessage());
    return validationResult.isValid();
  }

  @Override
  protected abstract boolean isOKActionEnabledOnInit();
}
