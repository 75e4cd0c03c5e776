// Stand-in for the IDE host's Presentation: text, description, icon, enabled and visible.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public final class Presentation {
  private String myText;
  private String myDescription;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation() {
  }

  public Presentation(String text) {
    myText = text;
  }

  public String getText() { return myText; }

  /**
   * The text is kept exactly as given, whereas the IDE's setText also takes a mnemonic marker out
   * of the text.
   */
  public void setText(String text) { myText = text; }

  public String getDescription() { return myDescription; }

  public void setDescription(String description) { myDescription = description; }

  public Icon getIcon() { return myIcon; }

  public void setIcon(Icon icon) { myIcon = icon; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) { myVisible = visible; }

  public boolean isEnabledAndVisible() {
    return myEnabled && myVisible;
  }

  public void setEnabledAndVisible(boolean value) {
    myEnabled = value;
    myVisible = value;
  }

  public Presentation clone() {
    Presentation copy = new Presentation(myText);
    copy.myDescription = myDescription;
    copy.myIcon = myIcon;
    copy.myEnabled = myEnabled;
    copy.myVisible = myVisible;
    return copy;
  }
}
