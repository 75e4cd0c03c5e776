// Stand-in for the IDE host's FileTypeFactory: the older way to contribute file types (fileTypeFactory extension).
package com.intellij.openapi.fileTypes;

public abstract class FileTypeFactory {
  public abstract void createFileTypes(FileTypeConsumer consumer);
}
