/*
 * Checks that the Cython parser builds the dialect's PSI without errors for common declarations,
 * and that it reports specific messages for malformed statements. It also checks that the
 * highlighting lexer retypes Cython keywords and colours them. errors collects the description of
 * each error element under a file, names labels named elements by simple class name and name, and
 * the tests compare these lists exactly.
 */
package com.jetbrains.cython;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonFunction;
import com.jetbrains.cython.psi.CythonNamedElement;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonTypeCastExpression;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CythonParsingTest {
  static List<String> errors(PsiFile file) {
    List<String> result = new ArrayList<>();
    // findChildrenOfType searches the whole subtree, so nested error elements count too.
    for (PsiErrorElement error : PsiTreeUtil.findChildrenOfType(file, PsiErrorElement.class)) result.add(error.getErrorDescription());
    return result;
  }

  static List<String> names(List<? extends CythonNamedElement> elements) {
    List<String> result = new ArrayList<>();
    // The class name lets assertions tell, for example, a CythonVariable from a CythonFunction of
    // the same name; a nameless element shows as "null".
    for (CythonNamedElement element : elements) result.add(element.getClass().getSimpleName() + " " + element.getName());
    return result;
  }

  @Test
  void declarationsParseIntoCythonPsi() {
    // The sample mixes a cimport, an extern block, a ctypedef, a struct, an anonymous enum, a cdef
    // class with a cpdef method, and a for-from loop with casts.
    PsiFile file = HostFixture.parse("m.pyx", """
      from libc.stdlib cimport malloc
      cdef extern from "math.h":
          double sqrt(double x) nogil
      ctypedef unsigned long ulong
      cdef struct Point:
          double x, y
      cdef enum: RED, GREEN = 2
      cdef class Shape(Base):
          cdef public int sides
          cpdef double area(self, int *n=NULL) except? -1:
              return <double>sizeof(Point) + n[0]
      def total(list items not None):
          cdef ulong s = 0
          for i from 0 <= i < len(items) by 2:
              s += <ulong>items[i]
          return s
      """);
    assertInstanceOf(CythonFile.class, file);
    // No error elements at all are expected, so every Cython construct above must parse.
    assertEquals(List.of(), errors(file));
    // Top-level named elements include sqrt from the extern block, and the anonymous enum followed
    // by its constants. They exclude struct fields, class members, locals and the cimported name.
    assertEquals(List.of("CythonFunction sqrt", "CythonTypedefStatement ulong", "CythonStructOrUnion Point", "CythonEnum null",
                         "CythonVariable RED", "CythonVariable GREEN", "CythonClass Shape", "CythonFunction total"),
                 names(((CythonFile)file).getCythonNamedElements()));

    // The first match in tree order is taken; the file has only one struct.
    CythonStructOrUnion point = PsiTreeUtil.findChildrenOfType(file, CythonStructOrUnion.class).iterator().next();
    assertEquals(List.of("CythonVariable x", "CythonVariable y"), names(point.getFields()));
    CythonClass shape = PsiTreeUtil.findChildrenOfType(file, CythonClass.class).iterator().next();
    // Only the cdef attribute is listed; the method area is not.
    assertEquals(List.of("CythonVariable sides"), names(shape.getCythonAttributes()));
    assertFalse(shape.isCppClass());
    CythonFunction area = PsiTreeUtil.findChildrenOfType(shape, CythonFunction.class).iterator().next();
    // The method's containing class is the very same PSI object as Shape.
    assertSame(shape, area.getContainingClass());
    PyParameter[] parameters = area.getParameterList().getParameters();
    // Only self and n are parameters; the default NULL and the except? clause add none.
    assertEquals(2, parameters.length);
    assertTrue(parameters[0].isSelf());
    // The cast shows that a Cython parameter is itself a CythonNamedElement.
    assertEquals("n", ((CythonNamedElement)parameters[1]).getName());
    List<String> casts = new ArrayList<>();
    for (CythonTypeCastExpression cast : PsiTreeUtil.findChildrenOfType(file, CythonTypeCastExpression.class)) casts.add(cast.getText());
    // Each cast covers only its operand: the first ends at sizeof(Point) and leaves out "+ n[0]".
    assertEquals(List.of("<double>sizeof(Point)", "<ulong>items[i]"), casts);
    // The local cdef declaration of s inside total parses as a CythonVariable.
    assertTrue(PsiTreeUtil.findChildrenOfType(file, CythonVariable.class).stream().anyMatch(v -> "s".equals(v.getName())));
  }

  @Test
  void cppClassesAndForwardDeclarations() {
    PsiFile file = HostFixture.parse("v.pxd", """
      cdef extern from "<vector>" namespace "std":
          cdef cppclass vector[T]:
              void push_back(T&) except +
      cdef struct Node
      cdef struct Node:
          Node *next
      """);
    // A cppclass with a template parameter, "except +" and a struct declared twice all parse
    // without errors.
    assertEquals(List.of(), errors(file));
    CythonClass vector = PsiTreeUtil.findChildrenOfType(file, CythonClass.class).iterator().next();
    assertTrue(vector.isCppClass());
    List<CythonStructOrUnion> nodes = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, CythonStructOrUnion.class));
    // The first Node, with no colon or body, is a forward declaration; the second, with a body, is
    // not.
    assertTrue(nodes.get(0).isForwardDeclaration());
    assertFalse(nodes.get(1).isForwardDeclaration());
  }

  @Test
  void malformedStatementsReportErrors() {
    // A struct header with no name gives a single "identifier expected" error.
    assertEquals(List.of("identifier expected"), errors(HostFixture.parse("a.pyx", "cdef struct :\n    int x\n")));
    // A for loop with neither in nor from is reported at that point.
    assertEquals(List.of("'in' or 'from' expected"), errors(HostFixture.parse("b.pyx", "for i:\n    pass\n")));
    assertEquals(List.of("'import' or 'cimport' expected"), errors(HostFixture.parse("c.pyx", "from a b\n")));
    // "<int y" gives two errors: one for the declarator y inside the cast type and one for the
    // missing closing bracket.
    assertEquals(List.of("declarator should be empty", "'>' expected"), errors(HostFixture.parse("d.pyx", "x = <int y\n")));
  }

  @Test
  void cythonKeywordsAreRetypedByTextAndColouredAsKeywords() {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(CythonLanguageDialect.getInstance(), HostFixture.project(), null);
    Lexer lexer = highlighter.getHighlightingLexer();
    // The input covers the upper-case DEF macro, a for-from loop with a by step, a comment and a
    // trailing question mark.
    lexer.start("DEF N = 3 # c\nfor i from 0 <= i < N by 1: x = y?");
    List<String> tokens = new ArrayList<>();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      // Whitespace and line-break tokens are skipped, so the list holds only visible tokens.
      if (lexer.getTokenText().isBlank()) continue;
      TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
      // Each entry is the token type's string, plus the first highlight key's external name when
      // the type has one.
      tokens.add(lexer.getTokenType() + (keys.length == 0 ? "" : "=" + keys[0].getExternalName()));
    }
    // DEF, from and by are coloured as Python keywords, DEF and by with their own token types.
    // "y?" ends with a QUESTION token that has no colour.
    assertEquals(List.of("UPPER_DEF_KEYWORD=PY.KEYWORD", "Py:IDENTIFIER", "Py:EQ", "Py:INTEGER_LITERAL", "Py:END_OF_LINE_COMMENT=PY.LINE_COMMENT",
                         "Py:FOR_KEYWORD=PY.KEYWORD", "Py:IDENTIFIER", "Py:FROM_KEYWORD=PY.KEYWORD", "Py:INTEGER_LITERAL", "Py:LE",
                         "Py:IDENTIFIER", "Py:LT", "Py:IDENTIFIER", "BY_KEYWORD=PY.KEYWORD", "Py:INTEGER_LITERAL", "Py:COLON",
                         "Py:IDENTIFIER", "Py:EQ", "Py:IDENTIFIER", "QUESTION"), tokens);
  }
}
