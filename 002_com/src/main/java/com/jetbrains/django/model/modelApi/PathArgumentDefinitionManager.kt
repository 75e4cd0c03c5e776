/*
 * Handles path-style URL calls: reads the URL path parameter, finds the URL path file injected
 * into it, and wraps each argument definition in that file. Each wrapper takes its name from the
 * definition and its pattern from the argument type.
 */
package com.jetbrains.django.model.modelApi

import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.DjangoFunctionParams
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathFile
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition

internal object PathArgumentDefinitionManager :
  ArgumentDefinitionManager<DjangoUrlPathArgDefinition, DjangoUrlPathFile>(
    languageFile = DjangoUrlPathFile::class.java,
    parameter = DjangoFunctionParams.URL_PATH
  ) {

    override val function: DjangoFQNamesProvider = DjangoFQNamesProvider.URL_PATH_FUNCTION

    override fun getUrlArgumentsFromFile(file: DjangoUrlPathFile): List<DjangoUrlArgumentDefinition<DjangoUrlPathArgDefinition>> =
      file.getArgumentDefinitions().map { PathArgumentDefinition(it) }

    private class PathArgumentDefinition(definition: DjangoUrlPathArgDefinition) :
      DjangoUrlArgumentDefinition<DjangoUrlPathArgDefinition>(definition) {
        /**
         * Read once at construction, unlike pattern and isValid, which re-read the element through
         * the pointer on each access.
         */
        override val name: String = definition.argName.text!!

        override val pattern: String? get() = element?.argType?.text

        // Only "int" arguments can be checked; for other types validity is unknown
        override fun isValid(text: String): Boolean? {
          // For example "42" gives true and "4x" false; a lost element falls through to null.
          if (element?.argType?.literal?.text == "int") return text.toIntOrNull() != null
          return null
        }
      }
  }
