// Stand-in for the IDE host's ValidationResult: OK, or an error message for a settings form.
package com.intellij.facet.ui;

public final class ValidationResult {
  public static final ValidationResult OK = new ValidationResult(null);
  public final String errorMessage;

  public ValidationResult(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public boolean isOk() {
    return errorMessage == null;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
