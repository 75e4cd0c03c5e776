/*
 * Hands the DjangoUrlPath file type to the platform's file type consumer.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.intellij.openapi.fileTypes.FileTypeFactory

object DjangoUrlPathParserFileTypeFactory : FileTypeFactory() {

  override fun createFileTypes(consumer: FileTypeConsumer) {
    consumer.consume(DjangoUrlFileType)
  }
}
