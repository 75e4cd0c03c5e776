package com.jetbrains.jinja2.tags;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.jinja2.model.TemplateLanguageTagLibrary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The tag library of the Jinja2 language (registered as its Pythonid.templateLanguageCoreTags): Jinja2's own tags,
 * the "loop" variable of for tags, and what the jinja2 package of the template's Python environment defines for
 * templates: its filters (the functions "do_NAME" of jinja2.filters) and tests (the functions "test_NAME" of
 * jinja2.tests, used as "x is NAME").
 */
public final class Jinja2TagLibrary implements TemplateLanguageTagLibrary {
  private static final String TESTS_MODULE = "jinja2.tests";
  /**
   * Stripped from function names, so test_odd is used in templates as "x is odd".
   */
  private static final String TEST_PREFIX = "test_";
  private static final String FILTERS_MODULE = "jinja2.filters";
  /**
   * Stripped from function names, so do_upper is used in templates as "|upper".
   */
  private static final String FILTER_PREFIX = "do_";
  /**
   * Set.of throws on a duplicate at class load, so each name must appear once.
   */
  private static final Set<String> CORE_TAGS = Set.of("autoescape", "block", "call", "do", "extends", "filter", "for",
                                                      "from", "if", "import", "include", "macro", "raw", "set", "trans",
                                                      "with");
  /**
   * Only these tags are treated as having a body; the other core tags stand alone.
   */
  private static final Set<String> BLOCK_TAGS = Set.of("autoescape", "block", "call", "filter", "for", "if", "macro",
                                                       "raw", "trans", "with");
  /**
   * The attributes offered on the loop variable of a for tag.
   */
  private static final String[] FOR_LOOP_ATTRIBUTES = {"index", "index0", "revindex", "revindex0", "first", "last",
    "length", "cycle", "depth", "depth0", "previtem", "nextitem", "changed"};

  @Override
  public Collection<String> getCoreTags() {
    return CORE_TAGS;
  }

  @Override
  public boolean isBlockTag(String name) {
    return BLOCK_TAGS.contains(name);
  }

  @Override
  public String[] getInnerTags(String tagName) {
    // Each call builds a new array, so callers may change the result.
    return switch (tagName) {
      case "if" -> new String[]{"elif", "else"};
      case "for" -> new String[]{"else"};
      case "trans" -> new String[]{"pluralize"};
      // Tags with no inner tags get an empty array, never null.
      default -> new String[0];
    };
  }

  @Override
  public String getForLoopIterator() {
    return "loop";
  }

  @Override
  public String[] getForLoopAttributes() {
    // The same shared array is handed out every time, so callers must not write to it.
    return FOR_LOOP_ATTRIBUTES;
  }

  @Override
  public Collection<Pair<String, PyFunction>> collectLoadedFilters(PsiFile template) {
    return loadFunctions(template, FILTERS_MODULE, FILTER_PREFIX);
  }

  @Override
  public PsiElement resolveFilter(PsiFile template, String name) {
    // Loads and scans all filters again on every call, so the cost grows with their number.
    return resolveInList(name, collectLoadedFilters(template));
  }

  /** Jinja2 loads no tags from Python modules. */
  @Override
  public Collection<String> collectLoadedTags(PsiFile template) {
    // Immutable and always empty.
    return List.of();
  }

  @Override
  public PsiElement resolveTag(PsiFile file, String name) {
    // Null for every name, since no tags are loaded.
    return null;
  }

  /**
   * Receives the tags and filters a library defines; isDone stops the walk.
   */
  public abstract static class TagProcessor {
    /**
     * Starts false and is changed only through setDone.
     */
    private boolean myDone;

    public void processTag(String name, PyElement element) {
    }

    public void processFilter(String name, PyElement element) {
    }

    /**
     * Sends the pair to processTag or processFilter; both do nothing unless overridden.
     */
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
    // For example, test_odd is returned under the name odd.
    return loadFunctions(template, TESTS_MODULE, TEST_PREFIX);
  }

  /** The functions of the module named with the prefix, each by its name without the prefix. */
  private static Collection<Pair<String, PyFunction>> loadFunctions(PsiFile template, String moduleName, String prefix) {
    List<Pair<String, PyFunction>> result = new ArrayList<>();
    // The name can resolve to several modules, one per root where jinja2 is found. The functions
    // of each are added, so a name can occur more than once.
    for (PsiElement module : PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString(moduleName),
                                                                      PyResolveImportUtil.fromFoothold(template))) {
      // Results that are not Python files are skipped.
      if (!(module instanceof PyFile)) continue;
      for (PyFunction function : ((PyFile)module).getTopLevelFunctions()) {
        String name = function.getName();
        // do_upper becomes upper; a function named exactly the prefix gives an empty name.
        if (name != null && name.startsWith(prefix)) result.add(Pair.create(name.substring(prefix.length()), function));
      }
    }
    return result;
  }

  /**
   * The function of the named test in the list, or null.
   */
  public static PsiElement resolveInList(String name, Collection<Pair<String, PyFunction>> tests) {
    for (Pair<String, PyFunction> test : tests) {
      // The first match wins, so with several jinja2 copies the earlier-resolved one is used.
      // Names compare exactly, case included.
      if (test.first.equals(name)) return test.second;
    }
    return null;
  }
}
