/*
 * Gathers the classes a Python file can use, both its own top-level classes and classes reached
 * through its imports, and passes each through a caller-supplied transform that drops a class by
 * returning null. Both sources are lazy sequences, with the file's own classes ahead of imported
 * ones.
 */
package com.jetbrains.django.model.applications

import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFromImportStatement
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.PyModuleType
import com.jetbrains.python.psi.types.PyUnionType
import com.jetbrains.python.psi.types.TypeEvalContext

fun <T : Any> PyFile.getMappedClassesFromFileAndImports(context: TypeEvalContext, transform: (PyClass) -> T?): List<T> {
  val classesFromFile = topLevelClasses.asSequence()
  val classesFromImports = topLevelClassesFromImports(this, context)
  return (classesFromFile + classesFromImports).mapNotNull(transform).toList()
}

private fun topLevelClassesFromImports(file: PyFile, context: TypeEvalContext): Sequence<PyClass> {
  return file.importBlock.asSequence().flatMap {
    val mappedImportedClasses = it.importElements.asSequence()
      .mapNotNull { it.importReferenceExpression as? PyTypedElement }.mapNotNull {
        // A union gives the class of its first class-typed member. Module or other types give
        // nothing. For example, an import typed as a union of None and a class yields that class.
        when (val elementType = context.getType(it)) {
          is PyClassType -> elementType.pyClass
          is PyUnionType -> (elementType.members.firstOrNull { it is PyClassType } as? PyClassType)?.pyClass
          else -> null
        }
      }
    // Star imports pull in every top-level class of the imported module
    val importedClasses = (it as? PyFromImportStatement)?.let { stmt ->
      getImportedModule(stmt, context)?.topLevelClasses?.asSequence()
    } ?: emptySequence()
    // Within each statement, named imports come before star-imported classes, so the result
    // follows the order of the import block.
    mappedImportedClasses + importedClasses
  }
}

/**
 * Returns null unless the statement is a star import. Otherwise it returns the module that the
 * import source's type resolves to, or null when that type is not a module type.
 */
private fun getImportedModule(fromImportStatement: PyFromImportStatement, context: TypeEvalContext): PyFile? =
  when (fromImportStatement.starImportElement) {
    null -> null
    else ->
      fromImportStatement.importSource?.let { context.getType(it) as? PyModuleType }?.module
  }
