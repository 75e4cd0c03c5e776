/*
 * Helpers for module setup: the first content root of a root model, and the SDK held by a Python
 * module builder.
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

public class ModuleUtil {
	/**
	 * An empty array of content roots gives null.
	 */
	public static VirtualFile getFirstContentRoot(@NotNull final ModifiableRootModel rootModel) {
		return ArrayUtil.getFirstElement(rootModel.getContentRoots());
	}

	/**
	 * Null unless the framework model's builder is a PythonModuleBuilder.
	 */
	public static Sdk getSdk(FrameworkSupportModel model) {
	  ModuleBuilder builder = model.getModuleBuilder();
	  if (builder instanceof PythonModuleBuilder) {
	    return ((PythonModuleBuilder)builder).getSdk();
	  }
	  return null;
	}
}
