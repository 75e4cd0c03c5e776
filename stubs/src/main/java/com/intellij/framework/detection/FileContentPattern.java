// Stand-in for the IDE host's FileContentPattern: only what this plug-in calls (a condition on a file handed to the
// detection index).
package com.intellij.framework.detection;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;
import com.intellij.util.indexing.FileContent;

public final class FileContentPattern implements ElementPattern<FileContent> {
  private final String myName;

  private FileContentPattern(String name) {
    myName = name;
  }

  public static FileContentPattern fileContent() {
    return new FileContentPattern(null);
  }

  public FileContentPattern withName(String name) {
    return new FileContentPattern(name);
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    return o instanceof FileContent content && (myName == null || myName.equals(content.getFileName()));
  }
}
