/*
 * An include statement that exposes the names of the file it includes. Each getReference call
 * builds a new CythonIncludeReference. Name iteration and name resolution resolve that reference
 * and forward to the included PyFile. They return empty lists when the include does not resolve to
 * a PyFile.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyImplicitImportNameDefiner;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonIncludeStatement extends PyElementImpl implements PyStatement, PyImplicitImportNameDefiner {
  public CythonIncludeStatement(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public @NotNull PsiReference getReference() {
    // A new reference object is made on each call, and these objects compare equal because
    // equality is by statement.
    return new CythonIncludeReference(this);
  }

  @Override
  public @NotNull Iterable<PyElement> iterateNames() {
    final PsiElement included = getReference().resolve();
    if (included instanceof PyFile) {
      return ((PyFile)included).iterateNames();
    }
    return Collections.emptyList();
  }

  @Override
  public @NotNull List<RatedResolveResult> multiResolveName(@NotNull String s) {
    final PsiElement included = getReference().resolve();
    if (included instanceof PyFile) {
      return ((PyFile)included).multiResolveName(s);
    }
    return Collections.emptyList();
  }

  @Nullable
  public PyStringLiteralExpression getArgument() {
    // The first string literal child holds the included file name; it is null if missing.
    return findChildByClass(PyStringLiteralExpression.class);
  }
}
