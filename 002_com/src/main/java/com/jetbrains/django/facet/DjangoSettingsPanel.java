/*
 * Mirrors a DjangoFacetConfiguration in five Swing controls. reset copies the configuration into
 * the controls, isModified compares them with it value by value, and apply writes every value
 * back. The usual order is reset to fill the panel, then isModified to decide whether apply is
 * needed.
 */
package com.jetbrains.django.facet;

import com.intellij.openapi.project.Project;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.Objects;

/**
 * The Django settings of a module: project root, settings file, manage script, files to track, and whether the
 * Django test runner is left unused. It reads from and writes to a facet configuration.
 */
public class DjangoSettingsPanel extends JPanel {
  private final JTextField myProjectRoot = new JTextField();
  private final JTextField mySettingsFile = new JTextField();
  private final JTextField myManageFile = new JTextField();
  private final JTextField myTrackFilePattern = new JTextField();
  private final JCheckBox myDoNotUseTestRunner = new JCheckBox("Do not use Django test runner");

  public DjangoSettingsPanel(Project project) {
    // A vertical BoxLayout stacks each label directly above its field in a single column, in the
    // order they are added.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(new JLabel("Django project root:"));
    add(myProjectRoot);
    add(new JLabel("Settings:"));
    add(mySettingsFile);
    add(new JLabel("Manage script:"));
    add(myManageFile);
    add(new JLabel("Folders pattern to track files:"));
    add(myTrackFilePattern);
    add(myDoNotUseTestRunner);
  }

  public boolean isModified(DjangoFacetConfiguration configuration) {
    // Any one differing value makes the panel modified; the texts are compared exactly, without
    // trimming.
    return !Objects.equals(myProjectRoot.getText(), configuration.getProjectRootPath()) ||
           !Objects.equals(mySettingsFile.getText(), configuration.getSettingsFilePath()) ||
           !Objects.equals(myManageFile.getText(), configuration.getManageFilePath()) ||
           !Objects.equals(myTrackFilePattern.getText(), configuration.getTrackFilePattern()) ||
           myDoNotUseTestRunner.isSelected() != configuration.doNotUseTestRunner();
  }

  /**
   * Writes all five values, including unchanged ones, so the configuration ends up equal to what
   * the panel shows.
   */
  public void apply(DjangoFacetConfiguration configuration) {
    configuration.setProjectRootPath(myProjectRoot.getText());
    configuration.setSettingsFilePath(mySettingsFile.getText());
    configuration.setManageFilePath(myManageFile.getText());
    configuration.setTrackFilePattern(myTrackFilePattern.getText());
    configuration.setDoNotUseTestRunner(myDoNotUseTestRunner.isSelected());
  }

  /**
   * Overwrites whatever the user typed and has not applied yet.
   */
  public void reset(DjangoFacetConfiguration configuration) {
    myProjectRoot.setText(configuration.getProjectRootPath());
    mySettingsFile.setText(configuration.getSettingsFilePath());
    myManageFile.setText(configuration.getManageFilePath());
    myTrackFilePattern.setText(configuration.getTrackFilePattern());
    myDoNotUseTestRunner.setSelected(configuration.doNotUseTestRunner());
  }
}
