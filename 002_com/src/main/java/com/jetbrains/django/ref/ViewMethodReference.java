/*
 * Resolves a dotted view path written in Python code (a string literal or other element) to the
 * top-level function or attribute it names in a views file. resolve() looks up the views file and
 * method name through ViewParameters and returns null when either lookup fails;
 * getUnresolvedDescription reports such failures as weak warnings. isReferenceTo and rename both
 * work on the last dotted segment of the text.
 */
package com.jetbrains.django.ref;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.ArrayUtil;
import com.jetbrains.python.BaseReference;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PsiReferenceEx;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewMethodReference extends BaseReference implements PsiReferenceEx {
  public ViewMethodReference(@NotNull PsiElement element) {
    super(element);
  }

  @Override
  public PsiElement resolve() {
    final ViewParameters params = ViewParameters.fromElement(myElement);
    return findFunction(params);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    // Only functions and assignment targets can be views here, matching the two kinds of result
    // findFunction can return; the cast below relies on both being named elements.
    if (!(element instanceof PyFunction) && !(element instanceof PyTargetExpression)) {
      return false;
    }

    // Comparing names first avoids a full resolve for most candidates, e.g. text "app.views.index"
    // rejects any element not named "index".
    if (!getFunctionName().equals(((PsiNamedElement) element).getName())) {
      return false;
    }

    return resolve() == element;
  }

  @Override
  public HighlightSeverity getUnresolvedHighlightSeverity(TypeEvalContext context) {
    return HighlightSeverity.WEAK_WARNING;
  }

  @Override
  public String getUnresolvedDescription() {
    ViewParameters params = ViewParameters.fromElement(myElement);
    return "Can't resolve view method '" + params.getFullPath() + "'";
  }

  @Nullable
  private static PsiElement findFunction(ViewParameters parameters) {
    PyFile viewsFile = parameters.getViewsFile();

    if (viewsFile != null) {
      final String name = parameters.getMethodName();
      PyFunction viewMethod = viewsFile.findTopLevelFunction(name);
      if (viewMethod != null) {
        return viewMethod;
      }

      return viewsFile.findTopLevelAttribute(name);
    }

    return null;
  }

  /**
   * Example: "app.views.index" gives "index"; text with no dot is returned whole.
   */
  private String getFunctionName() {
    String text = getCanonicalText();
    if (text.contains(".")) {
      return text.substring(text.lastIndexOf(".") + 1);
    }

    return text;
  }

  @Override
  public TextRange getRangeInElement() {
    // The range covers the string content rather than the whole literal.
    return PyStringLiteralUtil.getTextRange(myElement);
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    if (myElement instanceof PyStringLiteralExpression) {
      return ((PyStringLiteralExpression)myElement).getStringValue();
    }
    return myElement.getText();
  }

  @NotNull
  public Object[] getVariants() {
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    // Rebuilds the literal text with the part after the last dot swapped for the new name, then
    // replaces the element with a literal created from that text as already escaped.
    final String fullName = PythonStringUtil.replaceLastSuffix(myElement.getText(), ".", newElementName);
    return (myElement.replace(PyElementGenerator.getInstance(myElement.getProject()).createStringLiteralAlreadyEscaped(fullName)));
  }
}
