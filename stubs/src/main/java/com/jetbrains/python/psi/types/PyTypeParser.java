// Stand-in for the host Python plug-in's PyTypeParser: a type written in a docstring or given by name. Names are the
// builtin types ("unicode" is str), a class of the project or of the interpreter's import path by qualified name,
// else a class the anchor's module defines or imports, else a project class of that short name; "A or B" and "A | B"
// are unions, "X of A" and "X of (A, B)" a type with element types.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PyTypeParser {
  /**
   * Only these names count as builtins here, unlike the plug-in, which looks any name up in the
   * builtins module.
   */
  private static final Set<String> BUILTINS = Set.of("int", "float", "complex", "str", "bytes", "bool", "list", "dict", "set",
                                                     "frozenset", "tuple", "object", "None", "type");
  private static final Pattern TOKEN = Pattern.compile("\\s*([A-Za-z_][\\w.]*|[(),|])");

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

  /** The type the text names, null when a part of it is no type or the text is not of the forms above. */
  public static PyType getTypeByName(PsiElement anchor, String type) {
    List<String> tokens = new ArrayList<>();
    Matcher matcher = TOKEN.matcher(type);
    int end = 0;
    while (matcher.find() && matcher.start() == end) {
      tokens.add(matcher.group(1));
      end = matcher.end();
    }
    if (!type.substring(end).isBlank()) return null;
    Parser parser = new Parser(anchor, tokens);
    PyType result = parser.union();
    return parser.myPosition == tokens.size() ? result : null;
  }

  private static final class Parser {
    private final PsiElement myAnchor;
    private final List<String> myTokens;
    private int myPosition;

    Parser(PsiElement anchor, List<String> tokens) {
      myAnchor = anchor;
      myTokens = tokens;
    }

    private boolean next(String token) {
      if (myPosition < myTokens.size() && myTokens.get(myPosition).equals(token)) {
        myPosition++;
        return true;
      }
      return false;
    }

    /** single (("or" | "|") single)* */
    PyType union() {
      PyType result = single();
      while (result != null && (next("or") || next("|"))) {
        PyType member = single();
        result = member == null ? null : PyUnionType.union(result, member);
      }
      return result;
    }

    /** name ["of" (single | "(" union ("," union)* ")")] */
    private PyType single() {
      if (myPosition >= myTokens.size() || !Character.isJavaIdentifierStart(myTokens.get(myPosition).charAt(0))) return null;
      String name = myTokens.get(myPosition++);
      if (!next("of")) return named(name, List.of());
      List<PyType> elements = new ArrayList<>();
      if (next("(")) {
        do {
          elements.add(union());
        }
        while (next(","));
        if (!next(")")) return null;
      }
      else {
        elements.add(single());
      }
      return elements.contains(null) ? null : named(name, elements);
    }

    private PyType named(String name, List<PyType> elements) {
      if ("unicode".equals(name)) name = "str";
      if (BUILTINS.contains(name)) return new BuiltinType(name, elements);
      PyClass pyClass = findClass(name);
      if (pyClass == null) return null;
      return elements.isEmpty() ? new PyClassTypeImpl(pyClass, false) : new PyCollectionTypeImpl(pyClass, false, elements);
    }

    private PyClass findClass(String name) {
      if (name.contains(".")) {
        PyClass pyClass = PyClassNameIndex.findClass(name, myAnchor.getProject());
        if (pyClass != null) return pyClass;
        PsiElement member = PyResolveImportUtil.resolveTopLevelMember(QualifiedName.fromDottedString(name),
                                                                      PyResolveImportUtil.fromFoothold(myAnchor));
        return member instanceof PyClass ? (PyClass)member : null;
      }
      if (myAnchor.getContainingFile() instanceof PyFile file) {
        PsiElement member = ResolveImportUtil.resolveChild(file.getOriginalFile(), name, null, false, false, false);
        if (member instanceof PyClass) return (PyClass)member;
      }
      return PyClassNameIndex.find(name, myAnchor.getProject(), true).stream().findFirst().orElse(null);
    }
  }

  /** A builtin type (the stand-in has no builtins module), with its element types when the text gives them. */
  private static final class BuiltinType implements PyType {
    private final String myName;

    BuiltinType(String name, List<PyType> elements) {
      List<String> names = new ArrayList<>();
      for (PyType element : elements) names.add(element.getName());
      myName = elements.isEmpty() ? name : name + "[" + String.join(", ", names) + "]";
    }

    @Override
    public List<? extends RatedResolveResult> resolveMember(String member, PyExpression location, AccessDirection direction,
                                                            PyResolveContext resolveContext) {
      // No member resolves on a builtin here, unlike the plug-in, where builtins are classes with
      // members.
      return null;
    }

    @Override public Object[] getCompletionVariants(String prefix, PsiElement location, ProcessingContext context) { return new Object[0]; }

    @Override public String getName() { return myName; }

    @Override public boolean equals(Object o) { return o instanceof BuiltinType && ((BuiltinType)o).myName.equals(myName); }

    @Override public int hashCode() { return myName.hashCode(); }

    @Override public boolean isBuiltin() { return true; }

    @Override public void assertValid(String message) { }
  }
}
