/*
 * Text attribute keys used to color template comments, tag names, identifiers, strings, keywords,
 * numbers, tag delimiters and filters. Each key falls back to an existing XML or default-language
 * key, so a color scheme without its own entry still shows these elements with familiar styling.
 */
package com.jetbrains.jinja2.template.highlighting;

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.XmlHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public final class Jinja2TemplateHighlighterColors {
    public static final TextAttributesKey DJANGO_COMMENT;
    public static final TextAttributesKey DJANGO_TAG_NAME;
    public static final TextAttributesKey DJANGO_ID;
    public static final TextAttributesKey DJANGO_STRING_LITERAL;
    public static final TextAttributesKey DJANGO_KEYWORD;
    public static final TextAttributesKey DJANGO_NUMBER;
    public static final TextAttributesKey DJANGO_TAG_START_END;
    public static final TextAttributesKey DJANGO_FILTER;

    /**
     * Private so the class serves only as a holder of constants.
     */
    private Jinja2TemplateHighlighterColors() {
    }

    static {
        // The string argument is the key's external name, which color schemes use to store and
        // look up settings, so changing it drops saved customizations.
        DJANGO_COMMENT = TextAttributesKey.createTextAttributesKey("DJANGO_COMMENT", XmlHighlighterColors.HTML_COMMENT);
        DJANGO_TAG_NAME = TextAttributesKey.createTextAttributesKey("DJANGO_TAG_NAME", XmlHighlighterColors.XML_TAG_NAME);
        DJANGO_ID = TextAttributesKey.createTextAttributesKey("DJANGO_ID", XmlHighlighterColors.XML_ATTRIBUTE_NAME);
        DJANGO_STRING_LITERAL = TextAttributesKey.createTextAttributesKey("DJANGO_STRING_LITERAL", XmlHighlighterColors.XML_ATTRIBUTE_VALUE);
        DJANGO_KEYWORD = TextAttributesKey.createTextAttributesKey("DJANGO_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
        DJANGO_NUMBER = TextAttributesKey.createTextAttributesKey("DJANGO_NUMBER", DefaultLanguageHighlighterColors.NUMBER);
        // Tag delimiters and filters share the BRACES fallback, so they look the same unless a
        // scheme sets them apart.
        DJANGO_TAG_START_END = TextAttributesKey.createTextAttributesKey("DJANGO_TAG_START_END", DefaultLanguageHighlighterColors.BRACES);
        DJANGO_FILTER = TextAttributesKey.createTextAttributesKey("DJANGO_FILTER", DefaultLanguageHighlighterColors.BRACES);
    }
}
