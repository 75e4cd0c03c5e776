/*
 * Meta attribute names for form completion: field-based names, dictionary-keyed names, then
 * "model".
 */
package com.jetbrains.django.codeInsight.djangoForms

import com.intellij.util.ArrayUtil

val META_FIELDS = ArrayUtil.mergeArrays(DjangoFormWrapper.FIELD_BASED_META_FIELDS,
                                        *ArrayUtil.mergeArrays(DjangoFormWrapper.META_FIELDS_DICT_FIELD_KEY, "model"))
