// Stand-in for the IDE host's FileTemplate: a named template of a new file's text.
package com.intellij.ide.fileTemplates;

public class FileTemplate {
  private final String myName;

  FileTemplate(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
