// Stand-in for the IDE host's FileTypeConsumer: takes the file types a FileTypeFactory registers.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  void consume(FileType fileType);
}
