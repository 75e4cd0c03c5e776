/*
 * Registers the web2py template file type with the platform when file types are collected through
 * the consumer.
 */
package com.jetbrains.web2py.templates.file;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

public class Web2PyFileTypeFactory extends FileTypeFactory {
  public void createFileTypes(final @NotNull FileTypeConsumer consumer) {
    consumer.consume(Web2PyFileType.INSTANCE);
  }
}
