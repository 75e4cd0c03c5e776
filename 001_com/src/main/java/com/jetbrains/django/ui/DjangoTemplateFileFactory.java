package com.jetbrains.django.ui;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes Django template files under a templates root. A template name is a path relative to the root
 * ({@code polls/detail.html}): its folders are made as needed.
 */
public final class DjangoTemplateFileFactory {
  private DjangoTemplateFileFactory() {
  }

  /** A factory that takes names holding a relative path, not only a file name. */
  public static DjangoTemplateFileFactory acceptsRelativePath() {
    return new DjangoTemplateFileFactory();
  }

  /** A name is valid when it is relative and each of its parts is a plain file name (no ".", ".." or empty part). */
  public boolean isValid(@Nullable String name) {
    if (name == null || name.isBlank()) return false;
    // Backslashes become '/', so 'a\b.html' is checked as the two parts 'a' and 'b.html'.
    String path = FileUtil.toSystemIndependentName(name);
    if (path.startsWith("/")) return false;
    for (String part : parts(path)) {
      // Parts holding any of : * ? " < > | are also refused, and 'a//b' fails on its empty middle
      // part.
      if (part.isEmpty() || part.equals(".") || part.equals("..") || part.matches(".*[:*?\"<>|].*")) return false;
    }
    return true;
  }

  public boolean exists(@NotNull PsiDirectory root, @NotNull String name) {
    // With a one-part name such as 'x.html', the loop below is skipped and only the root is
    // searched.
    List<String> parts = parts(FileUtil.toSystemIndependentName(name));
    PsiDirectory folder = root;
    for (String part : parts.subList(0, parts.size() - 1)) {
      folder = folder.findSubdirectory(part);
      if (folder == null) return false;
    }
    return folder.findFile(parts.get(parts.size() - 1)) != null;
  }

  /** Makes the template's folders that are missing, then the empty template file in the last one. */
  public PsiFile createTemplate(@NotNull PsiDirectory root, @NotNull String name) {
    List<String> parts = parts(FileUtil.toSystemIndependentName(name));
    PsiDirectory folder = root;
    // Folders that already exist are reused; only the missing ones are created.
    for (String part : parts.subList(0, parts.size() - 1)) {
      PsiDirectory sub = folder.findSubdirectory(part);
      folder = sub != null ? sub : folder.createSubdirectory(part);
    }
    return folder.createFile(parts.get(parts.size() - 1));
  }

  private static List<String> parts(String path) {
    // The limit of -1 keeps trailing empty parts, so 'a/' splits into 'a' and '' and then fails
    // isValid.
    return Arrays.asList(path.split("/", -1));
  }
}
