// Stand-in for the IDE host's FileTypeConsumer: takes the file types a FileTypeFactory makes.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  void consume(FileType fileType);
}
