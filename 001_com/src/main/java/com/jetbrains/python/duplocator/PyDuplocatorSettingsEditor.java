/*
 * Edits the Python duplicate-search settings held in the PyDuplocatorSettings instance. Five
 * checkboxes choose which names and literals are compared, and two spinners hold the least cost of
 * a reported duplicate and the cost under which parts are hidden. reset copies the stored values
 * into the controls, isModified compares them one by one, and apply writes them back; each of the
 * three fetches the instance anew.
 */
package com.jetbrains.python.duplocator;

import com.intellij.dupLocator.DuplocatorSettingsEditor;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.NotNull;

/**
 * The Python page of "Locate Duplicates": which names and literals must match for code to count as duplicate, the
 * least size of a duplicate and the size under which parts are not shown, against PyDuplocatorSettings.
 */
public class PyDuplocatorSettingsEditor implements DuplocatorSettingsEditor {
  private final JCheckBox myVariables = new JCheckBox("Distinguish variables");
  private final JCheckBox myFields = new JCheckBox("Distinguish fields");
  private final JCheckBox myMethods = new JCheckBox("Distinguish methods");
  private final JCheckBox myFunctions = new JCheckBox("Distinguish functions");
  private final JCheckBox myLiterals = new JCheckBox("Distinguish literals");
  /**
   * Starts at 10 and steps by 1 between 1 and 10000. PySpecificHasher compares a fragment's token
   * count with this bound, so at 10 a fragment of 9 tokens is not collected outside indexing.
   */
  private final JSpinner myLowerBound = new JSpinner(new SpinnerNumberModel(10, 1, 10_000, 1));
  /**
   * Ranges from 0 to 10000 in steps of 1; at 0 no part can fall below it.
   */
  private final JSpinner myDiscardCost = new JSpinner(new SpinnerNumberModel(0, 0, 10_000, 1));

  @NotNull
  @Override
  public JComponent createComponent() {
    // Zero rows lets the grid add rows as needed, two cells per row with 4-pixel gaps.
    final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    panel.add(myVariables);
    panel.add(myFields);
    panel.add(myMethods);
    panel.add(myFunctions);
    panel.add(myLiterals);
    // This empty cell fills the third row, so each label below shares its row with its spinner.
    panel.add(new JLabel());
    panel.add(new JLabel("Ignore duplicates with complexity lower than:"));
    panel.add(myLowerBound);
    panel.add(new JLabel("Do not show parts with complexity lower than:"));
    panel.add(myDiscardCost);
    // Loads the stored values, so a new panel shows the settings rather than the controls' initial
    // states.
    reset();
    return panel;
  }

  @Override
  public boolean isModified() {
    final PyDuplocatorSettings settings = PyDuplocatorSettings.getInstance();
    return myVariables.isSelected() != settings.DISTINGUISH_VARIABLES || myFields.isSelected() != settings.DISTINGUISH_FIELDS ||
           myMethods.isSelected() != settings.DISTINGUISH_METHODS || myFunctions.isSelected() != settings.DISTINGUISH_FUNCTIONS ||
           myLiterals.isSelected() != settings.DISTINGUISH_LITERALS || (Integer)myLowerBound.getValue() != settings.LOWER_BOUND ||
           (Integer)myDiscardCost.getValue() != settings.DISCARD_COST;
  }

  @Override
  public void apply() {
    final PyDuplocatorSettings settings = PyDuplocatorSettings.getInstance();
    settings.DISTINGUISH_VARIABLES = myVariables.isSelected();
    settings.DISTINGUISH_FIELDS = myFields.isSelected();
    settings.DISTINGUISH_METHODS = myMethods.isSelected();
    settings.DISTINGUISH_FUNCTIONS = myFunctions.isSelected();
    settings.DISTINGUISH_LITERALS = myLiterals.isSelected();
    settings.LOWER_BOUND = (Integer)myLowerBound.getValue();
    settings.DISCARD_COST = (Integer)myDiscardCost.getValue();
  }

  @Override
  public void reset() {
    final PyDuplocatorSettings settings = PyDuplocatorSettings.getInstance();
    myVariables.setSelected(settings.DISTINGUISH_VARIABLES);
    myFields.setSelected(settings.DISTINGUISH_FIELDS);
    myMethods.setSelected(settings.DISTINGUISH_METHODS);
    myFunctions.setSelected(settings.DISTINGUISH_FUNCTIONS);
    myLiterals.setSelected(settings.DISTINGUISH_LITERALS);
    myLowerBound.setValue(settings.LOWER_BOUND);
    myDiscardCost.setValue(settings.DISCARD_COST);
  }
}
