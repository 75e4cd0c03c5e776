/*
 * Wraps a Python class that subclasses the admin base named by
 * DjangoFQNamesProvider.MODEL_ADMIN_CLASS. Instances come only from createFrom, which checks the
 * subclassing. They then report whether the class's file lies under an application root and which
 * models its register decorators name.
 */
package com.jetbrains.django.model.modelApi

import com.intellij.openapi.vfs.VfsUtilCore
import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModel
import com.jetbrains.python.nameResolver.NameResolverTools
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.types.TypeEvalContext

class DjangoAdminClass private constructor(val adminClass: PyClass) {

  fun isDefinedInApplication(applicationModel: DjangoUnnamedApplicationModel): Boolean {
    // The false flag makes the check non-strict, so a file that is itself the root folder also
    // counts.
    return VfsUtilCore.isAncestor(applicationModel.applicationRootFolder.virtualFile, adminClass.containingFile.virtualFile, false)
  }

  fun getRegisteredModelsFromAnnotation(): List<PyReferenceExpression> {
    val decorators = adminClass.decoratorList?.decorators ?: return emptyList()
    // Only decorators written as calls to the register shortcut count. From their arguments only
    // reference expressions are kept, so keyword arguments and call arguments are dropped.
    return decorators.mapNotNull { it.expression as? PyCallExpression }
      .filter { NameResolverTools.isCalleeShortCut(it, DjangoFQNamesProvider.ADMIN_REGISTER_DECORATOR) }
      .flatMap { it.arguments.filterIsInstance<PyReferenceExpression>() }
  }

  companion object {
    fun createFrom(pyClass: PyClass, context: TypeEvalContext): DjangoAdminClass? {
      return if (NameResolverTools.isSubclass(pyClass, DjangoFQNamesProvider.MODEL_ADMIN_CLASS, context)) {
        DjangoAdminClass(pyClass)
      }
      else {
        null
      }
    }
  }
}
