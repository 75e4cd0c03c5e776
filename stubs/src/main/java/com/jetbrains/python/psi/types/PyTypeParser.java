// Stand-in for the host Python plug-in's PyTypeParser: a type written in a docstring. Resolving names to classes
// needs the Python engine; the stand-in knows the builtin types, alone or joined by "or", "|" or "of" (as in
// "list of int").
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import java.util.List;
import java.util.Set;

public class PyTypeParser {
  private static final Set<String> BUILTINS = Set.of("int", "float", "complex", "str", "bytes", "bool", "list", "dict", "set",
                                                     "frozenset", "tuple", "object", "None", "type");

  public static ParseResult parse(PsiElement anchor, String type, TypeEvalContext context) {
    return new ParseResult(getTypeByName(anchor, type));
  }

  /** The type parsed from a text. */
  public static final class ParseResult {
    private final PyType myType;

    ParseResult(PyType type) {
      myType = type;
    }

    public PyType getType() {
      return myType;
    }
  }

  public static PyType getTypeByName(PsiElement anchor, String type, TypeEvalContext context) {
    return getTypeByName(anchor, type);
  }

  public static PyType getTypeByName(PsiElement anchor, String type) {
    for (String part : type.trim().split("\\s+or\\s+|\\s*\\|\\s*|\\s+of\\s+")) {
      if (!BUILTINS.contains(part.trim())) return null;
    }
    String name = type.trim();
    return new PyType() {
      @Override
      public List<? extends RatedResolveResult> resolveMember(String member, PyExpression location, AccessDirection direction,
                                                              PyResolveContext resolveContext) {
        return null;
      }

      @Override public Object[] getCompletionVariants(String prefix, PsiElement location, ProcessingContext context) { return new Object[0]; }

      @Override public String getName() { return name; }

      @Override public boolean isBuiltin() { return true; }

      @Override public void assertValid(String message) { }
    };
  }
}
