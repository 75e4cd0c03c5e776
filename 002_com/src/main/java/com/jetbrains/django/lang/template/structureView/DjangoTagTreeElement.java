/*
 * Structure view leaf for a single Django template tag: the tag's name is shown as the text and
 * the rest of the tag's text as the location string. It never has children.
 */
package com.jetbrains.django.lang.template.structureView;

import com.google.common.collect.Lists;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.util.DjangoTemplateUtil;

import icons.PythonUltimateIcons;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoTagTreeElement extends PsiTreeElementBase<DjangoTagElementImpl> {
  @NotNull
  private final DjangoTagElementImpl myTag;
  /**
   * Computed once in the constructor, so the displayed name does not follow later edits to the
   * tag.
   */
  private final String myTagName;

  public DjangoTagTreeElement(@NotNull DjangoTagElementImpl tag) {
    super(tag);
    myTag = tag;
    myTagName = initTagName(tag);
  }

  private static String initTagName(DjangoTagElementImpl tag) {
    String name = DjangoTemplateUtil.getTagName(tag);
    // A tag whose name cannot be determined is shown as "empty".
    if (name == null) name = "empty";
    return name;
  }

  @NotNull
  @Override
  public Collection<StructureViewTreeElement> getChildrenBase() {
    return Lists.newArrayList();
  }

  public String getPresentableText() {
    return myTagName;
  }

  @Override
  public String getLocationString() {
    StringBuilder sb = new StringBuilder();
    // Collects the text of each sibling after the tag-name element, stopping before the tag-end
    // token or at a sibling without an AST node, then trims it. For example, siblings " ",
    // "content", " " before the end token give "content". If there is no tag-name child, the
    // result is an empty string.
    PsiElement el = PsiTreeUtil.findChildOfType(myTag, DjangoTagName.class);

    while (el != null) {
      el = el.getNextSibling();
      if (el == null || el.getNode() == null ||
          el.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_END) break;
      sb.append(el.getText());
    }
    return sb.toString().trim();
  }

  @Override
  public Icon getIcon(boolean open) {
    return PythonUltimateIcons.Django.StructureViewDjangoTagIcon;
  }
}
