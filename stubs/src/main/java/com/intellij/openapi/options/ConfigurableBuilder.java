// Stand-in for the IDE host's ConfigurableBuilder: a settings page of check boxes bound to getters and setters; its
// component is a plain panel of JCheckBoxes, apply() writes them back.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Getter;
import com.intellij.openapi.util.Setter;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public abstract class ConfigurableBuilder {
  private final List<JCheckBox> myBoxes = new ArrayList<>();
  private final List<Getter<Boolean>> myGetters = new ArrayList<>();
  private final List<Setter<Boolean>> mySetters = new ArrayList<>();
  private String myTitle;

  protected void setTitle(String title) {
    myTitle = title;
  }

  public String getDisplayName() {
    return myTitle;
  }

  protected void checkBox(String title, Getter<Boolean> getter, Setter<Boolean> setter) {
    myBoxes.add(new JCheckBox(title));
    myGetters.add(getter);
    mySetters.add(setter);
  }

  public JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    myBoxes.forEach(panel::add);
    reset();
    return panel;
  }

  public void reset() {
    for (int i = 0; i < myBoxes.size(); i++) myBoxes.get(i).setSelected(myGetters.get(i).get());
  }

  public boolean isModified() {
    for (int i = 0; i < myBoxes.size(); i++) {
      if (myBoxes.get(i).isSelected() != myGetters.get(i).get()) return true;
    }
    return false;
  }

  public void apply() {
    for (int i = 0; i < myBoxes.size(); i++) mySetters.get(i).set(myBoxes.get(i).isSelected());
  }
}
