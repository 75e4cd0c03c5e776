/*
 * Parses a small Python class through HostFixture and asks the UML category manager which content
 * categories each named element belongs to, in document order. It then compares the resulting list
 * of name and category pairs.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramCategory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PyUmlCategoryManagerTest {
  @Test
  void membersGoToMethodsFieldsAndInnerClasses() {
    PsiFile file = HostFixture.parse("m.py", """
      class Outer:
          size = 1
          class Inner:
              pass
          def run(self):
              pass
      """);
    PyUmlCategoryManager manager = new PyUmlCategoryManager();
    List<String> placed = new ArrayList<>();
    // Elements in no category, such as Outer itself, add nothing. Each of the three members lands
    // in exactly one category.
    for (PsiNamedElement element : PsiTreeUtil.findChildrenOfType(file, PsiNamedElement.class)) {
      for (DiagramCategory category : manager.getContentCategories()) {
        if (manager.isInCategory(element, category, null)) placed.add(element.getName() + ": " + category.getName());
      }
    }
    assertEquals(List.of("size: Fields", "Inner: Inner Classes", "run: Methods"), placed);
  }
}
