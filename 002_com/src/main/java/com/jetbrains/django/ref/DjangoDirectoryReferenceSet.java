/*
 * Resolves a Python string literal as a path to a directory. Relative paths are looked up in the
 * default contexts, then the project base directory, then the Django project root when the
 * element's module yields a Django model API. Completion offers only directories, and rebuilt
 * absolute paths keep the separator the literal already uses.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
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
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoDirectoryReferenceSet extends PyStringLiteralFileReferenceSet {

  public DjangoDirectoryReferenceSet(String str,
                                     PyStringLiteralExpression psiElement,
                                     int startInElement,
                                     @Nullable PsiReferenceProvider provider,
                                     boolean caseSensitive) {
    super(str, psiElement, startInElement, provider, caseSensitive, false, null);
  }

  /**
   * With a context that has a virtual file, the platform separator in the built path is swapped
   * for the literal's own, so on Windows a literal "static/css" gets forward slashes back;
   * otherwise the superclass builds the path.
   */
  protected String getNewAbsolutePath(PsiFileSystemItem currentContext, String newRelativePath) {
    if (currentContext != null && currentContext.getVirtualFile() != null) {
      return VirtualFileUtil.getAbsolutePath(currentContext.getVirtualFile(), newRelativePath).replace(File.separatorChar,
                                                                                                       getUsedSeparatorChar(getPathString()));
    }
    return super.getNewAbsolutePath(currentContext, newRelativePath);
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    List<PsiFileSystemItem> list = Lists.newArrayList();

    list.addAll(super.computeDefaultContexts());

    // Absolute paths are not resolved against the module roots; only relative ones get them as
    // extra contexts.
    if (!isAbsolutePathReference()) {
      list.addAll(getModuleRoots(getElement()));
    }

    return list;
  }

  /**
   * The project base directory always comes first, and the Django root is added second only when a
   * module, a model API and a matching directory are all found.
   */
  public static List<PsiFileSystemItem> getModuleRoots(@NotNull final PsiElement element) {
    final List<PsiFileSystemItem> contexts = Lists.newArrayList();
    final Project project = element.getProject();
    contexts.add(PsiManager.getInstance(project).findDirectory(project.getBaseDir()));
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module != null) {
      final DjangoModelApi modelHelper = DjangoModelApi.create(module);
      if (modelHelper != null) {
        final PsiDirectory djangoRootDirectory = PsiManager.getInstance(element.getProject()).findDirectory(modelHelper.getDjangoProjectRoot());
        if (djangoRootDirectory != null) {
          contexts.add(djangoRootDirectory);
        }
      }
    }
    return contexts;
  }

  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return DIRECTORY_FILTER;
  }

  /**
   * Backslash is checked first, so a path with both separators gives '\\'; a path with neither
   * falls back to the platform separator.
   */
  public static char getUsedSeparatorChar(String path) {
    if (path.contains("\\")) return '\\';
    if (path.contains("/")) return '/';
    return File.separatorChar;
  }

  @Override
  public FileReference createFileReference(final TextRange range, final int index, final String text) {
    return new WeakFileReference(this, range, index, text);
  }
}
