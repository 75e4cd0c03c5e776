package com.jetbrains.django.util;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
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
    return path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
  }
}
