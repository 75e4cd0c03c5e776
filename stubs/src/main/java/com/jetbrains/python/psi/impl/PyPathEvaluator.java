// Stand-in for the host Python plug-in's PyPathEvaluator: the path an expression gives: strings; os.path.join, dirname,
// abspath, realpath and normpath; __file__ (the path of the file holding the expression); a name assigned in the file
// or imported into it (its value, evaluated in the file that assigns it); pathlib's Path(...), "/", .parent, .resolve(),
// .absolute(), .joinpath(...) and str() of a path.
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PyPathEvaluator extends PyEvaluator {
  private final String myContainingFilePath;
  /** The assignment targets whose values are being evaluated (a name assigned from itself gives nothing). */
  private final Set<PsiElement> myEvaluating;

  public PyPathEvaluator() {
    this(null);
  }

  public PyPathEvaluator(String containingFilePath) {
    this(containingFilePath, new HashSet<>());
  }

  private PyPathEvaluator(String containingFilePath, Set<PsiElement> evaluating) {
    myContainingFilePath = containingFilePath;
    myEvaluating = evaluating;
  }

  /** A pathlib path: what Path(...) and "/", .parent, .resolve() on one give. */
  private record PathValue(String path) {
  }

  /** The path the first count arguments of an os.path.join call make, or null when one is no path. */
  public String evaluatePathInJoin(PyExpression[] arguments, int count) {
    List<Object> parts = new ArrayList<>();
    for (int i = 0; i < count && i < arguments.length; i++) parts.add(evaluate(arguments[i]));
    return join(parts);
  }

  /** A "/" of a pathlib path and a path or string is that path joined; the rest as PyEvaluator evaluates it. */
  @Override
  public Object evaluate(PyExpression expression) {
    if (expression != null && expression.getNode().getElementType() == PyElementTypes.BINARY_EXPRESSION &&
        expression.getNode().findChildByType(PyTokenTypes.DIV) != null) {
      List<Object> operands = new ArrayList<>();
      for (PsiElement child = expression.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof PyExpression) operands.add(evaluate((PyExpression)child));
      }
      if (operands.size() != 2 || !(operands.get(0) instanceof PathValue)) return null;
      String path = join(operands);
      return path == null ? null : new PathValue(path);
    }
    return super.evaluate(expression);
  }

  @Override
  protected Object evaluateReference(PyReferenceExpression expression) {
    Object value = super.evaluateReference(expression);
    if (value != null) return value;
    String name = expression.getReferencedName();
    if (expression.getQualifier() != null) {
      Object qualifier = evaluate(expression.getQualifier());
      return "parent".equals(name) && qualifier instanceof PathValue ? new PathValue(parent(((PathValue)qualifier).path(), true)) : null;
    }
    if ("__file__".equals(name)) return myContainingFilePath != null ? myContainingFilePath : filePath(expression);
    PsiElement target = expression.getReference() == null ? null : expression.getReference().resolve();
    if (!(target instanceof PyTargetExpression) || !myEvaluating.add(target)) return null;
    try {
      return new PyPathEvaluator(filePath(target), myEvaluating).evaluate(((PyTargetExpression)target).findAssignedValue());
    }
    finally {
      myEvaluating.remove(target);
    }
  }

  @Override
  protected Object evaluateCall(PyCallExpression call) {
    PyExpression[] arguments = call.getArguments();
    PyExpression callee = call.getCallee();
    Object qualifier = callee instanceof PyReferenceExpression && ((PyReferenceExpression)callee).getQualifier() != null
                       ? evaluate(((PyReferenceExpression)callee).getQualifier()) : null;
    Object first = arguments.length > 0 ? evaluate(arguments[0]) : null;
    String firstPath = first instanceof PathValue ? ((PathValue)first).path() : first instanceof String ? (String)first : null;
    if (call.isCalleeText("join")) {
      List<Object> parts = new ArrayList<>();
      for (PyExpression argument : arguments) parts.add(evaluate(argument));
      return join(parts);
    }
    if (call.isCalleeText("Path", "PurePath", "PosixPath")) {
      List<Object> parts = new ArrayList<>();
      for (PyExpression argument : arguments) parts.add(evaluate(argument));
      String path = arguments.length == 0 ? "." : join(parts);
      return path == null ? null : new PathValue(path);
    }
    if (qualifier instanceof PathValue) {
      String path = ((PathValue)qualifier).path();
      if (call.isCalleeText("resolve", "absolute")) return new PathValue(normalize(path));
      if (call.isCalleeText("joinpath")) {
        List<Object> parts = new ArrayList<>(List.of(qualifier));
        for (PyExpression argument : arguments) parts.add(evaluate(argument));
        String joined = join(parts);
        return joined == null ? null : new PathValue(joined);
      }
      return null;
    }
    if (arguments.length != 1 || firstPath == null) return null;
    if (call.isCalleeText("dirname")) return parent(firstPath, false);
    if (call.isCalleeText("abspath", "realpath", "normpath")) return normalize(firstPath);
    if (call.isCalleeText("str", "fspath")) return firstPath;
    return null;
  }

  /** The parts joined by "/" (a part from the file-system root starts again), or null when one is no path. */
  private static String join(List<Object> parts) {
    StringBuilder path = new StringBuilder();
    for (Object part : parts) {
      String text = part instanceof PathValue ? ((PathValue)part).path() : part instanceof String ? (String)part : null;
      if (text == null) return null;
      if (text.startsWith("/")) path.setLength(0);
      if (path.length() > 0 && path.charAt(path.length() - 1) != '/') path.append('/');
      path.append(text);
    }
    return path.toString();
  }

  /** os.path.dirname (all before the last "/"), or pathlib's parent (of the path without a trailing "/"). */
  private static String parent(String path, boolean pathlib) {
    if (pathlib && path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
    int slash = path.lastIndexOf('/');
    return slash < 0 ? (pathlib ? "." : "") : slash == 0 ? "/" : path.substring(0, slash);
  }

  private static String normalize(String path) {
    String normalized = java.nio.file.Path.of(path).normalize().toString();
    return normalized.isEmpty() ? "." : normalized;
  }

  private static String filePath(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return virtualFile == null ? null : virtualFile.getPath();
  }

  public static String evaluatePath(PyExpression expression) {
    if (expression == null) return null;
    Object result = new PyPathEvaluator(filePath(expression)).evaluate(expression);
    return result instanceof PathValue ? ((PathValue)result).path() : result instanceof String ? (String)result : null;
  }
}
