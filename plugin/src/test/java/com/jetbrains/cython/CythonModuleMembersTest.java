/*
 * Checks the module members that the registered PyModuleMembersProvider extensions add. members
 * writes the text at a relative path under the project base directory and loads it as a PyFile. It
 * then concatenates the members from every provider in extension order. The test expects members
 * for a Cython/__init__.py module and none for an unrelated file.
 */
package com.jetbrains.cython;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.types.PyModuleMembersProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CythonModuleMembersTest {
  static List<PyCustomMember> members(String path, String text) throws IOException {
    Project project = HostFixture.project();
    Path file = Path.of(project.getBaseDir().getPath(), path);
    // Parent folders are created because the path may be nested, as in Cython/__init__.py.
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    PyFile module = (PyFile)PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath(path));
    List<PyCustomMember> result = new ArrayList<>();
    for (PyModuleMembersProvider provider : PyModuleMembersProvider.EP_NAME.getExtensionList()) {
      // Results from all providers are joined, so the count and positions checked below cover
      // every provider together.
      result.addAll(provider.getMembers(module, TypeEvalContext.codeInsightFallback(project)));
    }
    return result;
  }

  @Test
  void compilerDirectivesAreMembersOfTheCythonModuleOnly() throws IOException {
    List<PyCustomMember> members = members("Cython/__init__.py", "def _empty_decorator(f):\n    return f\n");
    // The joined list from all providers is expected to hold exactly 38 members, with boundscheck
    // first.
    assertEquals(38, members.size());
    assertEquals("boundscheck", members.get(0).getName());
    assertTrue(members.stream().anyMatch(m -> m.getName().equals("infer_types.verbose")));
    // The first member resolves to the module's own _empty_decorator function, so the members
    // point at that definition in the file.
    assertEquals("_empty_decorator", ((PyFunction)members.get(0).resolve()).getName());
    // A file whose name only contains "cython" gets no members.
    assertEquals(List.of(), members("cython_helpers.py", "x = 1\n"));
  }
}
