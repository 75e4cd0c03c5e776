/*
 * Completes TAL, METAL and i18n attribute names and the "<?python" opener in Chameleon templates.
 * A template file carries both a Chameleon and an XML PSI tree, so the contributor looks up the
 * leaf before the caret in each. It swaps in its own prefix, built by getPrefix from the raw file
 * text, so that ":" , "-", "?" and "<" can be part of what the user typed. It then decides from
 * both leaves whether the caret is in plain text, where the opener is offered, or in a tag or
 * attribute, where the attribute names are offered.
 */
package com.jetbrains.pyramid.templates.completion;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.XmlAttributeInsertHandler;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonAttribute;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChameleonNamespaceCompletionContributor extends CompletionContributor {

    /**
     * Attribute names offered inside tags. It is a hash set, so the order of the suggestions is
     * not fixed.
     */
    public static final Set<String> PREDEFINED = Sets.newHashSet();

    static {
        PREDEFINED.add("tal:define");
        PREDEFINED.add("tal:switch");
        PREDEFINED.add("tal:condition");
        PREDEFINED.add("tal:repeat");
        PREDEFINED.add("tal:case");
        PREDEFINED.add("tal:content");
        PREDEFINED.add("tal:replace");
        PREDEFINED.add("tal:omit-tag");
        PREDEFINED.add("tal:attributes");
        PREDEFINED.add("tal:on-error");
        PREDEFINED.add("metal:define-macro");
        PREDEFINED.add("metal:use-macro");
        PREDEFINED.add("metal:extend-macro");
        PREDEFINED.add("metal:define-slot");
        PREDEFINED.add("metal:fill-slot");
        PREDEFINED.add("i18n:translate");
        PREDEFINED.add("i18n:domain");
        PREDEFINED.add("i18n:source");
        PREDEFINED.add("i18n:target");
        PREDEFINED.add("i18n:name");
        PREDEFINED.add("i18n:attributes");
        PREDEFINED.add("i18n:data");
    }
    /**
     * All suggestions here share priority 1, which ranks them above entries with a lower priority.
     */
    private final static int KEYWORD_PRIORITY = 1;
    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
        PsiFile file = parameters.getOriginalFile();
        FileViewProvider provider = file.getViewProvider();
        int offset = parameters.getOffset();
        if (provider instanceof ChameleonFileViewProvider) {
            PsiElement chameleonElement = provider.findElementAt(offset - 1, ChameleonLanguage.class);
            PsiElement xmlElement = provider.findElementAt(offset - 1, XMLLanguage.class);
            // Nearest enclosing XML attribute, XML tag or Chameleon attribute of the XML leaf. It
            // is null when there is no XML leaf or no such ancestor.
            PsiElement xmlAnchor = PsiTreeUtil.getParentOfType(xmlElement, XmlAttribute.class, XmlTag.class, ChameleonAttribute.class);
            // Without this, the default prefix would stop at ':' or '<', and "tal:co" could not
            // match "tal:content".
            result = result.withPrefixMatcher(getPrefix(offset, file));
            // The opener is offered only when both trees show plain text. On the Chameleon side
            // there must be no leaf, or only raw template characters. On the XML side the leaf
            // must be missing, sit in text, or be a processing-instruction target, so "<?py"
            // completes to "<?python".
            if ((chameleonElement == null || chameleonElement.getNode().getElementType() == ChameleonTokenTypes.TEMPLATE_CHARACTERS) && (xmlElement == null || xmlElement.getParent() instanceof XmlText || xmlElement.getNode().getElementType() == XmlTokenType.XML_PI_TARGET)) {
                addPythonOpenTag(result);
            }
            if (chameleonElement != null) {
                IElementType elementType = chameleonElement.getNode().getElementType();
                if (xmlAnchor == null) {
                    // Fallback anchor when the XML tree gave none: the sibling before raw template
                    // characters, otherwise the Chameleon leaf's parent.
                    xmlAnchor = elementType == ChameleonTokenTypes.TEMPLATE_CHARACTERS ? chameleonElement.getPrevSibling() : chameleonElement.getParent();
                }
            }
            // Each name gets an XML attribute insert handler, which handles what is inserted after
            // the chosen name.
            if (xmlAnchor instanceof XmlTag || xmlAnchor instanceof XmlAttribute || xmlAnchor instanceof ChameleonAttribute) {
                for (String tag : PREDEFINED)
                    result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(tag).withInsertHandler(new XmlAttributeInsertHandler()), KEYWORD_PRIORITY)); //TODO fix attr insert handler

            }

        }
    }

    private static void addPythonOpenTag(CompletionResultSet result) {
        result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create("<?python"), KEYWORD_PRIORITY));
    }

    // Collects the run of prefix characters directly before the caret
    private static String getPrefix(int offset, PsiFile file) {
        // Starts from the character before the caret.
        if (offset > 0) {
            offset--;
        }
        String text = file.getText();
        StringBuilder reversedPrefix = new StringBuilder();
        // Walks backwards while characters are letters, digits, ':', '-', '?' or '<', and prepends
        // each one. In "<a tal:de" with the caret at 9, scanning runs from 8 down to the space at
        // 2, which stops it and gives "tal:de".
        for (; offset > 0; offset--) {
            if (text.charAt(offset) == (':') || text.charAt(offset) == ('-') || text.charAt(offset) == ('?') || text.charAt(offset) == ('<') || Character.isLetterOrDigit(text.charAt(offset))) {
                reversedPrefix.insert(0, text.charAt(offset));
            } else {
                break;
            }
        }

        return reversedPrefix.toString();
    }

}
