/*
 * Builds a small Swing panel with two checkboxes and moves their values to and from a
 * PyCoverageOptionsProvider. The constructor builds every component at once, so the other methods
 * can be called straight after construction. reset copies the provider's two flags into the
 * checkboxes, isModified compares them flag by flag, and apply writes them back, so the same
 * provider should be passed to all three. The editor keeps no separate copy of the settings: the
 * checkbox selection is the only pending state.
 */
package com.jetbrains.python.coverage;

import com.intellij.ui.IdeBorderFactory;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;

public class PyCoverageSettingsEditor {

  private JPanel myContentPane;
  private JCheckBox myUseBundledCoverage;
  private JCheckBox myBranchCoverage;

  public PyCoverageSettingsEditor() {
    // setupUI has to run first, because every field stays null until it assigns it.
    setupUI();
  }

  @NotNull
  protected JComponent createEditor() {
    // Returns the same panel on every call rather than building a new one.
    return myContentPane;
  }

  /**
   * setupUI registers no listeners or other resources, so there is nothing to undo here.
   */
  protected void disposeEditor() {
  }

  /**
   * Writes both flags even when isModified would report false; the parameter is the options
   * provider.
   */
  public void apply(PyCoverageOptionsProvider project) {
    project.setUseBundledCoveragePy(myUseBundledCoverage.isSelected());
    project.setBranchCoverage(myBranchCoverage.isSelected());
  }

  public void reset(PyCoverageOptionsProvider project) {
    myUseBundledCoverage.setSelected(project.isUseBundledCoveragePy());
    myBranchCoverage.setSelected(project.getBranchCoverage());
  }

  public boolean isModified(PyCoverageOptionsProvider project) {
    // True as soon as either checkbox differs from the provider. For example, with bundled checked
    // and the provider saying false, the result is true whatever the branch flag is.
    return myUseBundledCoverage.isSelected() != project.isUseBundledCoveragePy() ||
           myBranchCoverage.isSelected() != project.getBranchCoverage();
  }

  private void setupUI() {
    myContentPane = new JPanel();
    // Three rows in one column with no insets: row 0 holds the titled options panel, row 1 stays
    // empty and row 2 holds the spacer.
    myContentPane.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
    myContentPane.putClientProperty("BorderFactoryClass", "");
    final JPanel panel1 = new JPanel();
    // Two rows by two columns, with a 10-pixel left inset that indents the checkboxes under the
    // title.
    panel1.setLayout(new GridLayoutManager(2, 2, new Insets(0, 10, 0, 0), -1, -1));
    panel1.setEnabled(true);
    panel1.setVisible(true);
    panel1.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    // Row 0 fills its cell and wants to grow horizontally, but vertically it may only shrink or
    // grow, so the spacer in row 2 takes any extra height.
    myContentPane.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                 GridConstraints.SIZEPOLICY_WANT_GROW,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                 null));
    panel1.setBorder(
      IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(null, "Python coverage", TitledBorder.DEFAULT_JUSTIFICATION,
                                                               TitledBorder.DEFAULT_POSITION, null, null));
    myUseBundledCoverage = new JCheckBox();
    myUseBundledCoverage.setText("Use bundled coverage.py");
    // Each checkbox spans both columns of its row and keeps a fixed height.
    panel1.add(myUseBundledCoverage, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         GridConstraints.SIZEPOLICY_FIXED, null,
                                                         null, null));
    myBranchCoverage = new JCheckBox();
    myBranchCoverage.setText("Branch coverage");
    panel1.add(myBranchCoverage, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                     GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                     null));
    // The spacer wants to grow vertically, which pushes the options panel to the top of the pane.
    final Spacer spacer1 = new Spacer();
    myContentPane.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                  GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                  null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}
