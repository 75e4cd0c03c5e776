/*
 * Builds the profiler results frame once, in the constructor: three tabs on one tabbed pane, which
 * fills the single cell of the main panel. The protected tab panels are left empty here for other
 * code to put its views into.
 */
package com.jetbrains.python.profiler;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;

/**
 * The results view's frame: tabs 0 Statistics, 1 Call Graph, 2 Call Tree, each a BorderLayout panel.
 */
public class ProfilerViewForm {
  public final JPanel mainPanel = new JPanel(new GridLayoutManager(1, 1));
  protected final JTabbedPane myTabbedPane = new JTabbedPane();
  protected final JPanel execStatsPanel = new JPanel(new BorderLayout());
  protected final JPanel callGraphPanel = new JPanel(new BorderLayout());
  protected final JPanel callTreePanel = new JPanel(new BorderLayout());

  public ProfilerViewForm() {
    // Adding the tabs in this order is what gives them indices 0, 1 and 2, so reordering these
    // calls moves the panels.
    myTabbedPane.addTab(PythonProfilerBundle.message("profiler.view.tab.statistics"), execStatsPanel);
    myTabbedPane.addTab(PythonProfilerBundle.message("profiler.view.tab.call.graph"), callGraphPanel);
    myTabbedPane.addTab(PythonProfilerBundle.message("profiler.view.tab.call.tree"), callTreePanel);
    GridConstraints constraints = new GridConstraints();
    // FILL_BOTH makes the tabbed pane grow with the main panel instead of keeping its preferred
    // size.
    constraints.setFill(GridConstraints.FILL_BOTH);
    mainPanel.add(myTabbedPane, constraints);
  }
}
