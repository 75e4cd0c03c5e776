// Stand-in for the host Python plug-in's PyUtil: only what this plug-in calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.List;

public final class PyUtil {
  private PyUtil() {
  }

  /** The file or folder at the relative path under one of the module's content roots. */
  public static com.intellij.openapi.vfs.VirtualFile findInRoots(com.intellij.openapi.module.Module module, String path) {
    for (com.intellij.openapi.vfs.VirtualFile root : com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getContentRoots()) {
      com.intellij.openapi.vfs.VirtualFile file = root.findFileByRelativePath(path);
      if (file != null) return file;
    }
    return null;
  }

  public static <T> T as(Object o, Class<T> aClass) {
    return aClass.isInstance(o) ? aClass.cast(o) : null;
  }

  public static List<PsiElement> multiResolveTopPriority(PsiElement element, PyResolveContext resolveContext) {
    PsiReference reference = element instanceof PyReferenceExpression ? ((PyReferenceExpression)element).getReference(resolveContext) : null;
    return reference instanceof PsiPolyVariantReference ? multiResolveTopPriority((PsiPolyVariantReference)reference) : new ArrayList<>();
  }

  /** A reference that is not poly-variant gives what it resolves to. */
  public static List<PsiElement> multiResolveTopPriority(com.intellij.psi.PsiReference reference) {
    if (reference instanceof PsiPolyVariantReference) return multiResolveTopPriority((PsiPolyVariantReference)reference);
    List<PsiElement> result = new ArrayList<>();
    PsiElement target = reference == null ? null : reference.resolve();
    if (target != null) result.add(target);
    return result;
  }

  public static List<PsiElement> multiResolveTopPriority(PsiPolyVariantReference reference) {
    List<PsiElement> result = new ArrayList<>();
    for (ResolveResult resolveResult : reference.multiResolve(false)) {
      if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
    }
    return result;
  }

  public static void verboseOnly(Runnable runnable) {
  }

  public static <T, P> T getParameterizedCachedValue(PsiElement element, P param, java.util.function.Function<P, T> f) {
    return f.apply(param);
  }

  public static <T, P> T getNullableParameterizedCachedValue(PsiElement element, P param, java.util.function.Function<P, T> f) {
    return f.apply(param);
  }

  /** The expressions of a tuple or parenthesized expression, nested ones flattened; the expression itself otherwise. */
  public static List<PyExpression> flattenedParensAndTuples(PyExpression expression) {
    List<PyExpression> result = new ArrayList<>();
    if (expression instanceof PyParenthesizedExpression) {
      result.addAll(flattenedParensAndTuples(((PyParenthesizedExpression)expression).getContainedExpression()));
    }
    else if (expression instanceof PyTupleExpression) {
      for (PyExpression element : ((PyTupleExpression)expression).getElements()) result.addAll(flattenedParensAndTuples(element));
    }
    else if (expression != null) {
      result.add(expression);
    }
    return result;
  }

  /** What a reference expression resolves to, if it is of the class. */
  public static <T extends PsiElement> T findReference(PyExpression expression, Class<T> aClass) {
    PsiReference reference = expression instanceof PyReferenceExpression ? expression.getReference() : null;
    if (expression instanceof PyStringLiteralExpression) {
      // a dotted string ("polls.urls"): its last contributed reference
      PsiReference[] references = com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(expression);
      reference = references.length == 0 ? null : references[references.length - 1];
    }
    PsiElement target = reference == null ? null : reference.resolve();
    return aClass.isInstance(target) ? aClass.cast(target) : null;
  }

  /** The string keys of a dict display with their values. */
  public static java.util.Map<String, PyExpression> dictValue(PyDictLiteralExpression dict) {
    java.util.Map<String, PyExpression> result = new java.util.LinkedHashMap<>();
    for (PyKeyValueExpression entry : dict.getElements()) {
      if (entry.getKey() instanceof PyStringLiteralExpression key) result.put(key.getStringValue(), entry.getValue());
    }
    return result;
  }

  public static <T> List<T> asList(java.util.Collection<?> collection, Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (collection != null) {
      for (Object o : collection) {
        if (aClass.isInstance(o)) result.add(aClass.cast(o));
      }
    }
    return result;
  }

  /** Puts the item into the list before the node (at its end without one); no separators are added here. */
  public static void addListNode(PsiElement parent, PsiElement newItem, com.intellij.lang.ASTNode beforeThis, boolean isFirst,
                                 boolean isLast, boolean addWhitespace) {
    parent.addBefore(newItem, beforeThis == null ? null : beforeThis.getPsi());
  }

  /** A directory is a package when it holds __init__.py (the stand-in knows no namespace packages). */
  public static boolean isPackage(com.intellij.psi.PsiDirectory directory, boolean checkSetupToolsPackages, PsiElement anchor) {
    return directory.getVirtualFile().findChild(com.jetbrains.python.PyNames.INIT_DOT_PY) != null;
  }

  /** The string value of the keyword argument of that name, null when absent or not a string. */
  public static String getKeywordArgumentString(PyCallExpression call, String keyword) {
    PyExpression value = call.getKeywordArgument(keyword);
    return value instanceof PyStringLiteralExpression ? ((PyStringLiteralExpression)value).getStringValue() : null;
  }

  /** A package folder stands for its __init__.py; anything else for itself. */
  public static PsiElement turnDirIntoInit(PsiElement target) {
    if (target instanceof com.intellij.psi.PsiDirectory) {
      com.intellij.psi.PsiFile init = ((com.intellij.psi.PsiDirectory)target).findFile("__init__.py");
      return init != null ? init : target;
    }
    return target;
  }

  public static boolean isPackage(com.intellij.psi.PsiDirectory directory, PsiElement anchor) {
    return isPackage(directory, false, anchor);
  }

  /** Whether the element stands in its file's scope: no function or class holds it. */
  public static boolean isTopLevel(com.intellij.psi.PsiElement element) {
    return com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil.getScopeOwner(element) instanceof com.intellij.psi.PsiFile;
  }
}
