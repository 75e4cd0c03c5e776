// Stand-in for the IDE host's FacetValidatorsManager.
package com.intellij.facet.ui;

public interface FacetValidatorsManager {
  /**
   * The validator is dropped here, so it never runs; the IDE registers it to be checked on
   * validate.
   */
  default void registerValidator(FacetEditorValidator validator, javax.swing.JComponent... componentsToWatch) {
  }

  void validate();
}
