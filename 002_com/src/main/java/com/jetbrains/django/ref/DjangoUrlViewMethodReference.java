package com.jetbrains.django.ref;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.psi.PyFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view a dotted path names in a {@code {% url app.views.index %}} tag: the function (or top-level attribute) of
 * the views module, looked up from the Django project's folder and the folder above it.
 */
public class DjangoUrlViewMethodReference extends PsiReferenceBase<PsiElement> {
  public DjangoUrlViewMethodReference(@NotNull PsiElement element) {
    // The reference covers the whole element text.
    super(element, TextRange.from(0, element.getTextLength()));
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    String path = myElement.getText();
    int dot = path.lastIndexOf('.');
    PsiDirectory root = DjangoCoreUtil.getProjectRoot(myElement);
    // A path without a dot names no module, so it resolves to nothing.
    if (dot < 0 || root == null) return null;
    // For "app.views.index" the module path is "app/views" and the name is "index".
    String module = path.substring(0, dot).replace('.', '/');
    PsiFileSystemItem item = DjangoReferenceUtil.findProjectFSItem(root, module);
    // The folder above the root is tried only when the root itself finds nothing.
    if (item == null && root.getParent() != null) item = DjangoReferenceUtil.findProjectFSItem(root.getParent(), module);
    if (!(item instanceof PyFile)) return null;
    String name = path.substring(dot + 1);
    PsiElement function = ((PyFile)item).findTopLevelFunction(name);
    // A function wins over an attribute of the same name.
    return function != null ? function : ((PyFile)item).findTopLevelAttribute(name);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    // No completion variants are offered.
    return EMPTY_ARRAY;
  }
}
