/*
 * Folds Django template files by walking the root's children with a close-tag visitor. The visitor
 * records one region from each open tag's start to the end of its matching close tag, and one
 * region for each non-trivial block comment. Placeholder text is a prefix of the folded text plus
 * "... %}". It is cut shorter when the collapsed line would pass the project's right margin for
 * the Django template language, but never below a minimum derived from the tag name. Regions start
 * expanded.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateParserDefinition;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.template.DjangoTemplateCloseTagHandlingVisitor;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFoldingBuilder implements FoldingBuilder {
    /**
     * Returns the Django tag name for an XML_TAG node (looking in the node, then in its first
     * Jinja2ElementImpl child), "comment" for block comment tokens, and null for anything else.
     */
    @Nullable
    private static String getNameOf(ASTNode node) {
        if (node != null) {
            if (node.getElementType() == Jinja2TemplateElementTypes.XML_TAG) {
                ASTNode name_node = node.findChildByType(Jinja2TemplateElementTypes.TAG_NAME);
                if (name_node == null) {
                    // keep looking for tag name in the first child of pair tag PSI
                    PsiElement wrapper_elt = PsiTreeUtil.getChildOfType(node.getPsi(), Jinja2ElementImpl.class);
                    if (wrapper_elt != null) name_node = wrapper_elt.getNode().findChildByType(Jinja2TemplateElementTypes.TAG_NAME);
                }
                if (name_node != null) {
                    PsiElement name_element = name_node.getPsi();
                    if (name_element != null) return ((DjangoTagName)name_element).getTagName();
                }
            }
            else if (DjangoTemplateTokenTypes.BLOCK_COMMENT_TOKENS.contains(node.getElementType())) {
              return "comment";
            }
        }
        return null;
    }

    @Override
    public FoldingDescriptor @NotNull [] buildFoldRegions(@NotNull ASTNode node, @NotNull Document document) {
        PsiElement root_element = node.getPsi();
        // Only the Django template file root is walked; any other node yields no folds.
        if (root_element != null && node.getElementType() == DjangoTemplateParserDefinition.DJANGO_TEMPLATE_FILE) {
            final List<FoldingDescriptor> result = new LinkedList<FoldingDescriptor>(); // collects the folds

            DjangoTemplateCloseTagHandlingVisitor visitor = new DjangoTemplateCloseTagHandlingVisitor() {
                @Override
                protected void handleTagClosed(@NotNull final DjangoTagName openTag, @NotNull final DjangoTagName closeTag) {
                    // The fold is attached to the open tag's node, and its range runs from that
                    // node's start to the end of the close tag, covering both tags and the body.
                    ASTNode node = getTagElement(openTag).getNode();
                    ASTNode seeker = getTagElement(closeTag).getNode();
                    TextRange range = new TextRange(
                            node.getStartOffset(),
                            seeker.getStartOffset() + seeker.getTextLength()
                    );
                    result.add(new FoldingDescriptor(node, range));
                }

                @Override
                public void visitComment(@NotNull PsiComment comment) {
                    // The length check skips comments of zero or one character.
                    if (DjangoTemplateTokenTypes.BLOCK_COMMENT_TOKENS.contains(comment.getNode().getElementType())
                            && !StringUtil.isEmpty(comment.getText())
                            && comment.getTextRange().getLength() > 1) {
                        result.add(new FoldingDescriptor(comment.getNode(), comment.getTextRange()));
                    }
                }
            };
            // Visits the root's children, so the root element itself is not passed to the visitor.
            root_element.acceptChildren(visitor);
            return result.toArray(FoldingDescriptor.EMPTY_ARRAY);
        }
        return FoldingDescriptor.EMPTY_ARRAY;
    }

    @Override
    public String getPlaceholderText(@NotNull ASTNode node) {
        // The default cut_position keeps all but the last two characters. For a 40-character text
        // and tag "for", cut_position is 38 and the minimum is 6.
        String text = node.getText();
        String name = getNameOf(node);
        if (name == null) name = "?";
        int minimal_length = 3 + name.length(); // borders plus length of tag name, or more, if you must
        int cut_position = text.length() - 2; // len 4 opener " %}" = 3, closer "... %}" = 6, have 3 less, hence -2.

        // adjust max placeholder size for text
        PsiElement elt = node.getPsi();
        if (elt != null && elt.isValid()) {
            Document doc = elt.getContainingFile().getViewProvider().getDocument();
            if (doc != null) {
                int offset = elt.getTextOffset();
                int line_no = doc.getLineNumber(offset);
                int line_offset = offset - doc.getLineStartOffset(line_no);
                Project project = elt.getProject();
                int margin = CodeStyle.getProjectOrDefaultSettings(project).getRightMargin(DjangoTemplateLanguage.INSTANCE);
                // This is the amount by which the line would overflow the margin. For example,
                // with a 40-character text, a column of 60 and a margin of 80: 60 + 40 + 6 - 80 =
                // 26.
                int cut_length = line_offset + text.length() + TRAILER.length() - margin;
                if (cut_length > 0) {
                    // much ado about nothing: keeping 2-length closing of tag in its own line.
                    cut_position = cut_position - cut_length + 2;
                }
                // don't let it be stupidly small if beyond line margin
                if (cut_position < minimal_length) cut_position = minimal_length;
            }
        }
        // The minimum clamp can push cut_position past the text length. A 5-character text for tag
        // "block" has a minimum of 8, and then null is returned.
        if (cut_position <= text.length()) return text.substring(0, cut_position) + "... %}";
        else return null;
    }

    /**
     * Its length, 6, enters the margin computation above.
     */
    private static final String TRAILER = "... %}";

    @Override
    public boolean isCollapsedByDefault(@NotNull ASTNode node) {
        // All folds start expanded.
        return false;
    }
}
