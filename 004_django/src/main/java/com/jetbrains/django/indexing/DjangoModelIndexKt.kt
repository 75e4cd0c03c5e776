/*
 * Defines the ID for the Django model index and its input filter, which admits only Python-type
 * files; DjangoModelIndex supplies both through getName and getInputFilter.
 */
@file:JvmName("DjangoModelIndexKt")

package com.jetbrains.django.indexing

import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.ID
import com.jetbrains.python.PythonFileType
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
val DJANGO_MODEL_INDEX_ID: ID<DjangoModelIndex.ModelIndexed, Void?> = ID.create("Python.Django.Models")

internal val MODEL_PYTHON_FILE_FILTER: DefaultFileTypeSpecificInputFilter = object : DefaultFileTypeSpecificInputFilter(PythonFileType.INSTANCE) {}
