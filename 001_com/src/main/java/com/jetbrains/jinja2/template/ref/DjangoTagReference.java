/*
 * Resolves a template tag name through the tag library that applies to the element, and offers tag
 * names for completion. Completion joins the library's core tags with the tags loaded in the
 * containing file. It then lets the project-wide TagLibrary add its own inner variants to the same
 * list. Renaming replaces the name element with one built by the element generator.
 */
package com.jetbrains.jinja2.template.ref;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.jinja2.model.TemplateLanguageTagLibrary;
import com.jetbrains.jinja2.ref.Jinja2Reference;
import com.jetbrains.jinja2.template.Jinja2TemplateElementGenerator;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.Jinja2TemplatePsiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTagReference extends Jinja2Reference {

  @NotNull
  private final DjangoTagName myTagName;

  public DjangoTagReference(@NotNull DjangoTagName element) {
    super(element);
    this.myTagName = element;
  }

  @Override
  public PsiElement resolve() {
    TemplateLanguageTagLibrary tagLibrary = TagLibrary.getTagLibrary(this.getElement());
    if (tagLibrary == null) {
      return null;
    }
    else {
      // The lookup uses the name taken from DjangoTagName rather than the raw element text.
      return tagLibrary.resolveTag(Jinja2TemplatePsiUtil.getContainingFile(this.getElement()), this.myTagName.getTagName());
    }
  }

  @Override
  public Object @NotNull [] getVariants() {
    TagLibrary library = TagLibrary.getInstance(getElement().getProject());
    List<LookupElement> result = new ArrayList<>();
    TemplateLanguageTagLibrary tagLibrary = TagLibrary.getTagLibrary(getElement());
    // Without a library there are no variants at all, and the project-wide inner variants are not
    // added either.
    if (tagLibrary == null) {
      return result.toArray();
    }

    final Collection<String> coreTags = tagLibrary.getCoreTags();
    final Collection<String> tags = new ArrayList<>(coreTags);
    // Core tags are listed before those loaded in this file, and adding to the copy leaves the
    // library's collection unchanged.
    tags.addAll(tagLibrary.collectLoadedTags(Jinja2TemplatePsiUtil.getContainingFile(getElement())));

    for (String tag : tags) {
      result.add(LookupElementBuilder.create(tag));
    }

    library.addInnerCompletionVariants(getElement(), result);

    return result.toArray();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    return this.getElement().replace(Jinja2TemplateElementGenerator.Companion.getInstance(this.getElement().getProject()).createTagName(newElementName));
  }
}
