/*
 * Offers Mako control-line keywords when the caret sits in or right after a control-structure
 * token. These are the fixed PREDEFINED words, plus "end" forms and, for an if, "elif" and "else",
 * taken from the enclosing control block's opening line and from the preceding control token. Work
 * happens only for files with the Mako view provider, on the Mako-language element just left of
 * the caret. Suggestions get a leading '%' when the percent sign is attached to the typed word,
 * and the matcher is narrowed to the letters, digits and '%' before the caret.
 */
package com.jetbrains.mako.editor;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoFileViewProvider;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoControlBlock;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoControlCompletionContributor extends CompletionContributor {
    /**
     * Base keywords offered at every control position, filled once by the static block below.
     */
    public static final Set<String> PREDEFINED = Sets.newHashSet();

    static {
        PREDEFINED.add("if");
        PREDEFINED.add("for");
        PREDEFINED.add("while");
        PREDEFINED.add("def");
    }

    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
        PsiFile file = parameters.getOriginalFile();
        FileViewProvider provider = file.getViewProvider();
        if (provider instanceof MakoFileViewProvider) {
            // Offset - 1 picks the element holding the last typed character rather than the one
            // after the caret.
            PsiElement original = provider.findElementAt(parameters.getOffset() - 1, MakoLanguage.class);
            if (original != null) {
                if (inControlStructure(original)) {
                    int offset = parameters.getOffset();
                    String prefix = getPrefix(offset, file);
                    // An empty prefix leaves the default matcher in place.
                    if (prefix.length() > 0) {
                        result = result.withPrefixMatcher(prefix);
                    }
                    // pref is set when the control token does not start with "% " (for example
                    // "%fo"), or when template text follows a "%" sibling; each suggestion then
                    // starts with '%' so it can match a prefix that begins with '%'.
                    boolean pref = false;
                    if ((original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE && !original.getText().startsWith("% "))
                            || (original.getNode().getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS &&
                            "%".equals(getPrevSibling(original).getText()))) {
                        pref = true;
                    }

                    for (String tag : PREDEFINED) {
                        result.addElement(LookupElementBuilder.create((pref ? "%" : "") + tag));
                    }
                    MakoControlBlock block = PsiTreeUtil.getParentOfType(original, MakoControlBlock.class);
                    String type;
                    if (block != null) {
                        PsiElement firstChild = block.getFirstChild();
                        type = getControlType(firstChild);
                        // The end keyword comes from the block's opening line, e.g. "%for" gives
                        // "endfor"; it is skipped when the caret element is that opening line
                        // itself.
                        if (type != null && !StringUtil.isEmptyOrSpaces(type) && firstChild != original) {
                            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + "end" + type));
                            if ("if".equals(type)) {
                                result.addElement(LookupElementBuilder.create((pref ? "%" : "") + "elif"));
                                result.addElement(LookupElementBuilder.create((pref ? "%" : "") + "else"));
                            }
                        }
                    }

                    // Also check the control token just before the caret's element: elif and else
                    // lines get no end keyword, and an if line adds elif and else.
                    PsiElement prevElement = getPrevSibling(original);
                    if (prevElement != null && prevElement.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE) {
                        type = getControlType(prevElement);
                        if (!("elif".equals(type) || "else".equals(type)) && !StringUtil.isEmptyOrSpaces(type)) {
                            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + "end" + type));
                        }
                        if ("if".equals(type)) {
                            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + "elif"));
                            result.addElement(LookupElementBuilder.create((pref ? "%" : "") + "else"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the first character and trims, so "% if" gives "if"; text of one character or less
     * gives null.
     */
    public String getControlType(PsiElement element) {
        String text = element.getText();
        if (text.length() > 1)
            return text.substring(1).trim();
        return null;
    }

    /**
     * True on a control-structure or control-end token, or on template text whose previous sibling
     * (or its parent's, via getPrevSibling) is a control-structure token.
     */
    private static boolean inControlStructure(PsiElement original) {
        if (original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE || original.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE_END)
            return true;
        if (original.getNode().getElementType() == MakoTokenTypes.TEMPLATE_CHARACTERS) {
            PsiElement prev = getPrevSibling(original);
            if (prev != null && prev.getNode().getElementType() == MakoTokenTypes.CONTROL_STRUCTURE)
                return true;
        }
        return false;
    }

    /**
     * Falls back to the parent's previous sibling when the element is a first child; may still
     * return null.
     */
    private static PsiElement getPrevSibling(PsiElement original) {
        PsiElement prev = original.getPrevSibling();
        if (prev == null && original.getParent() != null) {
            prev = original.getParent().getPrevSibling();
        }
        return prev;
    }

    /**
     * Reads backwards from offset - 1 through letters, digits and '%', down to and including index
     * 0, so "%en" before the caret gives "%en".
     */
    private static String getPrefix(int offset, PsiFile file) {
        if (offset > 0) {
            offset--;
        }
        String text = file.getText();
        StringBuilder prefixBuilder = new StringBuilder();
        while (offset >= 0 && (Character.isLetterOrDigit(text.charAt(offset)) || text.charAt(offset) == '%')) {
            prefixBuilder.insert(0, text.charAt(offset));
            offset--;
        }
        return prefixBuilder.toString();
    }

}
