// Stand-in for the IDE host's FileSaverDescriptor: the title, description and extensions of a save dialog.
package com.intellij.openapi.fileChooser;

public class FileSaverDescriptor {
  private final String myTitle;
  private final String myDescription;
  private final String[] myExtensions;

  public FileSaverDescriptor(String title, String description, String... extensions) {
    myTitle = title;
    myDescription = description;
    myExtensions = extensions;
  }

  public String getTitle() { return myTitle; }

  public String[] getFileExtensions() { return myExtensions; }
}
