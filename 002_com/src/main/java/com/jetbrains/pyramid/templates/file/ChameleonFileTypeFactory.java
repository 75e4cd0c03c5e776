/*
 * Registers the Chameleon file type by passing its single instance to the consumer, with no extra
 * extension patterns.
 */
package com.jetbrains.pyramid.templates.file;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

public class ChameleonFileTypeFactory extends FileTypeFactory {
  @Override
  public void createFileTypes(@NotNull FileTypeConsumer consumer) {
    consumer.consume(ChameleonFileType.INSTANCE);
  }
}
