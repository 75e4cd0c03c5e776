package com.jetbrains.django.ref;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.sdk.PythonSdkUtil;
import com.jetbrains.django.util.DjangoCoreUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the Django references.
 */
public final class DjangoReferenceUtil {
  private DjangoReferenceUtil() {
  }

  /**
   * The root folder of the Django project the element belongs to (the one manage.py is in).
   */
  @Nullable
  public static PsiFileSystemItem getDjangoRoot(@NotNull PsiElement element) {
    return DjangoCoreUtil.getProjectRoot(element);
  }

  /**
   * The module ({@code path.py}), package folder or file at the slash-separated path under the folder, else null.
   */
  @Nullable
  public static PsiFileSystemItem findProjectFSItem(@NotNull PsiDirectory folder, @NotNull String path) {
    return findItem(folder.getManager(), folder.getVirtualFile(), path);
  }

  /**
   * The module, package folder or file at the slash-separated path in the libraries of the element's Python SDK.
   */
  @Nullable
  public static PsiFileSystemItem findLibraryFSItem(@NotNull String path, @NotNull PsiElement element) {
    Sdk sdk = PythonSdkUtil.findPythonSdk(element);
    if (sdk == null) return null;
    // The SDK roots are tried in order, and the first hit wins.
    for (VirtualFile root : sdk.getRootProvider().getFiles(OrderRootType.CLASSES)) {
      PsiFileSystemItem item = findItem(element.getManager(), root, path);
      if (item != null) return item;
    }
    return null;
  }

  @Nullable
  private static PsiFileSystemItem findItem(@NotNull PsiManager manager, @NotNull VirtualFile root, @NotNull String path) {
    // A module file wins over a folder or file of the same name: "app/views" looks for
    // "app/views.py" first.
    VirtualFile file = root.findFileByRelativePath(path + ".py");
    if (file == null) file = root.findFileByRelativePath(path);
    if (file == null) return null;
    // Folders give a PsiDirectory and other files a PsiFile. The result is null when PSI has
    // neither.
    return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
  }
}
