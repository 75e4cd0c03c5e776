/*
 * Links an argument inside a Jinja2 url tag to the matching argument definition of the URL that
 * tag targets, and completes argument names. resolve and getVariants both rely on getPatterns,
 * which climbs to the enclosing url tag and asks it for its associated URL model. Without a tag or
 * a found URL, both give no result.
 */
package com.jetbrains.django.ref.url.arguments;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;
import com.jetbrains.django.model.modelApi.DjangoUrlArgumentDefinition;
import com.jetbrains.django.model.modelApi.DjangoUrlModel;
import com.jetbrains.python.BaseReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UrlArgumentReference extends BaseReference {
  @NotNull private final Jinja2UrlArgument myArgumentElement;

  UrlArgumentReference(@NotNull final Jinja2UrlArgument element) {
    super(element);
    myArgumentElement = element;
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    // A name match wins. With no name, or no definition carrying it, the positional index is used
    // instead: index 1 with three definitions returns the second definition's element. An index
    // past the end yields null.
    final String name = myArgumentElement.getArgumentName();
    final Integer index = myArgumentElement.getArgumentIndex();
    final List<DjangoUrlArgumentDefinition<?>> arguments = getPatterns();
    if (arguments == null) return null;
    if (name != null) {
      for (DjangoUrlArgumentDefinition<?> argument: arguments) {
        if (name.equals(argument.getName())) {
          return argument.getElement();
        }
      }
    }
    if (index != null && arguments.size() > index) {
      return arguments.get(index).getElement();
    }
    return null;
  }

  @Nullable
  private Jinja2UrlTag getUrlTag() {
    final Jinja2UrlTag urlTag = PsiTreeUtil.getParentOfType(myElement, Jinja2UrlTag.class);
    if (urlTag == null) {
      return null;
    }
    return urlTag;
  }

  /**
   * Null when the argument is outside a url tag or the tag's URL cannot be found; callers treat
   * null as nothing to offer.
   */
  @Nullable
  private List<DjangoUrlArgumentDefinition<?>> getPatterns() {
    final Jinja2UrlTag urlTag = getUrlTag();
    if (urlTag == null) return null;
    final DjangoUrlModel url = urlTag.findAssociatedUrl();
    if (url == null) {
      return null;
    }
    return url.getArguments();
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final Jinja2UrlTag urlTag = getUrlTag();
    if (urlTag == null) return EMPTY_ARRAY;
    final List<DjangoUrlArgumentDefinition<?>> patternGroups = getPatterns();
    if (patternGroups == null) {
      return EMPTY_ARRAY;
    }
    // Only named definitions are offered, and the set drops duplicate names.
    Collection<String> candidates = new HashSet<String>();
    for (DjangoUrlArgumentDefinition<?> expGroup : patternGroups) {
      String groupName = expGroup.getName();
      if (groupName != null) {
        candidates.add(groupName);
      }
    }
    // Names already written by any argument of the same tag are removed, so completion offers only
    // unused names.
    for (Jinja2UrlArgument siblingArgument : urlTag.getArguments()) {
      String usedName = siblingArgument.getArgumentName();
      if (usedName != null) {
        candidates.remove(usedName);
      }
    }
    List<LookupElement> result = new ArrayList<LookupElement>(candidates.size());
    for (String candidate : candidates) {
      result.add(LookupElementBuilder.create(candidate)
                   .withIcon(AllIcons.Nodes.Parameter));
    }
    return result.toArray(LookupElement.EMPTY_ARRAY);
  }
}
