@file:JvmName("PyTestBDDEnabled")

package com.jetbrains.python.pytestBdd

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.jetbrains.python.PyPsiPackageUtil
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.sdk.pythonSdk

/**
 * The import name and the distribution name differ. The underscore module is matched in imports,
 * and the hyphenated package among the installed packages.
 */
private const val PYTEST_BDD_MODULE = "pytest_bdd"
private const val PYTEST_BDD_PACKAGE = "pytest-bdd"

/**
 * pytest-bdd applies to the element when its module imports from `pytest_bdd`, or when the interpreter of its module
 * has the pytest-bdd package installed.
 */
fun isPyTestBDDEnabled(element: PsiElement): Boolean {
  val file = element.containingFile as? PyFile ?: return false
  // The import check comes first because it needs neither a module nor an interpreter.
  if (file.fromImports.any { it.importSourceQName?.firstComponent == PYTEST_BDD_MODULE }) return true
  val sdk = ModuleUtilCore.findModuleForPsiElement(element)?.pythonSdk ?: return false
  return PyPsiPackageUtil.findPackage(PyPackageManager.getInstance(sdk).packages, PYTEST_BDD_PACKAGE) != null
}
