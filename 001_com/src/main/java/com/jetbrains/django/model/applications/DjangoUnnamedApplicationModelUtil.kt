/*
 * Finds the Django application folder that contains a file and builds models for it. The first
 * segment of the file's path relative to the Django project root is taken as the application
 * directory. An unnamed model can later be given a name from its app config class, or otherwise
 * its folder name.
 */
package com.jetbrains.django.model.applications

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.jetbrains.django.util.DjangoCoreUtil
import java.nio.file.Path
import java.nio.file.Paths

object DjangoUnnamedApplicationModelUtil {
  fun createFromFileInsideApp(psiFile: PsiFile): DjangoUnnamedApplicationModel? {
    val djangoRoot = DjangoCoreUtil.getProjectRoot(psiFile) ?: return null
    val path = evaluateRelativePathFromAppRoot(psiFile, djangoRoot) ?: return null
    // For example, root/blog/views.py gives the relative path "blog/views.py", so the lookup is
    // for the subdirectory "blog".
    val directory = djangoRoot.findSubdirectory(path.getName(0).toString()) ?: return null
    return DjangoUnnamedApplicationModel(directory)
  }

  fun evaluateRelativePathFromAppRoot(psiFile: PsiFile, djangoRoot: PsiDirectory): Path? {
    val virtualFile = psiFile.virtualFile ?: return null
    // Null when the file does not lie under the Django root.
    val pathString = VfsUtilCore.getRelativePath(virtualFile, djangoRoot.virtualFile) ?: return null
    val path = Paths.get(pathString)
    // Ensures getName(0) in the caller has a segment to read.
    if (path.nameCount <= 0) {
      return null
    }
    return path
  }

  fun DjangoUnnamedApplicationModel.transformToApplicationModel(): DjangoApplicationModel {
    // Uses the folder name when no name can be found from the application's config class.
    val applicationName = DjangoAppConfigClassUtil.getApplicationNameFromApplicationRootFolder(applicationRootFolder) ?: applicationRootFolder.name
    return DjangoApplicationModel(applicationName, applicationRootFolder)
  }
}
