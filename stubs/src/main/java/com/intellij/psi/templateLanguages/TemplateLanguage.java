// Stand-in for the IDE host's TemplateLanguage: marks a language whose files carry a template data language.
package com.intellij.psi.templateLanguages;

public interface TemplateLanguage {
}
