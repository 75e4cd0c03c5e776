/*
 * Resolves, completes and renames the tag name inside a Django template tag. Resolving and
 * completing both begin by finding the TemplateLanguageTagLibrary for the element; when there is
 * none, resolve returns null and getVariants returns an empty array. Otherwise resolve asks that
 * library for the tag definition in the containing file. Completion offers the core tags, then the
 * tags loaded in that file, then whatever the project-wide TagLibrary adds.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.model.TemplateLanguageTagLibrary;
import com.jetbrains.python.BaseReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTagReference extends BaseReference {
  /**
   * The same object BaseReference keeps as myElement, held with its DjangoTagName type so
   * getTagName needs no cast.
   */
  @NotNull private final DjangoTagName myTagName;

  public DjangoTagReference(@NotNull DjangoTagName element) {
    super(element);
    this.myTagName = element;
  }

  public PsiElement resolve() {
    TemplateLanguageTagLibrary tagLibrary = TagLibrary.getTagLibrary(this.myElement);
    return tagLibrary == null ? null : tagLibrary.resolveTag(DjangoTemplatePsiUtil.getContainingFile(this.myElement), this.myTagName.getTagName());
  }

  @NotNull
  public Object[] getVariants() {
    // The project-wide library is used only to append extra variants once a per-element library
    // has been found.
    TagLibrary library = TagLibrary.getInstance(this.myElement.getProject());
    List<LookupElement> result = Lists.newArrayList();

    TemplateLanguageTagLibrary tagLibrary = TagLibrary.getTagLibrary(this.myElement);
    if (tagLibrary == null) {
      return result.toArray();
    } else {
      Collection<String> coreTags = tagLibrary.getCoreTags();
      // Copied into a new list so the addAll below does not change the collection the library
      // returned.
      Collection<String> tags = new ArrayList<>(coreTags);
      // Duplicates are kept, so a tag that is both core and loaded is offered twice.
      tags.addAll(tagLibrary.collectLoadedTags(DjangoTemplatePsiUtil.getContainingFile(this.myElement)));

      for (String tag : tags) {
        result.add(LookupElementBuilder.create(tag));
      }

      // Called after the tag names are added, so these extra variants follow them in the returned
      // array.
      library.addInnerCompletionVariants(this.getElement(), result);
      return result.toArray();
    }
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // The old name element is swapped for a generated one, and the element now in the tree is
    // returned.
    return this.myElement.replace(DjangoTemplateElementGenerator.getInstance(this.myElement.getProject()).createTagName(newElementName));
  }
}
