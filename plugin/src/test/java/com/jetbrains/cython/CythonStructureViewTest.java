/*
 * Checks the structure view built for a .pyx file. The test takes the structure view factory
 * registered for the file's language and builds its tree model. collect walks that tree
 * depth-first, writing each child's presentable text indented two spaces per level and marked "
 * (field)" when the element reports itself as a field.
 */
package com.jetbrains.cython;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.structureView.PyStructureViewElement;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CythonStructureViewTest {
  private static void collect(TreeElement element, String indent, List<String> out) {
    for (TreeElement child : element.getChildren()) {
      // Every child is cast to PyStructureViewElement, so a node of any other kind would fail the
      // test here.
      out.add(indent + child.getPresentation().getPresentableText() + (((PyStructureViewElement)child).isField() ? " (field)" : ""));
      collect(child, indent + "  ", out);
    }
  }

  @Test
  void cythonDeclarationsAndFieldsAreShown() {
    PsiFile file = HostFixture.parse("s.pyx", """
      ctypedef struct Pair:
          int a
      ctypedef double real
      ctypedef fused number:
          int
          double
      cdef enum Color:
          RED
      cdef class Shape:
          cdef int sides
          def area(self):
              cdef real r = 0
      """);
    StructureViewModel model = ((TreeBasedStructureViewBuilder)PsiStructureViewFactory.EP.forLanguage(file.getLanguage())
      .getStructureViewBuilder(file)).createStructureViewModel(null);
    List<String> tree = new ArrayList<>();
    collect(model.getRoot(), "", tree);
    // The typedefs real and number show no children. Struct fields, enum constants, cdef class
    // attributes and a method's cdef locals all appear as fields under their owner.
    assertEquals(List.of("Pair", "  a (field)", "real", "number", "Color", "  RED (field)", "Shape", "  sides (field)", "  area", "    r (field)"), tree);
  }
}
