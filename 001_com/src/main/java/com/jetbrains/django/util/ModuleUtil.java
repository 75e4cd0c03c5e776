/*
 * Small helpers for module setup: the first content root of a root model, and the SDK picked in a
 * Python module builder.
 */
package com.jetbrains.django.util;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.module.PythonModuleBuilder;

import org.jetbrains.annotations.NotNull;

public final class ModuleUtil {
  public static VirtualFile getFirstContentRoot(@NotNull ModifiableRootModel rootModel) {
    // Null when the model has no content roots.
    return ArrayUtil.getFirstElement(rootModel.getContentRoots());
  }

  public static Sdk getSdk(FrameworkSupportModel model) {
    final ModuleBuilder builder = model.getModuleBuilder();
    // Any builder other than a PythonModuleBuilder gives null.
    if (builder instanceof PythonModuleBuilder) {
      return ((PythonModuleBuilder)builder).getSdk();
    }
    else {
      return null;
    }
  }
}
