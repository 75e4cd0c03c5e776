// Stand-in for the IDE host's ConfigurableTemplateLanguageFileViewProvider: one whose data language the user may set.
package com.intellij.psi.templateLanguages;

public interface ConfigurableTemplateLanguageFileViewProvider extends TemplateLanguageFileViewProvider {
}
