// Stand-in for the IDE host's FileTypeFactory: registers file types by code (extension point fileTypeFactory).
package com.intellij.openapi.fileTypes;

public abstract class FileTypeFactory {
  public abstract void createFileTypes(FileTypeConsumer consumer);
}
