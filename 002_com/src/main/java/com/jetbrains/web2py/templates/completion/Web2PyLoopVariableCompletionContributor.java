/*
 * Suggests loop variable names in web2py templates by collecting reference names from every tag
 * named "for" in the current file. It runs only for files served by Web2PyFileViewProvider, and
 * only when the token one character before the caret is a template expression reference or an
 * equals sign. Both lookups use the template-language tree. Each name is added with the variable
 * icon and no priority, so it sorts among ordinary items.
 */
package com.jetbrains.web2py.templates.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileViewProvider;
import com.jetbrains.web2py.templates.psi.Web2PyReferenceExpression;
import com.jetbrains.web2py.templates.psi.Web2PyTag;
import com.jetbrains.web2py.templates.ref.Web2PyExprReference;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class Web2PyLoopVariableCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    final PsiFile file = parameters.getOriginalFile();
    final FileViewProvider provider = file.getViewProvider();
    if (provider instanceof Web2PyFileViewProvider) {
      // Both lookups use offset minus one, so the token the user is typing, which ends at the
      // caret, is found instead of whatever follows the caret.
      PsiReference reference = provider.findReferenceAt(parameters.getOffset() - 1, Web2PyLanguage.INSTANCE);
      PsiElement element = provider.findElementAt(parameters.getOffset() - 1, Web2PyLanguage.INSTANCE);
      // The equals-sign case lets names be offered right after "=", where no reference exists yet.
      if (reference instanceof Web2PyExprReference ||
        ( element != null && element.getNode().getElementType() == PyTokenTypes.EQ
        )) {

        // offer the names referenced inside every "for" tag of the file
        Collection<Web2PyTag> tags = PsiTreeUtil.findChildrenOfType(file, Web2PyTag.class);
        for (Web2PyTag tag : tags) {
          // Tags whose getName returns null simply fail this check, because the literal is the
          // receiver of equals.
          if ("for".equals(tag.getName())) {
            // Any reference expression inside the tag is collected, not only the loop target, and
            // a name that occurs several times is added once per occurrence.
            Collection<Web2PyReferenceExpression> children = PsiTreeUtil.findChildrenOfType( tag, Web2PyReferenceExpression.class);
            for (Web2PyReferenceExpression child : children) {
              String name = child.getName();
              if (name != null) {
                result.addElement(LookupElementBuilder.create(name).withIcon(PlatformIcons.VARIABLE_ICON));
              }
            }
          }
        }
      }
    }
  }
}
