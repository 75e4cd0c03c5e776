/*
 * Singleton file type tying template files to DjangoTemplateLanguage, with a localized description
 * and the Django icon.
 */
package com.jetbrains.jinja2.template

import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.TemplateLanguageFileType
import com.jetbrains.django.ui.DjangoBundle
import icons.PythonUltimateIcons
import javax.swing.Icon

/**
 * The Django template file type (HTML with Django tags by default).
 */
object DjangoTemplateFileType : LanguageFileType(DjangoTemplateLanguage.INSTANCE), TemplateLanguageFileType {
  /**
   * Identifier of the file type; "djhtml" below is the extension offered for new files of this
   * type.
   */
  override fun getName(): String = "DjangoTemplate"

  override fun getDescription(): String = DjangoBundle.message("filetype.django.template.description")

  override fun getDefaultExtension(): String = "djhtml"

  override fun getIcon(): Icon = PythonUltimateIcons.Django.DjangoLogo
}
