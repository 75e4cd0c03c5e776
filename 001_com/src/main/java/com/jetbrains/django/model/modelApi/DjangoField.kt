/*
 * Describes one model field: its assignment target, inferred type, name and resolved field class.
 * toString prints just the name.
 */
package com.jetbrains.django.model.modelApi

import com.jetbrains.python.psi.PyBoolLiteralExpression
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.PyType

class DjangoField(val field: PyTargetExpression,
                          val fieldType: PyType?,
                          val name: String,
                          val realFieldClass: PyClassType) {

  val fieldTypeName: String?
    get() = fieldType?.name

  /**
   * Only a boolean literal is read as written. Any other primary_key expression, such as a
   * variable, counts as true. A missing call or keyword gives false.
   */
  val isPrimaryKey: Boolean
    get() {
      val callExpression = this.field.findAssignedValue() as? PyCallExpression ?: return false

      val primaryKeyNode = callExpression.getKeywordArgument("primary_key") ?: return false

      if (primaryKeyNode is PyBoolLiteralExpression) {
        return primaryKeyNode.value
      }
      return true
    }

  override fun toString(): String {
    return name
  }
}
