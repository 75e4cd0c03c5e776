/*
 * Links an include statement's string argument to the file it names. The string value is looked up
 * on the include path and converted into a Cython file. The range covers the string's content. A
 * rename rewrites that content. Two references are equal exactly when their statements are equal.
 */
package com.jetbrains.cython.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cython.CythonResolveUtil;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonIncludeReference implements PsiReference {
  private final CythonIncludeStatement myElement;
  public CythonIncludeReference(@NotNull CythonIncludeStatement element) {
    myElement = element;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    final PyStringLiteralExpression arg = myElement.getArgument();
    if (arg != null) {
      final String filename = arg.getStringValue();
      // The file name is searched for in the include path computed for this statement, and an
      // unfound file resolves to null.
      final VirtualFile includedFile = CythonResolveUtil.findFile(CythonResolveUtil.getIncludePath(myElement, true), filename);
      if (includedFile != null) {
        return CythonResolveUtil.toCythonFile(myElement.getProject(), includedFile);
      }
    }
    return null;
  }

  @Override
  public @NotNull String getCanonicalText() {
    final PyStringLiteralExpression arg = myElement.getArgument();
    // A statement without a string argument has an empty canonical text.
    return arg != null ? arg.getStringValue() : "";
  }

  @Override
  public TextRange getRangeInElement() {
    final PyStringLiteralExpression arg = myElement.getArgument();
    if (arg != null) {
      final List<TextRange> ranges = arg.getStringValueTextRanges();
      // All value ranges are merged into one span from the first to the last. That span is then
      // moved from literal-relative to statement-relative coordinates. Example: a literal starting
      // 8 characters after the statement's text offset turns (1,10) into (9,18).
      if (ranges.size() > 0) {
        final Iterator<TextRange> iterator = ranges.iterator();
        TextRange result = iterator.next();
        while (iterator.hasNext()) {
          result = result.union(iterator.next());
        }
        return result.shiftRight(arg.getNode().getStartOffset() - myElement.getTextOffset());
      }
    }
    // The range is empty when there is no argument or the literal has no value ranges.
    return TextRange.EMPTY_RANGE;
  }

  @Override
  public PsiElement handleElementRename(String s) throws IncorrectOperationException {
    final PyStringLiteralExpression arg = myElement.getArgument();
    if (arg != null) {
      // Rename replaces only the string's contents through its manipulator, and the statement
      // itself is returned. Without an argument, nothing changes.
      ElementManipulators.getManipulator(arg).handleContentChange(arg, s);
    }
    return myElement;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement psiElement) throws IncorrectOperationException {
    // Binding leaves the tree unchanged and returns the statement.
    return myElement;
  }

  @Override
  public boolean isReferenceTo(PsiElement psiElement) {
    if (psiElement instanceof PyFile) {
      // Only PyFile targets can match, and they are compared by identity with the resolved file.
      return resolve() == psiElement;
    }
    return false;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    return new Object[0];
  }

  @Override
  public boolean isSoft() {
    // This is a hard reference, so an unresolved include is not silently ignored.
    return false;
  }

  @Override
  public boolean equals(Object other) {
    // Equality and hashCode both depend only on the statement, so fresh references made for the
    // same statement compare equal.
    if (this == other) return true;
    if (other instanceof CythonIncludeReference) {
      CythonIncludeReference that = (CythonIncludeReference)other;
      return myElement.equals(that.getElement());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return myElement.hashCode();
  }
}
