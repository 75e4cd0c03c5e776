package com.jetbrains.flask

import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.packaging.PyPackageManager
import com.jetbrains.python.packaging.PyPackageUtil

/** Whether the flask package is installed in the SDK (the lookup getFlaskVersion makes). */
fun Sdk.isFlaskInstalled(): Boolean =
  PyPackageUtil.findPackage(PyPackageManager.getInstance(this).refreshAndGetPackages(false), "flask") != null
