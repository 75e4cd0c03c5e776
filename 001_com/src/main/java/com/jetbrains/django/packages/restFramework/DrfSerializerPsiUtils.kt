/*
 * Extension checks that classify Django REST framework serializer PSI. The attribute checks
 * resolve the callee of the call assigned to a target to a class. They then test it against a base
 * class name from DrfFQNamesProvider, using the caller's type evaluation context. The method check
 * looks only at a function's parameters and name.
 */
package com.jetbrains.django.packages.restFramework

import com.jetbrains.django.packages.restFramework.ref.DrfFQNamesProvider
import com.jetbrains.python.nameResolver.NameResolverTools
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.types.TypeEvalContext

object DrfSerializerPsiUtils {

  /**
   * Only a target assigned a call whose callee resolves to a class yields a class. For example, `x
   * = CharField()` yields CharField. A literal, a plain name or a callee resolving to a function
   * gives null.
   */
  private fun PyTargetExpression.resolveReferencedClass(): PyClass? {
    val resolved = this.findAssignedValue()
                     ?.let { it as? PyCallExpression }
                     ?.callee
                     ?.reference
                     ?.resolve()
                   ?: return null

    return resolved as? PyClass
  }

  fun PyClass.isModelSerializerClass(typeEvalContext: TypeEvalContext): Boolean {
    return NameResolverTools.isSubclass(this, DrfFQNamesProvider.MODEL_SERIALIZER_CLASS, typeEvalContext)
  }

  fun PyTargetExpression.isSerializerField(typeEvalContext: TypeEvalContext): Boolean {
    val referencedClass = this.resolveReferencedClass() ?: return false

    return NameResolverTools.isSubclass(referencedClass, DrfFQNamesProvider.FIELD_CLASS, typeEvalContext)
  }

  fun PyTargetExpression.isSerializerMethodField(typeEvalContext: TypeEvalContext): Boolean {
    val referencedClass = this.resolveReferencedClass() ?: return false

    return NameResolverTools.isSubclass(referencedClass, DrfFQNamesProvider.SERIALIZER_METHOD_FIELD_CLASS, typeEvalContext)
  }

  /**
   * A serializer method takes exactly one parameter besides `self` and its name starts with `get_`.
   */
  fun PyFunction.isValidSerializerMethod(): Boolean {
    val paramsCount = this.parameterList
      .parameters
      .filterNot { it.isSelf }
      .size

    // For `def get_total(self, obj)` the count is 1 and the name starts with get_, so this returns
    // true. `def get_total(self)` gives a count of 0 and returns false, and a null name also
    // returns false.
    return when {
      paramsCount != 1 -> false
      else -> this.name?.startsWith("get_") ?: false
    }
  }
}
