/*
 * A reference from a Python string literal, a string token or a Jinja2 member name to a file or
 * directory; it resolves straight to the stored item and offers no completion variants. The item's
 * path, taken relative to the parent of the Django project root, is turned into a dotted name.
 * That name is overlapped with the element's string value to find the highlighted range.
 * getRangeInElement throws when no such range exists, so callers check isPossibleToCreate first.
 * Renaming swaps the last dotted segment of that name inside the element text and replaces the
 * element with one built by DjangoTemplateElementGenerator.
 */
package com.jetbrains.django.lang.template;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.ArrayUtil;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.BaseReference;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateItemReference extends BaseReference {
  @Nullable
  private final PsiFileSystemItem myItem;

  public DjangoTemplateItemReference(@NotNull PsiElement element, @Nullable PsiFileSystemItem item) {
    super(element);
    myItem = item;
  }

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    // A null range means the element's text has no overlap with the item's dotted path.
    final TextRange range = getRangeInElementInner(myElement, myItem);
    if (range == null) {
      throw new IllegalStateException("text range cant be null");
    }

    return range;
  }

  public static boolean isPossibleToCreate(PsiElement element, @Nullable PsiFileSystemItem item) {
    // This returns false for a null element or item, but element types other than the three
    // handled still throw from getRangeInElementInner rather than returning false.
    return element != null && item != null && getRangeInElementInner(element, item) != null;
  }

  @Nullable
  private static TextRange getRangeInElementInner(@NotNull final PsiElement element, PsiFileSystemItem item) {
    if (element instanceof PyStringLiteralExpression) {
      return lastSuffixTextRange(item, element, ((PyStringLiteralExpression)element).getStringValue());
    }
    else if (element instanceof Jinja2MemberNameImpl) {
      // Member names are covered in full, whatever the item's path is.
      final String text = element.getText();
      return TextRange.from(0, text.length());
    }
    else if (PyTokenTypes.STRING_NODES.contains(element.getNode().getElementType())) {
      return lastSuffixTextRange(item, element, element.getText());
    }

    // Any other element type is a caller error, not a missing reference.
    throw new IllegalStateException("Unexpected type for fs reference: " + element.getClass());
  }

  @Nullable
  private static TextRange lastSuffixTextRange(@NotNull PsiFileSystemItem item, @NotNull PsiElement element, String stringValue) {
    // An empty string value skips the path entirely and covers the whole element.
    String fullName = getRelativeItemPath(item, element);
    if (stringValue.length() == 0) {
      return TextRange.from(0, element.getTextLength());
    }

    if (item instanceof PyFile) {
      // The extension is dropped from the dotted form, so app.views.py becomes app.views.
      fullName = FileUtil.getNameWithoutExtension(fullName);
    }

    final String s = PythonStringUtil.intersect(fullName, stringValue);
    // No overlap gives null, which makes isPossibleToCreate return false.
    if (s == null) return null;
    return PythonStringUtil.lastSuffixTextRange(s, ".");
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    return myItem;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @NotNull
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    String oldName = getRelativeItemPath();
    // For Python files the trailing segment is stripped from both the old path and the new name,
    // so the .py segment of app.views.py is not kept twice when renaming to urls.py.
    if (resolve() instanceof PyFile) {
      oldName = PythonStringUtil.removeLastSuffix(oldName, ".");
      newElementName = PythonStringUtil.removeLastSuffix(newElementName, ".");
    }

    String newName = PythonStringUtil.replaceLastSuffix(oldName, ".", newElementName);
    // When the element does not spell out the full dotted path, the leading segment is dropped
    // from both names so the text replacement can still match a shorter form.
    if (!myElement.getText().equals(oldName)) {
      oldName = PythonStringUtil.removeFirstPrefix(oldName, ".");
      newName = PythonStringUtil.removeFirstPrefix(newName, ".");
    }

    // String.replace rewrites every occurrence of oldName in the element text, not just the first.
    String fullName = myElement.getText().replace(oldName, newName);

    // The old PSI element is swapped out, and the newly inserted element is returned.
    return myElement.replace(createElement(fullName));
  }

  private PsiElement createElement(String fullName) {
    return DjangoTemplateElementGenerator.createMember(fullName, myElement.getProject());
  }

  private String getRelativeItemPath() {
    return getRelativeItemPath(myItem, myElement);
  }

  private static String getRelativeItemPath(PsiFileSystemItem item, PsiElement element) {
    PsiDirectory djangoRoot = DjangoCoreUtil.getProjectRoot(element);
    if (djangoRoot != null) {
      djangoRoot = djangoRoot.getParent();
      final VirtualFile vFile = item.getVirtualFile();
      if (vFile != null && djangoRoot != null) {
        // Pattern.quote keeps characters in the root path, such as dots, from acting as regex
        // syntax. For root parent /work/site and file /work/site/app/templates, the result is
        // /app/templates.
        final String filePath = vFile.getPath().replaceFirst(Pattern.quote(djangoRoot.getVirtualFile().getPath()), "");
        if (filePath.length() != 0) {
          // substring(1) drops the leading slash before slashes become dots, giving app.templates.
          return filePath.substring(1).replace("/", ".");
        }
      }
    }

    // An empty result means there is no project root, no root parent, no virtual file, or the item
    // is the root parent itself.
    return "";
  }
}
