/*
 * Singleton language DjangoUrlPath, referenced by the parser, file and element types.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.lang.Language

object DjangoUrlPathLanguage : Language("DjangoUrlPath")
