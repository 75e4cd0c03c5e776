/*
 * Rates candidate targets when Python imports are resolved. A target scores 100 when its file lies
 * inside the module's configured AppEngine SDK folder and 0 otherwise, so definitions from the SDK
 * outrank other candidates.
 */
package com.jetbrains.appengine.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.psi.impl.PyResolveResultRaterBase;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class AppEngineResolveRater extends PyResolveResultRaterBase {
  @Override
  public int getImportElementRate(@NotNull PsiElement target) {
    Module module = ModuleUtilCore.findModuleForPsiElement(target);
    AppEngineFacet facet = module == null ? null : AppEngineFacet.getInstance(module);
    if (facet != null) {
      AppEngineFacetConfiguration configuration = facet.getConfiguration();
      String sdkFolder = configuration.getSdkFolder();
      // The configured path is looked up in the virtual file system only after it passes the SDK
      // folder check.
      if (AppEngineUtil.isAppEngineSdkFolder(sdkFolder)) {
        VirtualFile sdkVFile = VfsUtil.findFileByIoFile(new File(sdkFolder), true);
        // The check is not strict, so the SDK folder itself also counts as an ancestor.
        if (sdkVFile != null && VfsUtilCore.isAncestor(sdkVFile, target.getContainingFile().getVirtualFile(), false)) {
          return 100;
        }
      }
    }
    return 0;
  }
}
