// Stand-in for the cucumber plug-in's GherkinFileType: the .feature file type.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class GherkinFileType extends LanguageFileType {
  public static final GherkinFileType INSTANCE = new GherkinFileType();

  private GherkinFileType() {
    super(GherkinLanguage.INSTANCE);
  }

  @Override public String getName() { return "Cucumber"; }

  @Override public String getDescription() { return "Cucumber scenario files"; }

  @Override public String getDefaultExtension() { return "feature"; }

  /**
   * Has no icon here; the cucumber plug-in's file type shows its own.
   */
  @Override public Icon getIcon() { return null; }
}
