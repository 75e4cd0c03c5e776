/*
 * Links a Python string literal to a method of one handler class, chosen by the string's value.
 * resolve searches by name with the inherited flag set, while completion lists only the methods
 * that the class itself declares. isReferenceTo accepts only functions whose name equals the
 * literal's value and whose containing class is exactly the handler class.
 */
package com.jetbrains.appengine.ref;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppEngineHandlerMethodReference extends PsiReferenceBase<PyStringLiteralExpression> {

  @NotNull
  private final PyClass myClass;

  public AppEngineHandlerMethodReference(@NotNull PyStringLiteralExpression element, @NotNull PyClass handlerClass) {
    super(element);
    myClass = handlerClass;
  }

  @Override
  public PsiElement resolve() {
    final PyStringLiteralExpression element = getElement();
    final String value = element.getStringValue();
    // A value that names no method gives null, so the reference stays unresolved.
    return myClass.findMethodByName(value, true, null);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    List<Object> result = new ArrayList<>();
    final PyFunction[] methods = myClass.getMethods();
    for (PyFunction method : methods) {
      final String name = method.getName();
      // Methods with no name are skipped so that no lookup item has an empty label.
      if (name != null) {
        result.add(LookupElementBuilder.create(name));
      }
    }
    return result.toArray();
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return element instanceof PyFunction && getElement().getStringValue().equals(((PyFunction)element).getName())
           && myClass.equals(((PyFunction)element).getContainingClass()) && super.isReferenceTo(element);
  }
}
