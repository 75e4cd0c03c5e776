/*
 * Read-only file type for the DjangoUrlPath language, named and described by its id, with
 * extension urlpath and no icon.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.fileTypes.LanguageFileType

object DjangoUrlFileType : LanguageFileType(DjangoUrlPathLanguage) {

  override fun getName(): String = DjangoUrlPathLanguage.id

  override fun getDescription(): String = DjangoUrlPathLanguage.id

  override fun getDefaultExtension(): String = "urlpath"

  override fun getIcon() = null

  override fun isReadOnly(): Boolean = true
}
