// Stand-in for the host Python plug-in's NameResolverTools: whether calls and classes carry the names given. The
// stand-in compares short names (the last component), as the host's shortcut checks do.
package com.jetbrains.python.nameResolver;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.TypeEvalContext;
import java.util.Collection;

public final class NameResolverTools {
  private NameResolverTools() {
  }

  private static boolean shortNameMatches(String name, FQNamesProvider... providers) {
    if (name == null) return false;
    for (FQNamesProvider provider : providers) {
      for (String fqName : provider.getNames()) {
        if (name.equals(fqName.substring(fqName.lastIndexOf('.') + 1))) return true;
      }
    }
    return false;
  }

  public static boolean isCalleeShortCut(PyCallExpression call, FQNamesProvider... providers) {
    return call.isCallee(providers);
  }

  public static PyCallExpression findCallExpParent(PsiElement anchor, FQNamesProvider... providers) {
    for (PsiElement parent = anchor; parent != null; parent = parent.getParent()) {
      if (parent instanceof PyCallExpression && ((PyCallExpression)parent).isCallee(providers)) return (PyCallExpression)parent;
    }
    return null;
  }

  public static boolean isElementWithName(Collection<? extends PsiElement> elements, FQNamesProvider... providers) {
    for (PsiElement element : elements) {
      if (element instanceof PsiNamedElement && shortNameMatches(((PsiNamedElement)element).getName(), providers)) return true;
    }
    return false;
  }

  public static boolean isSubclass(PyClass pyClass, FQNamesProvider parent, TypeEvalContext context) {
    if (shortNameMatches(pyClass.getName(), parent)) return true;
    return isElementWithName(pyClass.getAncestorClasses(context), parent);
  }

  /** Whether the element is a class or function with the short name of one of the names. */
  public static boolean isNameShortCut(PsiElement element, FQNamesProvider... providers) {
    return isName(element, providers);
  }

  /** Whether the element's name is the short name of one of the names. */
  public static boolean isName(PsiElement element, FQNamesProvider... providers) {
    // Short names only; the host's isName compares qualified names.
    return element instanceof PsiNamedElement && shortNameMatches(((PsiNamedElement)element).getName(), providers);
  }

  /** Whether the name is the short name of one of the names. */
  public static boolean isContainsName(String name, FQNamesProvider... providers) {
    return shortNameMatches(name, providers);
  }

  /** Whether the element's text holds the short name of one of the names (a quick check before a search). */
  public static boolean isContainsName(PsiElement element, FQNamesProvider... providers) {
    String text = element.getText();
    for (FQNamesProvider provider : providers) {
      for (String fqName : provider.getNames()) {
        if (text != null && text.contains(fqName.substring(fqName.lastIndexOf('.') + 1))) return true;
      }
    }
    return false;
  }
}
