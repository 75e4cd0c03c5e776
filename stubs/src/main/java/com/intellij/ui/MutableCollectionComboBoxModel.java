// Stand-in for the IDE host's MutableCollectionComboBoxModel: a combo box model over a list that can change.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;

public class MutableCollectionComboBoxModel<T> extends DefaultComboBoxModel<T> {
  public MutableCollectionComboBoxModel() {
  }
}
