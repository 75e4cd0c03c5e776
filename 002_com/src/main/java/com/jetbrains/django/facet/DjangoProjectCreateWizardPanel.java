/*
 * Collects the Django options of a new project in a Swing form, checks the two names and hands
 * every value to a settings holder. The constructor fills the language box from the registered
 * template languages and keeps a parallel list, so that saveSettings can map the selected index
 * back to the language object. registerValidators ties getValidationResult to the project and
 * application name fields, so the wizard shows the first failing check.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.lang.Language;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The Django part of the new-project wizard and of "Add Framework Support": project name, first application,
 * templates folder, template language and whether the admin stays on. The error panel goes to its south.
 */
public class DjangoProjectCreateWizardPanel extends JPanel {
  private final JTextField myProjectName = new JTextField();
  private final JTextField myApplicationName = new JTextField();
  private final JTextField myTemplatesFolder = new JTextField("templates");
  private final JComboBox<String> myTemplateLanguage = new JComboBox<>();
  private final JCheckBox myEnableAdmin = new JCheckBox(DjangoBundle.message("django.wizard.enable.admin"), true);
  /**
   * Holds the template languages in the same order as the combo box items, so item i of the box
   * and element i of this list always describe the same language; saveSettings relies on that.
   */
  private final List<PythonTemplateLanguage> myLanguages = new ArrayList<>();

  public DjangoProjectCreateWizardPanel() {
    super(new BorderLayout());
    for (Language language : Language.getRegisteredLanguages()) {
      if (language instanceof PythonTemplateLanguage templateLanguage) {
        myLanguages.add(templateLanguage);
        myTemplateLanguage.addItem(templateLanguage.getTemplateLanguageName());
      }
    }
    // Preselects the Django template language by its display name; in a non-editable combo box a
    // name that is not among the items leaves the selection as it was.
    myTemplateLanguage.setSelectedItem(DjangoTemplateLanguage.INSTANCE.getTemplateLanguageName());
    // Zero rows with two columns lets the grid grow to any number of rows, each a label followed
    // by its field; the admin checkbox fills a left cell on its own.
    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.add(new JLabel(DjangoBundle.message("django.wizard.project.name")));
    fields.add(myProjectName);
    fields.add(new JLabel(DjangoBundle.message("django.wizard.application.name")));
    fields.add(myApplicationName);
    fields.add(new JLabel(DjangoBundle.message("django.wizard.templates.folder")));
    fields.add(myTemplatesFolder);
    fields.add(new JLabel(DjangoBundle.message("django.wizard.template.language")));
    fields.add(myTemplateLanguage);
    fields.add(myEnableAdmin);
    add(fields, BorderLayout.NORTH);
  }

  public void registerValidators(@NotNull FacetValidatorsManager validatorsManager) {
    // The validator simply reruns getValidationResult, and the two name fields are passed as the
    // components the check belongs to.
    validatorsManager.registerValidator(new FacetEditorValidator() {
      @Override
      public ValidationResult check() {
        return getValidationResult();
      }
    }, myProjectName, myApplicationName);
  }

  /** The project name must be a Python identifier; so must the application name, when one is given. */
  @NotNull
  public ValidationResult getValidationResult() {
    if (!isIdentifier(myProjectName.getText())) {
      return new ValidationResult(DjangoBundle.message("django.wizard.error.project.name"));
    }
    String application = myApplicationName.getText();
    // An empty application name is accepted here, and saveSettings stores it as null.
    if (!application.isEmpty() && !isIdentifier(application)) {
      return new ValidationResult(DjangoBundle.message("django.wizard.error.application.name"));
    }
    return ValidationResult.OK;
  }

  private static boolean isIdentifier(String name) {
    // String.matches needs the whole text to match: "my_site" and "_x1" pass, while "1site",
    // "my-site" and the empty string fail, as does any non-ASCII letter.
    return name.matches("[A-Za-z_][A-Za-z0-9_]*");
  }

  public void saveSettings(@NotNull DjangoWizardSettingsHolder settings) {
    settings.setProjectName(myProjectName.getText());
    // Empty text means no application, so null is stored rather than "".
    settings.setApplicationName(myApplicationName.getText().isEmpty() ? null : myApplicationName.getText());
    settings.setTemplatesFolder(myTemplatesFolder.getText());
    int language = myTemplateLanguage.getSelectedIndex();
    // getSelectedIndex is -1 when nothing is selected, for example when no template language is
    // registered, and null is stored then.
    settings.setTemplateLanguage(language < 0 ? null : myLanguages.get(language));
    settings.setEnableAdmin(myEnableAdmin.isSelected());
  }

  public String getProjectName() {
    return myProjectName.getText();
  }

  public void setProjectName(String name) {
    myProjectName.setText(name);
  }
}
