/*
 * Defines Cython as a language dialect whose base language is Python and which owns its own stub
 * file element type. It also offers a check for whether a PSI element lies in a Cython file.
 */
package com.jetbrains.cython;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IStubFileElementType;
import com.jetbrains.cython.psi.elementTypes.CythonFileElementType;
import com.jetbrains.python.PythonLanguage;

import org.jetbrains.annotations.Nullable;

/**
 * Cython dialect of the Python language.
 */
public class CythonLanguageDialect extends Language {
  private final IStubFileElementType myFileElementType;

  public CythonLanguageDialect() {
    super(PythonLanguage.getInstance(), "Cython");
    myFileElementType = new CythonFileElementType(this);
  }


  public static CythonLanguageDialect getInstance() {
    // The cast throws if CythonFileType.INSTANCE reports any other language.
    return (CythonLanguageDialect)CythonFileType.INSTANCE.getLanguage();
  }

  public IStubFileElementType getFileElementType() {
    return myFileElementType;
  }

  public static boolean isInsideCythonFile(@Nullable PsiElement foothold) {
    // Null or invalidated elements count as outside. The test is instanceof on the containing
    // file's language, so subclasses also pass.
    if (foothold == null || !foothold.isValid()) {
      return false;
    }

    PsiFile file = foothold.getContainingFile();
    if (file != null) {
      return file.getLanguage() instanceof CythonLanguageDialect;
    }
    return false;
  }
}
