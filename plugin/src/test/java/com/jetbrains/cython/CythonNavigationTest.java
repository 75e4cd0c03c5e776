/*
 * Checks how names after cimport and from-cimport, and include statements, resolve in Cython
 * files. write puts definition files under the project base directory. resolveAt parses a .pyx
 * with the caret marker removed, climbs from the leaf at the caret to the first element that has a
 * reference, and returns what it resolves to. fileName reports a resolved CythonFile by its name
 * and anything else by its string form, so a wrong target shows up as a mismatch rather than as a
 * cast error.
 */
package com.jetbrains.cython;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonIncludeStatement;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CythonNavigationTest {
  private static void write(String path, String text) throws IOException {
    // Parent folders are created for nested paths such as pkg/sub.pxd.
    Path file = Path.of(HostFixture.project().getBaseDir().getPath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }

  /** What the reference of the innermost element with one at "<caret>" resolves to. */
  private static PsiElement resolveAt(String text) {
    int offset = text.indexOf("<caret>");
    // The marker is removed, not replaced, so the offset lands inside the name; for "cimport
    // sha<caret>pes" the offset is 11, the "p" of "shapes".
    PsiFile file = HostFixture.parse("nav.pyx", text.replace("<caret>", ""));
    // The walk stops at the innermost element that has a reference, so a name's reference wins
    // over one on its enclosing statement.
    for (PsiElement element = file.findElementAt(offset); element != null; element = element.getParent()) {
      if (element.getReference() != null) return element.getReference().resolve();
    }
    // Failing here instead of returning null means a null result from resolveAt always comes from
    // a reference that did not resolve.
    throw new AssertionError("no reference at the caret");
  }

  private static String fileName(PsiElement element) {
    // String.valueOf also accepts null and gives "null".
    return element instanceof CythonFile ? ((CythonFile)element).getName() : String.valueOf(element);
  }

  @Test
  void cimportsAndIncludesResolveToCythonFilesAndDeclarations() throws IOException {
    write("shapes.pxd", "cdef struct Vec:\n    double x\n");
    write("pkg/__init__.pxd", "");
    write("pkg/sub.pxd", "ctypedef int num\n");
    write("defs.pxi", "cdef struct Pt:\n    int x\n");

    assertEquals("shapes.pxd", fileName(resolveAt("cimport sha<caret>pes\n")));
    assertEquals("shapes.pxd", fileName(resolveAt("from sha<caret>pes cimport Vec\n")));
    assertInstanceOf(CythonStructOrUnion.class, resolveAt("from shapes cimport V<caret>ec\n"));
    // A package name resolves to the package's __init__.pxd.
    assertEquals("__init__.pxd", fileName(resolveAt("cimport p<caret>kg\n")));
    assertEquals("sub.pxd", fileName(resolveAt("from pkg.s<caret>ub cimport num\n")));
    // An unknown name in a known module and a missing module both resolve to null.
    assertNull(resolveAt("from shapes cimport Nothing<caret>Here\n"));
    assertNull(resolveAt("cimport mis<caret>sing\n"));

    PsiFile file = HostFixture.parse("inc.pyx", "include \"defs.pxi\"\n");
    // The include statement is the file's first child because the text starts with it.
    CythonIncludeStatement include = (CythonIncludeStatement)file.getFirstChild();
    assertEquals("defs.pxi", fileName(include.getReference().resolve()));
    // The reference range covers only the path inside the quotes.
    assertEquals("defs.pxi", include.getReference().getRangeInElement().substring(include.getText()));
    List<String> names = new ArrayList<>();
    // iterateNames yields the names declared in the included file, here only the struct Pt.
    for (PyElement name : include.iterateNames()) names.add(((PsiNamedElement)name).getName());
    assertEquals(List.of("Pt"), names);
    // An include of a file that does not exist resolves to null.
    assertNull(HostFixture.parse("inc2.pyx", "include \"none.pxi\"\n").getFirstChild().getReference().resolve());
  }
}
