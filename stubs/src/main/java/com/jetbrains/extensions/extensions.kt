// Stand-in for the host Python plug-in's extension functions (run targets, modules, qualified names).
package com.jetbrains.extensions

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.QualifiedName
import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.psi.PyQualifiedNameOwner
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.run.targetBasedConfiguration.TargetWithVariant

/** The module's interpreter: the project SDK. */
fun Module.getSdk(): Sdk? = ProjectRootManager.getInstance(project).projectSdk

/** A path target names a file; a module target is a dotted name. */
fun TargetWithVariant.isWellFormed(): Boolean {
  val target = target ?: return false
  return when (targetType) {
    PyRunTargetVariant.PYTHON -> target.split('.').all { it.isNotEmpty() && it.all { c -> c == '_' || c.isLetterOrDigit() } }
    PyRunTargetVariant.PATH -> target.isNotBlank()
    PyRunTargetVariant.CUSTOM -> true
  }
}

fun TargetWithVariant.asVirtualFile(): VirtualFile? =
  if (targetType == PyRunTargetVariant.PATH) target?.let { LocalFileSystem.getInstance().findFileByPath(it) } else null

/** The file a path target names, or the module file a dotted target names under the working directory. */
fun TargetWithVariant.asPsiElement(configuration: AbstractPythonRunConfiguration<*>): PsiElement? {
  val file = when (targetType) {
    PyRunTargetVariant.PATH -> asVirtualFile()
    PyRunTargetVariant.PYTHON -> target?.let {
      LocalFileSystem.getInstance().findFileByPath(configuration.workingDirectorySafe + "/" + it.replace('.', '/') + ".py")
    }
    PyRunTargetVariant.CUSTOM -> null
  } ?: return null
  return PsiManager.getInstance(configuration.project).findFile(file)
}

/** The dotted name of a file under its project folder. */
fun PsiFile.getQName(): QualifiedName? {
  val root = project.baseDir ?: return null
  val path = VfsUtil.findRelativePath(root, virtualFile ?: return null, '/') ?: return null
  return QualifiedName.fromComponents(path.removeSuffix(".py").split('/'))
}

/** The element's qualified name is one of the names, or one of them names it through a package that re-exports it. */
fun FQNamesProvider.isNameMatches(element: PyQualifiedNameOwner): Boolean {
  val qualifiedName = element.qualifiedName ?: return false
  if (names.contains(qualifiedName)) return true
  val context = com.jetbrains.python.psi.resolve.PyResolveImportUtil.fromFoothold(element)
  return names.any {
    it.substringAfterLast('.') == qualifiedName.substringAfterLast('.') &&
    com.jetbrains.python.psi.resolve.PyResolveImportUtil.resolveTopLevelMember(QualifiedName.fromDottedString(it), context) == element
  }
}
