/*
 * Registers Mako files with the platform by handing the single MakoFileType instance to the
 * consumer, which maps it under its default extension.
 */
package com.jetbrains.mako;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

public class MakoFileTypeFactory extends FileTypeFactory {
  @Override
  public void createFileTypes(@NotNull FileTypeConsumer consumer) {
    consumer.consume(MakoFileType.INSTANCE);
  }
}
