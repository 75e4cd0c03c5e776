/*
 * Writes the same Python source, a class named FastAPI and a top-level api = FastAPI(), at two
 * different paths and checks the class type the code-insight type context gives api.
 */
package com.jetbrains.fastapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Targets assigned from FastAPI's application or router class get that class's instance type. */
class FastApiTypeProviderTest {
  /**
   * Parent folders are created first because Files.writeString does not create them. The file is
   * then found through the local file system, and its top-level target is matched by name,
   * throwing if absent.
   */
  private static PyType typeOf(String path, String name) throws Exception {
    Project project = HostFixture.project();
    Path file = Path.of(project.getBasePath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, "class FastAPI:\n    pass\n\n\napi = FastAPI()\n");
    PyFile pyFile = (PyFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file));
    PyTargetExpression target = pyFile.getTopLevelAttributes().stream().filter(t -> name.equals(t.getName())).findFirst().orElseThrow();
    return TypeEvalContext.codeInsightFallback(project).getType(target);
  }

  @Test
  void onlyTheFastApiClassesGiveTheirType() throws Exception {
    assertEquals("fastapi.applications.FastAPI", ((PyClassType)typeOf("fastapi/applications.py", "api")).getPyClass().getQualifiedName());
    // Only the path differs, so the class name alone does not give the FastAPI type, and under
    // mine/ the qualified name is something else.
    assertNotEquals("fastapi.applications.FastAPI", ((PyClassType)typeOf("mine/applications.py", "api")).getPyClass().getQualifiedName());
  }
}
