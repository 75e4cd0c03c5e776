/*
 * Offers web2py template keywords as bold, prioritised completion items when the caret sits on a
 * template tag opener or on the token just after one. The platform calls fillCompletionVariants,
 * which finds the template-language token before the caret and checks it and the leaf before it
 * against the tag-start token type. Template directives from PREDEFINED are offered in that
 * position. The Python statement keywords from PREDEFINED_PYTHON are added there as well, but only
 * when no enclosing Web2PyTag element is found.
 */
package com.jetbrains.web2py.templates.completion;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileViewProvider;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Web2PyKeywordCompletionContributor extends CompletionContributor {
  /**
   * Template directive words, filled once by the static initializer; the set is public and
   * mutable, so any code that adds to it changes what is offered.
   */
  public final static Set<String> PREDEFINED = Sets.newHashSet();

  /**
   * Python statement keywords, suggested only when the caret token has no Web2PyTag ancestor.
   */
  public final static Set<String> PREDEFINED_PYTHON = Sets.newHashSet();

  static {
    PREDEFINED.add("end");
    PREDEFINED.add("block");
    PREDEFINED.add("super");
    PREDEFINED.add("extend");
    PREDEFINED.add("include");

    PREDEFINED_PYTHON.add("for");
    PREDEFINED_PYTHON.add("if");
    PREDEFINED_PYTHON.add("elif");
    PREDEFINED_PYTHON.add("else");
    PREDEFINED_PYTHON.add("pass");
    PREDEFINED_PYTHON.add("try");
    PREDEFINED_PYTHON.add("except");
    PREDEFINED_PYTHON.add("finally");
    PREDEFINED_PYTHON.add("def");
    PREDEFINED_PYTHON.add("return");
    PREDEFINED_PYTHON.add("while");
    PREDEFINED_PYTHON.add("continue");
  }


  /**
   * Every keyword item gets this priority, which ranks it above completion items that carry no
   * explicit priority.
   */
  final static private int KEYWORD_PRIORITY = 1;

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull final CompletionResultSet result) {
    final PsiFile file = parameters.getOriginalFile();
    final FileViewProvider provider = file.getViewProvider();
    if (provider instanceof Web2PyFileViewProvider) {
      // Offset minus one selects the token that ends at the caret, looked up in the
      // template-language tree rather than in the Python tree.
      final PsiElement original = provider.findElementAt(parameters.getOffset() - 1, Web2PyLanguage.class);
      if (original != null) {
        final PsiElement prev = PsiTreeUtil.prevLeaf(original);
        final Web2PyTag containingTag = PsiTreeUtil.getParentOfType(original, Web2PyTag.class);
        IElementType elementType = original.getNode().getElementType();

        // Covers the caret on the tag opener itself and also the caret on the first word after it,
        // such as a partly typed "bl" right after the opener.
        boolean previousIsTagStart = (prev != null && prev.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_START);
        if (elementType == Web2PyTokenTypes.WEB2PY_TAG_START || previousIsTagStart) {
          for (String tag : PREDEFINED) {
            result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(tag).bold(), KEYWORD_PRIORITY));
          }
        }
        // Python keywords are offered only outside of a template tag
        if (containingTag == null && (elementType == Web2PyTokenTypes.WEB2PY_TAG_START || previousIsTagStart)) {
          for (String tag : PREDEFINED_PYTHON) {
            result.addElement(PrioritizedLookupElement.withPriority(LookupElementBuilder.create(tag).bold(), KEYWORD_PRIORITY));
          }
        }
      }
    }
  }
}
