/*
 * Treats a Python string literal as a chain of path references whose completion offers only
 * directories. Relative paths are resolved against the inherited default contexts plus the project
 * base directory and, when the element's module yields a Django model API, its Django project
 * root. When a path is rewritten, the new absolute path keeps the separator style already used in
 * the string.
 */
package com.jetbrains.django.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralFileReferenceSet;
import com.jetbrains.python.psi.WeakFileReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoDirectoryReferenceSet extends PyStringLiteralFileReferenceSet {
  public DjangoDirectoryReferenceSet(final String pathString,
                                     final PyStringLiteralExpression element,
                                     final int startInElement,
                                     final @Nullable PsiReferenceProvider provider,
                                     final boolean caseSensitive) {
    super(pathString, element, startInElement, provider, caseSensitive, false, null);
  }

  @Override
  protected String getNewAbsolutePath(PsiFileSystemItem contextDir, String newText) {
    // Without a directory backed by a virtual file there is nothing to build a path from, so the
    // inherited computation is used.
    if (contextDir == null || contextDir.getVirtualFile() == null) {
      return super.getNewAbsolutePath(contextDir, newText);
    }
    // The separator swap keeps the literal's style: on a platform using '\\', a string
    // "static/css" gets its new path rewritten with '/'.
    return VirtualFileUtil.getAbsolutePath(contextDir.getVirtualFile(), newText)
                          .replace(File.separatorChar, getUsedSeparatorChar(getPathString()));
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    List<PsiFileSystemItem> directories = new ArrayList<>(super.computeDefaultContexts());
    // Only relative paths also search the project and Django roots.
    if (!isAbsolutePathReference()) {
      directories.addAll(getModuleRoots(getElement()));
    }
    return directories;
  }

  /**
   * Collects up to two directories, the project base directory first and then the Django project
   * root; either may be absent, so the list can be empty, and the same directory can appear twice.
   */
  public static List<PsiFileSystemItem> getModuleRoots(@NotNull PsiElement element) {
    List<PsiFileSystemItem> result = new ArrayList<>();
    Project project = element.getProject();
    VirtualFile baseDir = ProjectUtil.guessProjectDir(element.getProject());
    if (baseDir != null) {
      PsiDirectory baseDirectory = PsiManager.getInstance(project).findDirectory(baseDir);
      if (baseDirectory != null) {
        result.add(baseDirectory);
      }
    }
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module != null) {
      // A null API means no Django root is added for this module.
      DjangoModelApi djangoModelApi = (DjangoModelApi) DjangoModelApi.create(module);
      if (djangoModelApi != null) {
        VirtualFile djangoProjectRoot = djangoModelApi.getDjangoProjectRoot();
        PsiDirectory djangoRootDirectory = element.getManager().findDirectory(djangoProjectRoot);
        if (djangoRootDirectory != null) {
          result.add(djangoRootDirectory);
        }
      }
    }
    return result;
  }

  @Override
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    // Completion variants are limited to directories.
    return DIRECTORY_FILTER;
  }

  /**
   * A backslash is checked first, so "a\\b/c" yields '\\'; a single segment such as "static" falls
   * back to the platform separator.
   */
  public static char getUsedSeparatorChar(String pathString) {
    if (pathString.contains("\\")) {
      return '\\';
    }
    else if (pathString.contains("/")) {
      return '/';
    }
    else { //default
      return File.separatorChar;
    }
  }

  @Override
  public FileReference createFileReference(final TextRange range, final int index, final String text) {
    // Every segment of the path is built as a WeakFileReference rather than a plain file
    // reference.
    return new WeakFileReference(this, range, index, text);
  }
}
