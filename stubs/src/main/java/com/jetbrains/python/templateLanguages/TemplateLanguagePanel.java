// Stand-in for the IDE host's TemplateLanguagePanel: only what this plug-in calls. A combo box of template language
// names and a templates folder field; "None" (or a name no registered language has) saves no language.
package com.jetbrains.python.templateLanguages;

import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.lang.Language;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TemplateLanguagePanel extends JPanel {
  private final JComboBox<String> myLanguage;
  private final JTextField myTemplatesFolder = new JTextField();

  public TemplateLanguagePanel(List<String> languages) {
    super(new GridLayout(2, 2));
    myLanguage = new JComboBox<>(languages.toArray(new String[0]));
    add(new JLabel("Template language:"));
    add(myLanguage);
    add(new JLabel("Templates folder:"));
    add(myTemplatesFolder);
  }

  public void setTemplateLanguage(String language) {
    myLanguage.setSelectedItem(language);
  }

  public void setTemplatesFolder(String folder) {
    myTemplatesFolder.setText(folder);
  }

  public Dimension getLabelSize() {
    return new JLabel("Template language:").getPreferredSize();
  }

  public void saveSettings(TemplateSettingsHolder settings) {
    settings.setTemplatesFolder(myTemplatesFolder.getText());
    PythonTemplateLanguage chosen = null;
    for (Language language : Language.getRegisteredLanguages()) {
      if (language instanceof PythonTemplateLanguage &&
          ((PythonTemplateLanguage)language).getTemplateLanguageName().equals(myLanguage.getSelectedItem())) {
        chosen = (PythonTemplateLanguage)language;
      }
    }
    settings.setTemplateLanguage(chosen);
  }

  /** The host's panel validates its fields through the manager; the stand-in has nothing to validate. */
  public void registerValidators(FacetValidatorsManager validatorsManager) {
  }

  /** The templates folder follows the new project's location. */
  public void locationChanged(String projectName) {
    myTemplatesFolder.setText(projectName + File.separator + "templates");
  }
}
