package com.jetbrains.django.util;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Virtual-file helpers shared by the Django and remote-interpreter code.
 */
public final class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  /** The local file at this path, or null when there is none (or the path is null). */
  @Nullable
  public static VirtualFile findFile(@Nullable String path) {
    // The path is looked up in the local file system only.
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }

  /** The file's path in the folder, '/'-separated. */
  @NotNull
  public static String buildSystemIndependentPath(@Nullable String dir, @NotNull String name) {
    // A null dir becomes the text "null" in the concatenation, giving 'null/name'.
    return FileUtil.toSystemIndependentName(dir + "/" + name);
  }

  /** The path of the file relative to the base folder ('/'-separated), or null when it is not under it. */
  @Nullable
  public static String getRelativePath(@NotNull VirtualFile base, @NotNull VirtualFile file) {
    // Note the argument order: VfsUtilCore takes the file first, then the base.
    return VfsUtilCore.getRelativePath(file, base, '/');
  }

  /** The path of a name in the folder, in the platform's form. */
  @NotNull
  public static String getAbsolutePath(@NotNull VirtualFile folder, @NotNull String name) {
    // Uses the platform separator, unlike buildSystemIndependentPath; on Windows, folder 'C:/a'
    // and name 'b.html' give 'C:\a\b.html'.
    return new java.io.File(folder.getPath(), name).getPath();
  }
}
