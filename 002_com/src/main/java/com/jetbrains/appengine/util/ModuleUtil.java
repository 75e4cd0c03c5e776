/*
 * Gives the content root path chosen in the framework-support wizard, but only when its module
 * builder is a SourcePathsBuilder; any other builder yields null.
 */
package com.jetbrains.appengine.util;

import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.SourcePathsBuilder;

import org.jetbrains.annotations.Nullable;

public class ModuleUtil {
    @Nullable
    public static String getContentRoot(FrameworkSupportModel model)
    {
        ModuleBuilder builder = model.getModuleBuilder();
        if (builder instanceof SourcePathsBuilder) {
            return builder.getContentEntryPath();
        }
        return null;
    }
}
