/*
 * Checks the Python duplicate finder: how its hashing treats renamed variables and changed
 * literals, and that its settings page writes back to the settings. largestDuplicate parses code,
 * feeds the tree to the language's visitor and groups the reported costs by hash; a hash reported
 * twice or more marks a duplicate. Both tests change the settings instance returned by getInstance
 * and set the flag back to false afterwards.
 */
package com.jetbrains.python.duplocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.dupLocator.DuplicatesProfileAndPresentation;
import com.intellij.dupLocator.DuplocateVisitor;
import com.intellij.dupLocator.DuplocatorSettingsEditor;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JCheckBox;
import org.junit.jupiter.api.Test;

class PyDuplicatesTest {
  /**
   * Calls HostFixture.project() before reading extensions, then takes the first profile that
   * claims the Python language.
   */
  private static DuplicatesProfileAndPresentation profile() {
    HostFixture.project();
    return DuplicatesProfileAndPresentation.EP_NAME.getExtensionList().stream()
      .filter(p -> p.isMyLanguage(PythonLanguage.getInstance())).findFirst().orElseThrow();
  }

  /** The largest cost two fragments of the code share a hash at (0: no duplicates). */
  private static int largestDuplicate(String code) {
    Map<Integer, List<Integer>> costs = new HashMap<>();
    // The callback gets each fragment's hash and cost; a fragment's element is not kept.
    DuplocateVisitor visitor = profile().createVisitor((hash, cost, element) -> costs.computeIfAbsent(hash, h -> new ArrayList<>()).add(cost));
    visitor.visitNode(HostFixture.parse("dup.py", code));
    // Signals the end of hashing after the single file has been visited.
    visitor.hashingFinished();
    // Only groups of two or more count, each one valued by the cost of its first entry.
    return costs.values().stream().filter(c -> c.size() > 1).mapToInt(c -> c.get(0)).max().orElse(0);
  }

  /**
   * Two functions of one shape that differ only in variable and parameter names.
   */
  private static final String RENAMED = "def a(xs):\n    s = 0\n    for x in xs:\n        s += x.price * 2\n    return s\n\n" +
                                        "def b(ys):\n    t = 0\n    for y in ys:\n        t += y.price * 2\n    return t\n";

  @Test
  void codeOfTheSameShapeIsDuplicateUnlessItsNamesOrLiteralsMustMatch() {
    PyDuplocatorSettings settings = PyDuplocatorSettings.getInstance();
    assertTrue(largestDuplicate(RENAMED) >= settings.LOWER_BOUND);
    // b now multiplies by 3 and starts at 1, so the functions differ in literals and the test
    // expects no repeated hash.
    assertEquals(0, largestDuplicate(RENAMED.replace("* 2\n    return t", "* 3\n    return t").replace("t = 0", "t = 1")));
    // With variables distinguished, the renamed s/t and x/y no longer match; finally sets the flag
    // back so other tests see the default.
    settings.DISTINGUISH_VARIABLES = true;
    try {
      assertEquals(0, largestDuplicate(RENAMED));
    }
    finally {
      settings.DISTINGUISH_VARIABLES = false;
    }
  }

  @Test
  void settingsPageAppliesToTheSettings() {
    PyDuplocatorSettings settings = PyDuplocatorSettings.getInstance();
    DuplocatorSettingsEditor editor = profile().createEditor(profile().getDuplocatorState(PythonLanguage.getInstance()));
    List<JCheckBox> boxes = new ArrayList<>();
    collect(editor.createComponent(), boxes);
    assertFalse(editor.isModified());
    // Takes the second checkbox found depth-first as the fields option; flipping it makes the
    // editor report a change.
    boxes.get(1).setSelected(!settings.DISTINGUISH_FIELDS);   // Distinguish fields
    assertTrue(editor.isModified());
    editor.apply();
    assertTrue(settings.DISTINGUISH_FIELDS);
    // Puts the flag back to false, since apply stored true in the settings instance.
    settings.DISTINGUISH_FIELDS = false;
  }

  /**
   * Depth-first walk that adds each JCheckBox in component order; a checkbox's own children are
   * not searched.
   */
  private static void collect(Component c, List<JCheckBox> boxes) {
    if (c instanceof JCheckBox box) boxes.add(box);
    else if (c instanceof Container container) for (Component child : container.getComponents()) collect(child, boxes);
  }
}
