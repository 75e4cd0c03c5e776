/*
 * Singleton language for Chameleon templates, built on the Python template-language support. It
 * gives the language's names, links it to its file type, and treats any text holding a
 * substitution opener as Chameleon.
 */
package com.jetbrains.pyramid.templates;

import com.jetbrains.pyramid.templates.file.ChameleonFileType;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;

import org.jetbrains.annotations.NotNull;

public final class ChameleonLanguage extends PythonTemplateLanguage {

    public static final ChameleonLanguage INSTANCE = new ChameleonLanguage();

    private ChameleonLanguage() {
        super("Chameleon");
    }

    @Override
    @NotNull
    public String getTemplateLanguageName() {
        return "Chameleon";
    }

    @Override
    public boolean isFileLeadsToLanguageSelection(@NotNull String text) {
        // Any "${" anywhere counts: "Hi ${name}" returns true, while plain markup without it
        // returns false.
        return text.contains("${");
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return "Chameleon template file";
    }

    @Override
    public ChameleonFileType getAssociatedFileType() {
        return ChameleonFileType.INSTANCE;
    }
}
