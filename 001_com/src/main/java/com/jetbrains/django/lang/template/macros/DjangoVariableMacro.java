/*
 * Offers Django template variable names as live-template completion, building both the single
 * result and the lookup list through collectVariables. That helper walks the whole Django template
 * PSI tree, gathers the variables declared by variable-declaring tags into a completion processor,
 * and then adds the template context evaluated for that tree. Files whose view provider is not a
 * Django template provider produce an empty set.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateContextType;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.ref.VariableReference;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.VariableDeclaringTag;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoVariableMacro extends Macro {

  @Override
  public String getName() {
    return "djangoVariable";
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    return "a";
  }

  @Override
  public Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    Collection<LookupElement> variables = collectVariables(context);
    if (variables.isEmpty())
      return null;
    // The first element in the collection's iteration order becomes the inserted text.
    LookupElement value = variables.iterator().next();
    return new TextResult(value.getLookupString());
  }

  private static Collection<LookupElement> collectVariables(ExpressionContext context) {
    Project project = context.getProject();
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());
    // A null file, or any other kind of view provider, falls through to the empty set below.
    if (file != null && file.getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      final VariableReference.CompletionProcessor processor = new VariableReference.CompletionProcessor();
      // Switches to the Django template language PSI of the view provider; the walk below runs
      // over this tree, not over the base file.
      final PsiFile psi = DjangoTemplateLanguage.getDjangoTemplateFile(file);
      assert psi != null;
      final VariableDeclaringTag containingTag =
        PsiTreeUtil.getParentOfType(file.findElementAt(context.getStartOffset()), VariableDeclaringTag.class);
      // Collect variables declared by every tag except the one enclosing the caret
      psi.accept(new PsiRecursiveElementVisitor() {
        @Override
        public void visitElement(@NotNull PsiElement element) {
          // Visits children first, so nested tags report their declarations before the tag that
          // contains them.
          super.visitElement(element);
          if (element instanceof VariableDeclaringTag && element != containingTag) {
            ((VariableDeclaringTag)element).processVariableDeclarations(processor, false);
          }
        }
      });
      // Adds the evaluated template context to the processor's own result set and returns that
      // same set.
      Set<LookupElement> result = processor.getResult();
      result.addAll(TemplateParametersEvaluator.getTemplateContext(psi));
      return result;
    }
    return Collections.emptySet();
  }

  @Override
  public LookupElement[] calculateLookupItems(Expression @NotNull [] params, ExpressionContext context) {
    Collection<LookupElement> vars = collectVariables(context);
    return vars.toArray(LookupElement.EMPTY_ARRAY);
  }

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    return context instanceof DjangoTemplateContextType;
  }
}
