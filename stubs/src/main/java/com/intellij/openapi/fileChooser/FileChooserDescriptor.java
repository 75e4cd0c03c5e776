// Stand-in for the IDE host's FileChooserDescriptor: what a file chooser lets the user pick.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private String myTitle;

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
