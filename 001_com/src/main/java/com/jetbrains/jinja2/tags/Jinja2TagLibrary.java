package com.jetbrains.jinja2.tags;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.PyElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What the jinja2 package of the template's Python environment defines for templates: its tests (the functions
 * "test_NAME" of jinja2.tests, used as "x is NAME").
 */
public final class Jinja2TagLibrary {
  private static final String TESTS_MODULE = "jinja2.tests";
  private static final String TEST_PREFIX = "test_";

  private Jinja2TagLibrary() {
  }

  /**
   * Receives the tags and filters a library defines; isDone stops the walk.
   */
  public abstract static class TagProcessor {
    private boolean myDone;

    public void processTag(String name, PyElement element) {
    }

    public void processFilter(String name, PyElement element) {
    }

    public void process(String name, PyElement element, boolean isTag) {
      if (isTag) {
        processTag(name, element);
      }
      else {
        processFilter(name, element);
      }
    }

    public boolean isDone() {
      return myDone;
    }

    /**
     * Asks the library to stop giving tags and filters to this processor.
     */
    public void setDone(boolean done) {
      myDone = done;
    }
  }

  /**
   * The tests jinja2 defines, by the name templates use, each with its function; none when jinja2 is not found
   * from the template.
   */
  public static Collection<Pair<String, PyFunction>> loadTests(PsiFile template) {
    List<Pair<String, PyFunction>> result = new ArrayList<>();
    for (PsiElement module : PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString(TESTS_MODULE),
                                                                      PyResolveImportUtil.fromFoothold(template))) {
      if (!(module instanceof PyFile)) continue;
      for (PyFunction function : ((PyFile)module).getTopLevelFunctions()) {
        String name = function.getName();
        if (name != null && name.startsWith(TEST_PREFIX)) result.add(Pair.create(name.substring(TEST_PREFIX.length()), function));
      }
    }
    return result;
  }

  /**
   * The function of the named test in the list, or null.
   */
  public static PsiElement resolveInList(String name, Collection<Pair<String, PyFunction>> tests) {
    for (Pair<String, PyFunction> test : tests) {
      if (test.first.equals(name)) return test.second;
    }
    return null;
  }
}
