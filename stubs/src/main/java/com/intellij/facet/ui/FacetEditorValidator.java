// Stand-in for the IDE host's FacetEditorValidator: a check of a settings form.
package com.intellij.facet.ui;

public abstract class FacetEditorValidator {
  public abstract ValidationResult check();
}
