// Stand-in for the IDE host's OpenInBrowserRequest: the file "Open in Browser" is asked for.
package com.intellij.ide.browsers;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OpenInBrowserRequest {
  private final PsiFile myFile;

  public OpenInBrowserRequest(PsiFile file) {
    myFile = file;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Project getProject() {
    return myFile.getProject();
  }
}
