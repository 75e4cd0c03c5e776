/*
 * Structure view node that takes its value, navigation and presentation from a wrapped tree
 * element but its children from a fixed list supplied at construction. This lets the block-tree
 * conversion attach children computed elsewhere to an existing element.
 */
package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class StructureViewBlockWrapper implements StructureViewTreeElement {
  private final StructureViewTreeElement[] children;
  private final StructureViewTreeElement originalElement;

  public StructureViewBlockWrapper(StructureViewTreeElement originalElement, Collection<StructureViewTreeElement> children) {
    // Children are copied into an array once, so later changes to the passed collection do not
    // affect this node, and the wrapped element's own children are never consulted.
    this.children = children.toArray(StructureViewTreeElement.EMPTY_ARRAY);
    this.originalElement = originalElement;
  }

  @Override
  public Object getValue() {
    return originalElement.getValue();
  }

  @Override
  public void navigate(boolean requestFocus) {
    originalElement.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return originalElement.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return originalElement.canNavigateToSource();
  }

  @NotNull
  @Override
  public ItemPresentation getPresentation() {
    //noinspection ConstantConditions
    return originalElement.getPresentation();
  }

  @NotNull
  @Override
  public StructureViewTreeElement[] getChildren() {
    return children;
  }
}
