/*
 * Defines the Mako Template page in the color settings. It lists the highlighter keys users can
 * recolor, supplies sample template text, and provides the Mako syntax highlighter used to color
 * that sample. The sample wraps some spans in `<substitution>` markers, and the tag map links such
 * marker names to highlighter keys so those spans get that key's colors in the preview.
 */
package com.jetbrains.mako.highlighting;

import com.google.common.collect.ImmutableMap;
import com.intellij.application.options.colors.InspectionColorSettingsPage;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.jetbrains.mako.MakoFileType;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MakoColorsPage implements ColorSettingsPage, InspectionColorSettingsPage {
    /**
     * Each descriptor pairs the label shown on the page with the MakoSyntaxHighlighter key it
     * edits. Adding a key here makes it editable by users.
     */
    private static final AttributesDescriptor[] ATTRS = new AttributesDescriptor[]{
            new AttributesDescriptor("Comment", MakoSyntaxHighlighter.LINE_COMMENT),
            new AttributesDescriptor("Control structure name", MakoSyntaxHighlighter.CONTROL_STRUCTURE_ID),
            new AttributesDescriptor("Tag", MakoSyntaxHighlighter.TAG),
            new AttributesDescriptor("Tag name", MakoSyntaxHighlighter.TAG_ID),
            new AttributesDescriptor("Attribute name", MakoSyntaxHighlighter.ATTRIBUTE_NAME),
            new AttributesDescriptor("Attribute value", MakoSyntaxHighlighter.ATTRIBUTE_VALUE),
            new AttributesDescriptor("Substitution expression", MakoSyntaxHighlighter.SUBSTITUTION),
    };
    /**
     * Keys are the marker tag names that may appear in getDemoText, and values are the attributes
     * applied to the text inside those markers.
     */
    @NonNls
    private static final Map<String, TextAttributesKey> ourTagToDescriptorMap =
            ImmutableMap.<String, TextAttributesKey>builder().
                    put("substitution", MakoSyntaxHighlighter.SUBSTITUTION).
                    put("attr_value",   MakoSyntaxHighlighter.ATTRIBUTE_VALUE).
                    build();

    @NotNull
    public String getDisplayName() {
        return "Mako Template";
    }

    public Icon getIcon() {
        return MakoFileType.INSTANCE.getIcon();
    }

    @NotNull
    public AttributesDescriptor[] getAttributeDescriptors() {
        return ATTRS;
    }

    @NotNull
    public ColorDescriptor[] getColorDescriptors() {
        // The page offers only text attributes, with no plain color options.
        return ColorDescriptor.EMPTY_ARRAY;
    }

    @NotNull
    public SyntaxHighlighter getHighlighter() {
        // Looks up the highlighter registered for the Mako file type, with no project or file. The
        // assertion turns a missing registration into an immediate failure when assertions are
        // enabled.
        SyntaxHighlighter syntaxHighlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(MakoFileType.INSTANCE, null, null);
        assert syntaxHighlighter != null;
        return syntaxHighlighter;
    }

    @NotNull
    public String getDemoText() {
        // Covers each kind of construct listed in ATTRS: an inherit tag, a code block, control
        // lines, a comment, a def tag with attributes, and `${...}` substitutions wrapped in the
        // `<substitution>` marker.
        return "<%inherit file=\"base.html\"/>\n" +
                "<%\n" +
                "    rows = [[v for v in range(0,10)] for row in range(0,10)]\n" +
                "%>\n" +
                "<table>\n" +
                "    % for row in rows:\n" +
                "        <substitution>${makerow(row)}</substitution>\n" +
                "    % endfor\n" +
                "</table>\n"+
                "   \n" +
                "## and some comment here\n" +
                "<%def name=\"makerow(row)\">\n" +
                "    <tr>\n" +
                "    % for name in row:\n" +
                "        <td><substitution>${name}</substitution></td>\\\n" +
                "    % endfor\n" +
                "    </tr>\n" +
                "</%def>";
    }

    public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
        return ourTagToDescriptorMap;
    }
}
