package com.jetbrains.cython.psi;

import com.intellij.psi.FileViewProvider;
import com.jetbrains.cython.CythonLanguageDialect;
import com.jetbrains.python.psi.impl.PyFileImpl;

import java.util.List;

/**
 * A Cython file (.pyx, .pxd, .pxi): a Python file of the Cython dialect whose top level declares C names.
 */
public class CythonFile extends PyFileImpl implements CythonScopeOwner {
  public CythonFile(FileViewProvider viewProvider) {
    // Built as a Python file of the Cython dialect.
    super(viewProvider, CythonLanguageDialect.getInstance());
  }

  @Override
  public List<? extends CythonNamedElement> getCythonNamedElements() {
    // Top-level declarations, including those in top-level cdef and extern blocks; names inside
    // function and class bodies are left out.
    return CythonPsiUtil.collectNamedElements(this);
  }
}
