package com.jetbrains.django.ref;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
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
}
