/*
 * Checks the types that inference gives to names declared with C declarations. types parses a .pyx
 * file and keeps each unqualified reference that is the qualifier of an attribute access, so "p"
 * in "p.x" counts but "x" does not. For each kept name it records the inferred type's name and the
 * type's completion variants as strings, in document order.
 */
package com.jetbrains.cython;

import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CythonTypeProviderTest {
  /** Each unqualified name read in the file, with the type inference gives it and the members of that type. */
  private static List<String> types(String text) {
    PsiFile file = HostFixture.parse("t.pyx", text);
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(file.getProject());
    List<String> result = new ArrayList<>();
    for (PyReferenceExpression reference : PsiTreeUtil.findChildrenOfType(file, PyReferenceExpression.class)) {
      // A bare name with no attribute after it is skipped, as is the attribute part itself.
      if (reference.isQualified() || !(reference.getParent() instanceof PyReferenceExpression)) continue;
      PyType type = context.getType(reference);
      List<String> members = new ArrayList<>();
      // An empty prefix lists every member the type offers; a name with no type gets an empty
      // list.
      if (type != null) for (Object member : type.getCompletionVariants("", reference, new ProcessingContext())) members.add(member.toString());
      result.add(reference.getName() + ": " + (type == null ? null : type.getName()) + " " + members);
    }
    return result;
  }

  @Test
  void namesTakeTheTypesOfTheirCDeclarations() {
    // p and s take their parameter types, n its C type with no members, and g the module-level
    // Point through the global statement; q, never declared, gets no type. The forward declaration
    // of Point does not hide the fields of the full one.
    assertEquals(List.of("p: Point [x, y]", "n: unsigned long []", "s: Shape [sides]", "g: Point [x, y]", "q: null []"), types("""
      cdef struct Point
      cdef struct Point:
          double x, y
      cdef class Shape:
          cdef int sides
      cdef Point g
      def f(Point p, Shape s):
          global g
          cdef unsigned long n
          p.x; n.real; s.sides; g.x
          q.y
      """));
  }

  @Test
  void namesCimportedFromADefinitionFileTypeTheirVariables() throws IOException {
    // The definition file is written before parsing, so the cimport can find boxes.pxd.
    Files.writeString(Path.of(HostFixture.project().getBaseDir().getPath(), "boxes.pxd"),
                      "cdef struct Pair:\n    int first, second\ncdef class Box:\n    cdef public int width\n");
    // Box cimported under the alias Crate still gives c the type Box; the missing name leaves m
    // without a type.
    assertEquals(List.of("p: Pair [first, second]", "c: Box [width]", "m: null []"), types("""
      from boxes cimport Pair, Box as Crate, Missing
      cdef Pair p
      cdef Crate c
      cdef Missing m
      p.first; c.width; m.x
      """));
  }
}
