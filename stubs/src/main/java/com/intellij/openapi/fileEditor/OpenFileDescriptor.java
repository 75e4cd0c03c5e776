// Stand-in for the IDE host's OpenFileDescriptor: a place in a file; navigating opens the file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, -1, -1);
  }

  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    myProject = project;
    myFile = file;
    myLine = line;
    myColumn = column;
  }

  public VirtualFile getFile() { return myFile; }

  public int getLine() { return myLine; }

  @Override
  public void navigate(boolean requestFocus) {
    // This opens the file without going to the line and column. The IDE also moves to that place.
    FileEditorManager.getInstance(myProject).openFile(myFile, requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myFile.isValid();
  }

  @Override
  public String toString() {
    return myFile.getPath() + ":" + myLine;
  }
}
