/*
 * Handles regex-style URL calls: the regular expression injected into the regex parameter supplies
 * its groups, each wrapped as an argument definition named by its group.
 */
package com.jetbrains.django.model.modelApi

import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.DjangoFunctionParams
import com.jetbrains.extensions.asPattern
import org.intellij.lang.regexp.RegExpFile
import org.intellij.lang.regexp.psi.RegExpGroup

internal object RegexArgumentDefinitionManager :
    ArgumentDefinitionManager<RegExpGroup, RegExpFile>(
        languageFile = RegExpFile::class.java,
        parameter = DjangoFunctionParams.URL_REGEX
    ) {

        override val function: DjangoFQNamesProvider = DjangoFQNamesProvider.URL_OR_RE_PATH_FUNCTION

        override fun getUrlArgumentsFromFile(file: RegExpFile): List<DjangoUrlArgumentDefinition<RegExpGroup>> = file.groups.map { RegexArgumentDefinition(it) }

        private class RegexArgumentDefinition(group: RegExpGroup) : DjangoUrlArgumentDefinition<RegExpGroup>(group) {
            /**
             * Null when the group has no name.
             */
            override val name: String? = group.groupName

            override val pattern: String? get() = element?.pattern?.text

            /**
             * Tests the whole text against the group's own inner pattern with matches(), not a
             * partial find; null when the element or its pattern is gone.
             */
            override fun isValid(text: String) = element?.pattern?.asPattern()?.matcher(text)?.matches()
        }
    }
