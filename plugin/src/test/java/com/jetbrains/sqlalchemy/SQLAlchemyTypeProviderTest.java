/*
 * Tests how the SQLAlchemy type provider types calls, against Python sources that are written into
 * the shared project's base folder before any test runs. Two tests parse snippets through the
 * shared fixture and read each call's type from a code-insight fallback context, so the provider
 * is reached through ordinary type evaluation. The third test takes the registered provider from
 * its extension point and calls getCallType directly on functions of the written package. Types
 * are compared by name, with null standing for a call that gets no type.
 */
package com.jetbrains.sqlalchemy;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SQLAlchemyTypeProviderTest {
  /**
   * Paths are relative to the shared project's base folder. Missing parent folders are made first,
   * and Files.writeString truncates an existing file, so the setup can run again and leave the
   * same package.
   */
  private static void write(String path, String text) throws IOException {
    Path file = Path.of(HostFixture.project().getBaseDir().getPath(), path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }

  /** A minimal SQLAlchemy package in the project: what the provider looks classes and functions up in. */
  @BeforeAll
  static void library() throws IOException {
    // create_engine's body only passes, so the Engine and MockConnection names asserted below do
    // not follow from its own code.
    write("sqlalchemy/engine/__init__.py", "def create_engine(*args, **kwargs):\n    pass\n");
    write("sqlalchemy/engine/base.py", "class Engine:\n    pass\n");
    // MockConnection is nested inside MockEngineStrategy, and it is the type expected for
    // strategy="mock".
    write("sqlalchemy/engine/strategies.py", "class MockEngineStrategy:\n    class MockConnection:\n        pass\n");
    // filter is wrapped by the module-level _generative decorator, the shape the provider types as
    // returning a Query. _generative is the file's first function in tree order, which the second
    // test relies on.
    write("sqlalchemy/orm/query.py", "def _generative(f):\n    return f\n\nclass Query:\n    @_generative\n    def filter(self, *criterion):\n        pass\n");
    // query is the only function in this file, so the first PyFunction found in it is this method.
    write("sqlalchemy/orm/session.py", "class Session:\n    def query(self, *entities):\n        pass\n");
  }

  /**
   * Null-safe, so a call with no type shows up as a null entry that the assertions can compare.
   */
  private static String typeName(PyType type) {
    return type == null ? null : type.getName();
  }

  @Test
  void engineTypeFollowsTheStrategyArgument() {
    PsiFile file = HostFixture.parse("db.py", """
      from sqlalchemy.engine import create_engine
      create_engine("sqlite://")
      create_engine("sqlite://", strategy="mock")
      create_engine("sqlite://", strategy=name)
      create_engine("sqlite://", strategy="threadlocal")
      create_engine("sqlite://", strategy="other")
      """);
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(file.getProject());
    List<String> types = new ArrayList<>();
    // findChildrenOfType walks the tree in text order, and none of the five calls nests another,
    // so the list holds exactly five names, top to bottom.
    for (PyCallExpression call : PsiTreeUtil.findChildrenOfType(file, PyCallExpression.class)) types.add(typeName(context.getType(call)));
    // In order: no strategy, the "mock" strategy, then a strategy given by a variable rather than
    // a literal, which is expected to fall back to Engine like the first call.
    List<String> expected = new ArrayList<>(List.of("Engine", "MockConnection", "Engine"));
    expected.add(null); // no TLEngine class in the project
    expected.add(null); // an unknown strategy
    assertEquals(expected, types);
  }

  @Test
  void queriesAndGenerativeMethodsReturnQueries() {
    Project project = HostFixture.project();
    // The registered instance is used rather than a new one. orElseThrow fails the test if no
    // SQLAlchemyTypeProvider is registered.
    PyTypeProvider provider = PyTypeProvider.EP_NAME.getExtensionList().stream()
      .filter(p -> p instanceof SQLAlchemyTypeProvider).findFirst().orElseThrow();
    TypeEvalContext context = TypeEvalContext.codeInsightFallback(project);
    PsiFile session = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("sqlalchemy/orm/session.py"));
    PyFunction query = PsiTreeUtil.findChildrenOfType(session, PyFunction.class).iterator().next();
    // A null call site is passed, so the Query type here comes from the function alone.
    assertEquals("Query", typeName(provider.getCallType(query, null, context).get()));
    PsiFile queries = PsiManager.getInstance(project).findFile(project.getBaseDir().findFileByRelativePath("sqlalchemy/orm/query.py"));
    PyClass queryClass = PsiTreeUtil.findChildrenOfType(queries, PyClass.class).iterator().next();
    // getMethods()[0] is filter, the one method of Query.
    Ref<PyType> filtered = provider.getCallType(queryClass.getMethods()[0], null, context);
    assertEquals("Query", typeName(filtered.get()));
    PyFunction generative = PsiTreeUtil.findChildrenOfType(queries, PyFunction.class).iterator().next();
    // For _generative, the returned Ref itself is null rather than a Ref holding null.
    assertNull(provider.getCallType(generative, null, context), "a decorated function outside a class, or an undecorated one");
  }

  /** A session's query call, resolved through the session's type, is typed by the provider. */
  @Test
  void queryOfASessionIsAQuery() {
    // In tree order the calls are Session(), then the outer .filter() call, then s.query(User)
    // inside it. Both later entries expect Query, so their order does not affect the assertion.
    PsiFile file = HostFixture.parse("store.py", "from sqlalchemy.orm.session import Session\ns = Session()\ns.query(User).filter()\n");
    List<String> types = new ArrayList<>();
    for (PyCallExpression call : PsiTreeUtil.findChildrenOfType(file, PyCallExpression.class)) {
      // A fresh fallback context is made for each call, so no cached type carries from one call to
      // the next.
      types.add(typeName(TypeEvalContext.codeInsightFallback(file.getProject()).getType(call)));
    }
    assertEquals(List.of("Session", "Query", "Query"), types);
  }
}
