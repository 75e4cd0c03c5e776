package com.jetbrains.jinja2.template.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * PSI helpers of the template languages.
 */
public final class Jinja2TemplatePsiUtil {
  private Jinja2TemplatePsiUtil() {
  }

  /**
   * The template file the element stands in; for a copy made for completion, the file it was copied from.
   */
  public static PsiFile getContainingFile(PsiElement element) {
    PsiFile file = element.getContainingFile();
    // An element outside any file gives null.
    if (file == null) return null;
    // For a file that is not a copy, the original is the file itself.
    PsiFile original = file.getOriginalFile();
    return original != null ? original : file;
  }
}
