/*
 * Registers the shared Jinja2 file type with the platform by passing it to the consumer it is
 * given.
 */
package com.jetbrains.jinja2;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

public class Jinja2FileTypeFactory extends FileTypeFactory {
  @Override
  public void createFileTypes(@NotNull final FileTypeConsumer consumer) {
    consumer.consume(Jinja2FileType.INSTANCE);
  }
}
