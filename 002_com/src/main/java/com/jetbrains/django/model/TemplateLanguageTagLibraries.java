/*
 * Language extension point keyed by "Pythonid.templateLanguageCoreTags" whose one shared INSTANCE
 * returns the TemplateLanguageTagLibrary registered for a template language.
 */
package com.jetbrains.django.model;

import com.intellij.lang.LanguageExtension;
import com.jetbrains.jinja2.model.TemplateLanguageTagLibrary;

public class TemplateLanguageTagLibraries extends LanguageExtension<TemplateLanguageTagLibrary> {
  public final static TemplateLanguageTagLibraries INSTANCE = new TemplateLanguageTagLibraries();

  private TemplateLanguageTagLibraries() {
    super("Pythonid.templateLanguageCoreTags");
  }
}
