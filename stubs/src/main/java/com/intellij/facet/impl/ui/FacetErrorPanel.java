// Stand-in for the IDE host's FacetErrorPanel: a label showing the first error of the validators registered with it,
// validated again when the text of a watched field changes.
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
      for (JComponent component : componentsToWatch) {
        // Only text components are watched here, so edits elsewhere do not trigger validation; the
        // real panel also re-validates on changes to other watched components such as check boxes
        // and combo boxes.
        if (!(component instanceof javax.swing.text.JTextComponent)) continue;
        ((javax.swing.text.JTextComponent)component).getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
          @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { validate(); }
          @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { validate(); }
          @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { validate(); }
        });
      }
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
