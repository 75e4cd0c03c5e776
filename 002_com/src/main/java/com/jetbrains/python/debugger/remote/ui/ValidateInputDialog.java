/*
 * Dialog base with debounced validation. scheduleValidation cancels pending requests and queues
 * doValidation on the Swing thread after getValidationDelay milliseconds, so rapid repeated calls
 * run it only once. doOKAction validates immediately and calls doBeforeOKAction and then closes
 * only when validation passes.
 */
package com.jetbrains.python.debugger.remote.ui;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.Alarm;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public abstract class ValidateInputDialog extends DialogWrapper {

  private static final int VALIDATION_DELAY = 400;

  public static ValidationResult VALID = new ValidationResult(true, "");
  private final Alarm myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD);
  protected final Project myProject;

  protected ValidateInputDialog(@Nullable final Project project) {
    super(project);
    myProject = project;
    // This runs inside the base constructor, before subclass fields are initialized, so overrides
    // of isOKActionEnabledOnInit must not read subclass state.
    setOKActionEnabled(isOKActionEnabledOnInit());
  }

  protected abstract boolean isOKActionEnabledOnInit();

  protected abstract boolean doValidation();

  protected final void scheduleInitialValidation() {
    // Defers queuing until pending Swing events have been processed.
    SwingUtilities.invokeLater(() -> scheduleValidation());
  }

  @Override
  protected void doOKAction() {
    if (!doValidation()) {
      return;
    }
    doBeforeOKAction();
    super.doOKAction();
  }

  protected void doBeforeOKAction() {
  }

  protected final void scheduleValidation() {
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(() -> doValidation(), getValidationDelay(), ModalityState.current());
  }

  protected int getValidationDelay() {
    return VALIDATION_DELAY;
  }

  @Nullable
  public final Project getProject() {
    return myProject;
  }


  protected static class ValidationResult {
    private final boolean myIsValid;
    private final String myErrorMessage;

    public ValidationResult(final boolean isValid, final String errorMessage) {
      myIsValid = isValid;
      myErrorMessage = errorMessage;
    }

    public boolean isValid() {
      return myIsValid;
    }

    public String getErrorMessage() {
      return myErrorMessage;
    }
  }
}
