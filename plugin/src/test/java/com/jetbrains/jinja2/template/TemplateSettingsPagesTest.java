/*
 * Finds the Django template pages registered under two platform extension points and checks both.
 * On the colour page, every colour key its demo text produces, as lexed by the page's own
 * highlighter, must be among the attribute descriptors it lists. On the smart-keys page, the
 * checkbox starts from the stored auto-close setting, and a click followed by apply writes the new
 * value back. Loading a freshly constructed settings state then turns the flag on again.
 */
package com.jetbrains.jinja2.template;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.ConfigurableBuilder;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.jetbrains.jinja2.Jinja2CodeInsightSettings;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import javax.swing.JCheckBox;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered colour page of Django templates and the smart-keys page with the auto-close setting behind it.
 */
class TemplateSettingsPagesTest {
  /**
   * Returns the first extension on the given point whose class name starts with the Django
   * template package. The cast to T holds only if the caller names a point whose extensions have
   * that type.
   */
  private static <T> T registered(String point) {
    HostFixture.project();
    for (T page : ExtensionPointName.<T>create(point).getExtensionList()) {
      if (page.getClass().getName().startsWith("com.jetbrains.django.lang.template")) return page;
    }
    // Finding no match fails the test and names the point.
    throw new AssertionError("nothing registered for " + point);
  }

  @Test
  void colourPageListsEveryKeyItsDemoShows() {
    ColorSettingsPage page = registered("com.intellij.colorSettingsPage");
    Set<TextAttributesKey> listed = new HashSet<>();
    for (AttributesDescriptor descriptor : page.getAttributeDescriptors()) listed.add(descriptor.getKey());
    SyntaxHighlighter highlighter = page.getHighlighter();
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start(page.getDemoText());
    Set<TextAttributesKey> shown = new HashSet<>();
    // Collects every key any demo token maps to; the set collapses duplicates.
    for (; lexer.getTokenType() != null; lexer.advance()) shown.addAll(Set.of(highlighter.getTokenHighlights(lexer.getTokenType())));
    // The demo shows exactly seven distinct keys, and the set is printed if the count differs.
    assertEquals(7, shown.size(), String.valueOf(shown));
    // The page may list more keys than the demo shows; it only has to cover the ones shown.
    assertTrue(listed.containsAll(shown));
  }

  @Test
  void autoCloseCheckBoxWritesTheSetting() {
    ConfigurableBuilder page = registered("com.intellij.editorSmartKeysConfigurable");
    Jinja2CodeInsightSettings settings = Jinja2CodeInsightSettings.Companion.getInstance();
    // The page's first child component is taken to be the auto-close checkbox.
    JCheckBox box = (JCheckBox)page.createComponent().getComponent(0);
    // Before any click, the box mirrors the stored value.
    assertEquals(settings.getJINJA2_AUTOINSERT_TAG_CLOSE(), box.isSelected());
    box.doClick();
    // The click alone changes only the box; apply is what writes it into the settings.
    page.apply();
    assertEquals(box.isSelected(), settings.getJINJA2_AUTOINSERT_TAG_CLOSE());
    Jinja2CodeInsightSettings saved = new Jinja2CodeInsightSettings();
    // Loading a newly constructed state overwrites the toggled value. The assertion shows that
    // such a state has the flag on, which also undoes the click.
    settings.loadState(saved);
    assertTrue(settings.getJINJA2_AUTOINSERT_TAG_CLOSE());
  }
}
