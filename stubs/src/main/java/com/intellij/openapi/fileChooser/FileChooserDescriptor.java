// Stand-in for the IDE host's FileChooserDescriptor: what a file chooser lets the user pick.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;

  /**
   * Only the file and folder flags are kept here. The IDE's descriptor also keeps the jar and
   * multiple-choice flags.
   */
  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
  }

  public FileChooserDescriptor withTreeRootVisible(boolean isTreeRootVisible) {
    return this;
  }

  public void setShowFileSystemRoots(boolean showFileSystemRoots) {
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }
  private String myTitle;

  public void setDescription(String description) {
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
