/*
 * Bundles a model field's assignment target, optional type, name and class type; fieldTypeName is
 * null whenever fieldType is null.
 */
package com.jetbrains.django.model.modelApi

import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.PyType

class DjangoField(val field: PyTargetExpression, val fieldType: PyType?, val name: String, val realFieldClass: PyClassType) {
  val fieldTypeName: String? get() = fieldType?.name

  override fun toString(): String = name
}
