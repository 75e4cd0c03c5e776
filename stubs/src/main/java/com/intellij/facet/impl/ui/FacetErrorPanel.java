// Stand-in for the IDE host's FacetErrorPanel: a label showing the first error of the validators registered with it.
package com.intellij.facet.impl.ui;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class FacetErrorPanel {
  private final JLabel myLabel = new JLabel();
  private final List<FacetEditorValidator> myValidators = new ArrayList<>();
  private final FacetValidatorsManager myManager = new FacetValidatorsManager() {
    @Override
    public void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch) {
      myValidators.add(validator);
    }

    @Override
    public void validate() {
      String error = null;
      for (FacetEditorValidator validator : myValidators) {
        ValidationResult result = validator.check();
        if (!result.isOk()) {
          error = result.getErrorMessage();
          break;
        }
      }
      myLabel.setText(error == null ? "" : error);
    }
  };

  public FacetValidatorsManager getValidatorsManager() {
    return myManager;
  }

  public JComponent getComponent() {
    return myLabel;
  }
}
