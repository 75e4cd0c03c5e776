/*
 * Checks the scientific settings page. The page is created from its registration under the project
 * configurable extension point, and its check boxes are found by walking the component tree.
 * Clicks on the boxes are compared with the flags the project component stores. The test takes the
 * first button as the plots box and the second as the interactive box. It resets interactive mode
 * at the end so the project keeps its starting state.
 */
package com.jetbrains.python.scientific;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.pythonpro.HostFixture;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import org.junit.jupiter.api.Test;

/** The "Python Scientific" settings page: the interactive box follows "Show plots in tool window"; Apply stores both. */
class PyScientificConfigurableTest {
  /**
   * Collects buttons depth-first. The walk never looks inside a button.
   */
  private static void buttons(Component c, List<AbstractButton> result) {
    if (c instanceof AbstractButton button) result.add(button);
    else if (c instanceof Container container) for (Component child : container.getComponents()) buttons(child, result);
  }

  @Test
  void turningPlotsBackOnTurnsInteractiveModeOnAndApplyStoresIt() throws Exception {
    Project project = HostFixture.project();
    PySciProjectComponent settings = PySciProjectComponent.getInstance(project);
    Configurable page = new ExtensionPointName<Configurable>("com.intellij.projectConfigurable").getRegistrations().stream()
      .filter(r -> "PyScientificConfigurable".equals(r.getAttribute("id"))).findFirst().orElseThrow().createInstance(project);
    List<AbstractButton> boxes = new ArrayList<>();
    buttons(page.createComponent(), boxes);
    AbstractButton showPlots = boxes.get(0);
    AbstractButton interactive = boxes.get(1);
    // The project is expected to start with plots on, interactive off and nothing pending.
    assertTrue(showPlots.isSelected());
    assertFalse(interactive.isSelected());
    assertFalse(page.isModified());

    // Unticking plots clears interactive. Ticking plots again turns interactive on, which differs
    // from the stored state, so the page reports a modification.
    showPlots.doClick();
    assertFalse(interactive.isSelected());
    showPlots.doClick();
    assertTrue(interactive.isSelected());
    assertTrue(page.isModified());
    page.apply();
    try {
      assertTrue(settings.isMatplotlibInToolwindow());
      assertTrue(settings.isInteractivePlotsMode());
      assertFalse(page.isModified());
    }
    finally {
      // Restores interactive mode even when an assertion above fails.
      settings.setInteractivePlotsMode(false);
    }
  }
}
