/*
 * Builds a settings page for Django template smart keys with one checkbox, bound through a
 * getter/setter pair to the shared Jinja2CodeInsightSettings instance. Toggling the box reads and
 * writes that instance's JINJA2_AUTOINSERT_TAG_CLOSE value rather than storing its own copy.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.openapi.options.ConfigurableBuilder;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.jinja2.Jinja2CodeInsightSettings;

public class DjangoEditorSmartKeysConfigurable extends ConfigurableBuilder {
    public DjangoEditorSmartKeysConfigurable() {
        Jinja2CodeInsightSettings settings = Jinja2CodeInsightSettings.Companion.getInstance();
        setTitle(DjangoBundle.message("django.editor.smart.keys.dialog.title"));
        // The method references are taken from the instance fetched once in the constructor, so
        // the page always edits that one settings object.
        checkBox(
            DjangoBundle.message("checkbox.auto.insert.closing.braces.in.django.templates"),
            settings::getJINJA2_AUTOINSERT_TAG_CLOSE,
            settings::setJINJA2_AUTOINSERT_TAG_CLOSE
        );
    }
}
