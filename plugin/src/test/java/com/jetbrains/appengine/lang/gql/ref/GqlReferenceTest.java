/*
 * Checks that GQL references resolve into Python models. The kind after FROM should resolve to a
 * class in models.py, and a WHERE property to a field of that class. Before the tests, a Python
 * SDK is set and models.py is written into the base folder of the project HostFixture.project()
 * returns. Afterwards the file is deleted and the SDK cleared, so later tests using that project
 * see neither.
 */
package com.jetbrains.appengine.lang.gql.ref;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.lang.gql.psi.GqlEntityClassName;
import com.jetbrains.appengine.lang.gql.psi.GqlProperty;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.sdk.PythonSdkType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class GqlReferenceTest {
  private static Path ourModels;

  @BeforeAll
  static void projectWithAModel() throws Exception {
    Project project = HostFixture.project();
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "python3", null));
    // The model declares only author, so rating in the query below has nothing to resolve to.
    ourModels = Files.writeString(Path.of(project.getBasePath(), "models.py"),
                                  "class Greeting(db.Model):\n    author = db.StringProperty()\n");
  }

  @AfterAll
  static void projectWithoutThem() throws Exception {
    Files.delete(ourModels);
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  private static PsiReference reference(PsiElement file, Class<? extends PsiElement> aClass, int index) {
    // List.copyOf fixes the found elements in tree order so that index picks the n-th occurrence;
    // an index past the end throws.
    return List.copyOf(PsiTreeUtil.findChildrenOfType(file, aClass)).get(index).getReference();
  }

  @Test
  void kindAndPropertyResolveToTheModelClassAndItsField() {
    PsiElement file = HostFixture.parse("q.gql", "SELECT * FROM Greeting WHERE author = :1 AND rating > 3");
    // Only the first line of the resolved class text is compared, which is the class header.
    assertEquals("class Greeting(db.Model):", reference(file, GqlEntityClassName.class, 0).resolve().getText().lines().findFirst().orElseThrow());
    assertEquals("author", reference(file, GqlProperty.class, 0).resolve().getText());
    // rating is not a field of Greeting, so its reference resolves to null instead of failing.
    assertNull(reference(file, GqlProperty.class, 1).resolve());
  }

  @Test
  void unknownKindResolvesToNothing() {
    PsiElement file = HostFixture.parse("q.gql", "SELECT * FROM Nothing WHERE author = 1");
    assertNull(reference(file, GqlEntityClassName.class, 0).resolve());
    // author exists on Greeting, yet it does not resolve here, so property lookup depends on the
    // kind resolving first.
    assertNull(reference(file, GqlProperty.class, 0).resolve());
  }
}
