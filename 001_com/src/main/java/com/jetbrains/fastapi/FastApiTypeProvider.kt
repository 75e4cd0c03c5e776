/*
 * Gives variables assigned from a FastAPI router call the instance type of that router class. For
 * `app = FastAPI()`, the target `app` has callee name `FastAPI`, which is resolved in the file's
 * scope; the first result that is a class listed in fastApiRouteNames becomes the type.
 */
package com.jetbrains.fastapi

import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyPsiFacade
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.resolve.PyResolveUtil
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.PyTypeProviderBase
import com.jetbrains.python.psi.types.PyTypeUtil
import com.jetbrains.python.psi.types.TypeEvalContext

class FastApiTypeProvider : PyTypeProviderBase() {
  override fun getReferenceType(referenceTarget: PsiElement,
                                context: TypeEvalContext,
                                anchor: PsiElement?): PyType? {
    val target = referenceTarget as? PyTargetExpression ?: return null
    // Targets not assigned from a call have no callee name and get no type from here.
    val calleeName = target.calleeName ?: return null

    val file = target.containingFile as PyFile
    // First resolved class that is one of the FastAPI router classes
    val element = PyResolveUtil.resolveQualifiedNameInScope(calleeName, file, context)
      .firstOrNull { it is PyClass && it.qualifiedName in fastApiRouteNames } as PyClass?
                  ?: return null
    return PyPsiFacade.getInstance(target.project).createClassType(element, false)
  }
}
