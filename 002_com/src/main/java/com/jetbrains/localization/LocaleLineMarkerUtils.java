package com.jetbrains.localization;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.util.DjangoTemplateUtil;
import com.jetbrains.localization.psi.impl.LocaleFile;
import com.jetbrains.localization.psi.impl.LocaleMsgid;
import com.jetbrains.localization.psi.impl.LocaleSection;

import java.util.HashSet;
import java.util.Set;

public class LocaleLineMarkerUtils {
    private LocaleLineMarkerUtils() {
    }

    /**
     * Returns an empty set when there is no text, no Django facet, no root, no locale directory or
     * no matching msgid. Matches from every language's file are collected together.
     */
    public static Set<LocaleMsgid> getReferences(PsiElement element) {
        // A trans marker sits on the literal's first leaf; the literal is what holds the text.
        if (element.getParent() instanceof DjangoStringLiteralImpl) element = element.getParent();
        final Set<LocaleMsgid> result = new HashSet<LocaleMsgid>();
        TextRange textRange = getTextRange(element);
        final String text = getLocaleText(element, textRange);
        if (text != null) {
            final Set<String> variants = getVariants(text);
            Project project = element.getProject();
            DjangoFacet facet = DjangoFacet.getInstance(element);
            if (facet != null) {
                VirtualFile root = facet.getConfiguration().getProjectRootFolderFile();
                if (root != null) {
                    PsiDirectory rootDir = PsiManager.getInstance(project).findDirectory(root);
                    if (rootDir == null) return result;
                    PsiDirectory localeDir = rootDir.findSubdirectory("locale");
                    if (localeDir == null) return result;
                    PsiDirectory[] subdirectories = localeDir.getSubdirectories();
                    for (PsiDirectory subDirectory : subdirectories) {
                        for (PsiDirectory messageDir : subDirectory.getSubdirectories()) {
                            if ("LC_MESSAGES".equals(messageDir.getName())) {
                                PsiFile file = messageDir.findFile("django.po");
                                if (file instanceof LocaleFile) {
                                    LocaleFile localeFile = (LocaleFile)file;
                                    for (LocaleSection section : localeFile.getSections()) {
                                        for (LocaleMsgid id : section.getIds()) {
                                            // A msgid matches when its string form equals any one
                                            // of the variants; null ids are skipped.
                                            if (id != null && variants.contains(id.toString())) {
                                                result.add(id);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each {{ name }} placeholder, with optional spaces inside the braces, becomes %(name)
     * followed by one conversion character, giving one variant per character. For Hi {{ user }}
     * the set holds Hi %(user)s, Hi %(user)d and so on through 14 characters, and text without
     * placeholders yields a one-element set. All placeholders in one variant share the same
     * character.
     */
    private static Set<String> getVariants(String toTransform) {
        final Set<String> result = new HashSet<String>();
        for (Character ch : "sdbcoxXneEfFgG".toCharArray()) {
            result.add(toTransform.replaceAll("\\{\\{ *([^ \n\r\t}{]+) *\\}\\}", "\\%\\($1\\)" + ch));
        }
        return result;
    }

    /**
     * A string literal inside a trans tag returns its own range. Otherwise the range runs from the
     * end of the enclosing start tag to the start of its plural tag, or of endblocktrans when
     * there is no plural. For example, {% blocktrans %}Hi {{ name }}{% endblocktrans %} gives the
     * range of Hi {{ name }}. Null means there is no enclosing tag or no end tag.
     */
    public static TextRange getTextRange(PsiElement element) {
        final DjangoTagElementImpl startTag = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class, false);
        if (startTag != null) {
            final DjangoTagName parentTagName = DjangoTemplateUtil.getTagNameElement(startTag);
            if (parentTagName != null && parentTagName.getTagName().equals("trans") && element instanceof DjangoStringLiteralImpl) {
                return element.getTextRange();
            }

            PsiElement endTag = DjangoTemplateUtil.findEndTag("plural", startTag);
            if (endTag == null) {
                endTag = DjangoTemplateUtil.findEndTag("endblocktrans", startTag);
            }
            if (endTag != null) {
                int start = startTag.getTextRange().getEndOffset();
                return TextRange.create(start, endTag.getTextRange().getStartOffset());
            }
        }
        return null;
    }

    /**
     * Returns null when there is no document or no range. A literal supplies its string value
     * instead of the raw range text. The text is then escaped, double quotes included, before it
     * is compared with msgids.
     */
    private static String getLocaleText(PsiElement element, TextRange textRange) {
        final Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(element.getContainingFile());
        String text = null;
        if (document != null && textRange != null) {
            if (element instanceof DjangoStringLiteralImpl) {
                text = ((DjangoStringLiteralImpl)element).getStringValue();
            } else {
                text = document.getText(textRange);
            }

            text = StringUtil.escaper(true, "\"").fun(text);
        }
        return text;
    }

}
