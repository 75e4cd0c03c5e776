/*
 * Color settings page for Django templates. It lists eight text-attribute descriptors, each
 * pairing a localized label from DjangoBundle with a Jinja2 highlighter key. It also supplies the
 * syntax highlighter registered for the Django template file type, the file type's icon and a demo
 * text. The page renders that demo with the highlighter, so the token kinds shown come from lexing
 * it. Through getAdditionalHighlightingTagToDescriptorMap, demo text wrapped in a comment markup
 * tag would take the comment attributes.
 */
package com.jetbrains.django.lang.template.highlighting;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.jinja2.template.highlighting.Jinja2TemplateHighlighterColors;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DjangoTemplateColorsPage implements ColorSettingsPage {
  /**
   * Each entry's label comes from a bundle key, and the attribute key is the one the highlighter
   * uses for that token kind. A token kind missing here cannot be configured on the page.
   */
  private static final AttributesDescriptor[] ATTRS = {
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.keyword"), Jinja2TemplateHighlighterColors.DJANGO_KEYWORD),
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.string"), Jinja2TemplateHighlighterColors.DJANGO_STRING_LITERAL),
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.tag"), Jinja2TemplateHighlighterColors.DJANGO_TAG_START_END),
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.tag.name"), Jinja2TemplateHighlighterColors.DJANGO_TAG_NAME),
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.comment"), Jinja2TemplateHighlighterColors.DJANGO_COMMENT),
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.number"), Jinja2TemplateHighlighterColors.DJANGO_NUMBER),
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.identifier"), Jinja2TemplateHighlighterColors.DJANGO_ID),
    new AttributesDescriptor(DjangoBundle.message("django.template.colours.filter"), Jinja2TemplateHighlighterColors.DJANGO_FILTER),
  };
  /**
   * Maps the markup tag name comment to the comment attributes. The platform applies it to
   * demo-text regions wrapped in that tag.
   */
  @NonNls
  private static final HashMap<String, TextAttributesKey> ourTagToDescriptorMap = new HashMap<>();

  static {
    ourTagToDescriptorMap.put("comment", Jinja2TemplateHighlighterColors.DJANGO_COMMENT);
  }

  @NotNull
  public String getDisplayName() {
    return DjangoBundle.message("django.template.colours.display.name");
  }

  public Icon getIcon() {
    return DjangoTemplateFileType.INSTANCE.getIcon();
  }

  @NotNull
  public AttributesDescriptor[] getAttributeDescriptors() {
    return ATTRS;
  }

  @NotNull
  public ColorDescriptor[] getColorDescriptors() {
    // No plain color descriptors are offered, only the text attributes above.
    return ColorDescriptor.EMPTY_ARRAY;
  }

  @NotNull
  public SyntaxHighlighter getHighlighter() {
    // The highlighter is looked up for the file type alone, with a null project and file. The
    // assertion requires one to be registered, and with assertions disabled a null would be
    // returned despite @NotNull.
    SyntaxHighlighter syntaxHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(DjangoTemplateFileType.INSTANCE, null, null);
    assert syntaxHighlighter != null;
    return syntaxHighlighter;
  }

  @NotNull
  public String getDemoText() {
    // The demo covers a comment, a for loop with a range, a cycle tag with string and identifier
    // arguments, HTML markup, a filter tag using a pipe, and the matching end tags.
    return "{# Django Template Syntax HighLighting Demo #}\n"+
           "{% for o in 1..10 %}\n" +
           "    <tr class=\"{% cycle 'row1' 'row2' row3 %}\">\n" +
           "        ...\n" +
           "    </tr>\n" +
           "{% endfor %}"+
           "{% filter force_escape|lower %}\n    " +
           "This text will be HTML-escaped, and will appear in all lowercase.\n" +
           "{% endfilter %}";
  }

  /**
   * Returns the shared static map itself, so a caller that changes it changes it for every later
   * call.
   */
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    return ourTagToDescriptorMap;
  }
}
