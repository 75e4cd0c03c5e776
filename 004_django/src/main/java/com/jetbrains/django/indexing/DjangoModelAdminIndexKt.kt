/*
 * Defines the ID that names the Django model-admin index and the input filter that admits only
 * Python-type files; DjangoModelAdminIndex returns both from getName and getInputFilter.
 */
@file:JvmName("DjangoModelAdminIndexKt")

package com.jetbrains.django.indexing

import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter
import com.intellij.util.indexing.ID
import com.jetbrains.python.PythonFileType
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
val DJANGO_MODEL_ADMIN_INDEX_ID: ID<DjangoModelAdminIndex.ModelAdminIndexed, Void?> = ID.create("Python.Django.ModelAdmins")

internal val ADMIN_PYTHON_FILE_FILTER: DefaultFileTypeSpecificInputFilter = object : DefaultFileTypeSpecificInputFilter(PythonFileType.INSTANCE) {}
