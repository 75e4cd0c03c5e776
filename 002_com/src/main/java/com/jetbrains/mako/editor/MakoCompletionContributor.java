/*
 * Registers completion providers for Mako templates, each keyed by a pattern on the token at the
 * caret, and overrides the auto-insert decision. A tag name not after a colon gets one of two
 * things. If it directly follows an end-tag start, it gets the name of the open tag; otherwise it
 * gets the predefined tags, the default namespaces and the file's top-level namespace names. A tag
 * name after a colon gets the functions of the namespace before the colon, and a comment token
 * gets the doc closing tag. The prefix helpers rebuild the typed text from the file before the
 * caret and narrow the matcher to it.
 */
package com.jetbrains.mako.editor;

import com.intellij.codeInsight.completion.AutoCompletionContext;
import com.intellij.codeInsight.completion.AutoCompletionDecision;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.jetbrains.mako.MakoNames;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.MakoUtil;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoNamespace;
import com.jetbrains.mako.psi.impl.MakoTag;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoCompletionContributor extends CompletionContributor {
    /**
     * Matches a tag name not directly after a colon; FUNCTION_PATTERN is its exact complement for
     * names after a colon, so the two providers never both fire on one tag-name token.
     */
    public static final PsiElementPattern.Capture<PsiElement> TAG_PATTERN = PlatformPatterns.psiElement().withElementType(MakoTokenTypes.MAKO_TAG_NAME)
            .andNot(PlatformPatterns.psiElement().afterLeaf(PlatformPatterns.psiElement(MakoTokenTypes.MAKO_COLON)));
    public static final PsiElementPattern.Capture<PsiElement> FUNCTION_PATTERN = PlatformPatterns.psiElement().withElementType(MakoTokenTypes.MAKO_TAG_NAME)
            .afterLeaf(PlatformPatterns.psiElement(MakoTokenTypes.MAKO_COLON));
    public static final PsiElementPattern.Capture<PsiElement> DOC_COMMENT = PlatformPatterns.psiElement().withElementType(MakoTokenTypes.COMMENT);

    public MakoCompletionContributor() {
        extend(CompletionType.BASIC, TAG_PATTERN, new CompletionProvider<CompletionParameters>() {
            protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
                PsiElement original = parameters.getPosition();
                PsiElement prevSibling = original.getPrevSibling();
                //suggest closing tag
                if (prevSibling != null && prevSibling.getNode().getElementType() == MakoTokenTypes.MAKO_END_TAG_START) {
                    // Prefer the nearest enclosing tag or tag block; if there is none, step back
                    // from the parent through earlier siblings until one is found, stopping at the
                    // file, which yields no name.
                    PsiElement tag = PsiTreeUtil.getParentOfType(original, MakoTagBlock.class, MakoTag.class);
                    if (tag == null) {
                        tag = original.getParent();
                    }
                    while (tag != null && !(tag instanceof PsiFile) && !(tag instanceof MakoTagBlock) && !(tag instanceof MakoTag)) {
                        tag = tag.getPrevSibling();
                    }

                    String name = null;
                    // MakoFunction and MakoCall are tested before the general tag case, so a
                    // function closes with "def" and a call with its qualified name rather than
                    // getName().
                    if (tag instanceof MakoFunction) {
                        name = "def";
                    } else if (tag instanceof MakoCall) {
                        name = ((MakoCall) tag).getQualifiedName();
                    } else if (tag instanceof MakoTag || tag instanceof MakoTagBlock) {
                        name = ((NavigatablePsiElement) tag).getName();
                    }

                    if (name != null) {
                        result.addElement(LookupElementBuilder.create(name).withInsertHandler(new InsertHandler<LookupElement>() {
                            // Runs after the name is inserted: adds '>' at the caret and moves the
                            // caret past it, so choosing "def" leaves "def>" with the caret after
                            // the bracket.
                            public void handleInsert(InsertionContext context, LookupElement item) {
                                final Editor editor = context.getEditor();
                                final CaretModel caretModel = editor.getCaretModel();
                                final Document document = context.getDocument();
                                final int offset = caretModel.getOffset();
                                document.insertString(offset, ">");
                                caretModel.moveToOffset(offset + 1);
                            }
                        }));
                    }
                    return;
                }
                PsiFile file = original.getContainingFile();
                //suggest predefined tags
                for (String tag : MakoNames.PREDEFINED_TAGS) {
                    result.addElement(LookupElementBuilder.create(tag).withIcon(PlatformIcons.XML_TAG_ICON));
                }

                //suggest default namespaces
                for (String tag : MakoUtil.getDefaultNamespaces()) {
                    result.addElement(LookupElementBuilder.create(tag));
                }

                //suggest user-defined namespaces
                MakoNamespace[] namespaces = PsiTreeUtil.getChildrenOfType(file, MakoNamespace.class);
                if (namespaces != null) {
                    for (MakoNamespace namespace : namespaces) {
                        String name = namespace.getName();
                        if (name != null) {
                            result.addElement(LookupElementBuilder.create(name));
                        }
                    }
                }

            }
        });

        extend(CompletionType.BASIC, DOC_COMMENT, new CompletionProvider<CompletionParameters>() {
            protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
                PsiElement original = parameters.getPosition();
                String closingTag = "</%doc>";
                // The closing tag is offered only while the comment text does not already end with
                // it; the matcher is reset to the tag characters before the caret so partly typed
                // text such as "</%d" still matches "</%doc>".
                if (!original.getText().endsWith(closingTag)) {
                    result = result.withPrefixMatcher(getTagPrefix(parameters.getOffset(), original.getContainingFile()));
                    result.addElement(LookupElementBuilder.create(closingTag));
                }
            }
        });

        extend(CompletionType.BASIC, FUNCTION_PATTERN, new CompletionProvider<CompletionParameters>() {
            protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
                PsiElement original = parameters.getPosition();
                PsiFile file = original.getContainingFile();
                int offset = parameters.getOffset();
                // For "ns:fo" with the caret after "o" the prefix is "fo", because the colon stops
                // the backward scan.
                String prefix = getPrefix(offset, file);
                result = result.withPrefixMatcher(prefix);
                // The token before the name must be the colon, and the token before that is taken
                // as the namespace text.
                ASTNode prev = original.getNode().getTreePrev();
                if (prev != null && prev.getElementType() == MakoTokenTypes.MAKO_COLON) {
                    prev = prev.getTreePrev();
                    if (prev != null) {
                        // For "self" and "local" the current template's functions are offered,
                        // skipping blank names; the imported-function pass below still runs
                        // afterwards.
                        if ("self".equals(prev.getText()) || "local".equals(prev.getText())) {
                            Set<String> names = MakoUtil.getAvailableLocalFunctions(original).keySet();
                            for (String name : names) {
                                if (!StringUtil.isEmptyOrSpaces(name)) {
                                    result.addElement(LookupElementBuilder.create(name).withIcon(PlatformIcons.METHOD_ICON));
                                }
                            }
                        }
                        //suggest functions from imported namespace
                        Set<String> names = MakoUtil.getAvailableImportedFunctions(original, true).keySet();
                        for (String name : names) {
                            String[] nameParts = name.split(":");
                            if (nameParts.length > 1 && nameParts[0].equals(prev.getText()) && !StringUtil.isEmptyOrSpaces(nameParts[1])) {
                                result.addElement(LookupElementBuilder.create(nameParts[1]).withIcon(PlatformIcons.METHOD_ICON));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads backwards from offset - 1, prepending each letter or digit until another character or
     * index 0 is reached; index 0 itself is never read, so offsets 0 and 1 both give an empty
     * string.
     */
    private static String getPrefix(int offset, PsiFile file) {
        if (offset > 0) {
            offset--;
        }
        String text = file.getText();
        StringBuilder prefixBuilder = new StringBuilder();
        while (offset > 0 && Character.isLetterOrDigit(text.charAt(offset))) {
            prefixBuilder.insert(0, text.charAt(offset));
            offset--;
        }
        return prefixBuilder.toString();
    }

    /**
     * Like getPrefix, but also accepts '<', '/' and '%', so a partly typed closing doc tag before
     * the caret becomes the prefix.
     */
    private static String getTagPrefix(int offset, PsiFile file) {
        if (offset > 0) {
            offset--;
        }
        String text = file.getText();
        StringBuilder prefixBuilder = new StringBuilder();
        while (offset > 0 && (Character.isLetterOrDigit(text.charAt(offset)) || text.charAt(offset) == '<') ||
                (text.charAt(offset) == '/') || (text.charAt(offset) == '%')) {
            prefixBuilder.insert(0, text.charAt(offset));
            offset--;
        }
        return prefixBuilder.toString();
    }

    /**
     * When exactly one suggestion remains it is inserted without showing the list; otherwise the
     * list is shown.
     */
    public AutoCompletionDecision handleAutoCompletionPossibility(@NotNull AutoCompletionContext context) {
        LookupElement[] items = context.getItems();
        if (items.length == 1) {
            return AutoCompletionDecision.insertItem(items[0]);
        }
        return AutoCompletionDecision.SHOW_LOOKUP;
    }
}
