package com.jetbrains.django.util;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.psi.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Python helpers of the Django support: dotted module names as relative paths, files in the interpreter's
 * library roots, and the targets, keys and values of assignments to dicts.
 */
public class DjangoPythonUtil {
  protected DjangoPythonUtil() {
  }

  /** "a.b.settings" as the relative file path "a/b/settings.py". */
  @NotNull
  public static String toFilePath(@NotNull String dottedName) {
    return toFolderPath(dottedName) + ".py";
  }

  /** "a.b" as the relative folder path "a/b". */
  @NotNull
  public static String toFolderPath(@NotNull String dottedName) {
    return dottedName.replace('.', '/');
  }

  /** The file at the relative path under one of the interpreter's class roots, or null. */
  @Nullable
  public static VirtualFile findLibraryFile(@NotNull String relativePath, @Nullable Sdk sdk) {
    if (sdk == null) return null;
    // Roots are tried in the SDK's order and the first match wins, so a file in an earlier root
    // shadows later copies.
    for (VirtualFile root : sdk.getRootProvider().getFiles(OrderRootType.CLASSES)) {
      VirtualFile file = root.findFileByRelativePath(relativePath);
      if (file != null) return file;
    }
    return null;
  }

  /** The string keys of a dict display as lookup elements. */
  @NotNull
  public static Set<LookupElement> getKeys(@NotNull PyDictLiteralExpression dict) {
    // The linked set keeps the dict's key order; keys that are not string literals, such as
    // numbers or names, are skipped.
    Set<LookupElement> result = new LinkedHashSet<>();
    for (PyKeyValueExpression entry : dict.getElements()) {
      if (entry.getKey() instanceof PyStringLiteralExpression key) {
        // The smart pointer keeps the lookup element linked to the key literal across PSI changes.
        result.add(LookupElementBuilder.createWithSmartPointer(key.getStringValue(), key));
      }
    }
    return result;
  }

  /** Each target of an assignment with the value it gets ("a, b = 1, 2" pairs element-wise). */
  @NotNull
  public static List<Pair<PyExpression, PyExpression>> getTargetsToValuesMapping(@NotNull PyAssignmentStatement assignment) {
    List<Pair<PyExpression, PyExpression>> result = new ArrayList<>();
    PyExpression value = assignment.getAssignedValue();
    // An assignment without a value yields no pairs.
    if (value == null) return result;
    // A chained assignment such as 'a = b = 1' yields one pair per target, each with the same
    // value.
    for (PyExpression target : assignment.getTargets()) {
      // Pairs are made element-wise only when both sides are tuples of equal length. 'a, b = 1, 2,
      // 3' or 'a, b = f()' pair the whole target with the whole value.
      if (target instanceof PyTupleExpression targets && value instanceof PyTupleExpression values
          && targets.getElements().length == values.getElements().length) {
        for (int i = 0; i < targets.getElements().length; i++) {
          result.add(Pair.create(targets.getElements()[i], values.getElements()[i]));
        }
      }
      else {
        result.add(Pair.create(target, value));
      }
    }
    return result;
  }

  /** Whether the expression is the plain name given. */
  public static boolean isVariable(@Nullable PyExpression expression, @NotNull String name) {
    // The check compares source text without resolving the name.
    return (expression instanceof PyTargetExpression || expression instanceof PyReferenceExpression)
           && name.equals(expression.getText());
  }

  /** Whether the expression is "name[...]". */
  public static boolean isKeyAccess(@Nullable PyExpression expression, @NotNull String name) {
    return expression instanceof PySubscriptionExpression subscription && isVariable(subscription.getOperand(), name);
  }

  /** The string key of "name['key']", or null. */
  @Nullable
  public static PyStringLiteralExpression getKey(@Nullable PyExpression expression) {
    // Only a string literal index counts, so 'd[k]' and 'd[0]' give null; the operand is not
    // checked.
    return expression instanceof PySubscriptionExpression subscription
           && subscription.getIndexExpression() instanceof PyStringLiteralExpression key ? key : null;
  }

  /** The last name of the callee: "StringProperty" for "db.StringProperty()", or null when the callee is no name. */
  @Nullable
  public static String getCallName(@NotNull PyCallExpression call) {
    // A callee that is not a reference, as in 'f()()' or 'd[k]()', gives null.
    return call.getCallee() instanceof PyReferenceExpression callee ? callee.getReferencedName() : null;
  }
}
