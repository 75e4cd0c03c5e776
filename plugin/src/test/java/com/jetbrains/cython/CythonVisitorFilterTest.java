/*
 * Checks that the registered PythonVisitorFilter extensions switch off listed Python checks in
 * Cython files. runs asks every filter for the file's language and counts the visitor as running
 * only when none of them refuses it.
 */
package com.jetbrains.cython;

import com.intellij.psi.PsiFile;
import com.jetbrains.python.inspections.PyUnusedLocalInspection;
import com.jetbrains.python.inspections.PythonVisitorFilter;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.validation.UnsupportedFeatures;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CythonVisitorFilterTest {
  @SuppressWarnings("unchecked")
  private static boolean runs(Class<?> visitorClass, PsiFile file) {
    for (PythonVisitorFilter filter : PythonVisitorFilter.INSTANCE.allForLanguage(file.getLanguage())) {
      // The unchecked cast lets the test pass any class, including an anonymous subclass.
      if (!filter.isSupported((Class<? extends PyElementVisitor>)visitorClass, file)) return false;
    }
    return true;
  }

  @Test
  void listedChecksAreSwitchedOffInCythonFilesOnly() {
    PsiFile cython = HostFixture.parse("f.pyx", "cdef int x\n");
    assertFalse(runs(PyUnusedLocalInspection.class, cython));
    assertFalse(runs(UnsupportedFeatures.class, cython));
    assertTrue(runs(PyElementVisitor.class, cython));
    // The anonymous subclass has its own class object, and the assertion expects it to run even
    // though its parent is switched off.
    assertTrue(runs(new UnsupportedFeatures() {}.getClass(), cython), "a subclass of a listed check still runs");
    // In a plain .py file the same inspection runs.
    assertTrue(runs(PyUnusedLocalInspection.class, HostFixture.parse("f.py", "x = 1\n")));
  }
}
