/*
 * Declares the file type for the URL path language, with both its name and its description taken
 * from the language id.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.fileTypes.LanguageFileType

object DjangoUrlFileType : LanguageFileType(DjangoUrlPathLanguage) {
    override fun getDefaultExtension(): String {
        return "urlpath"
    }

    override fun getDescription(): String {
        return DjangoUrlPathLanguage.id
    }

    override fun getName(): String {
        return DjangoUrlPathLanguage.id
    }

    /**
     * No icon is supplied.
     */
    override fun getIcon(): Nothing? {
        return null
    }
}
