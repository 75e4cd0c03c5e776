// Stand-in for the IDE host's PresentableNodeDescriptor: a node descriptor shown as coloured text fragments.
package com.intellij.ide.util.treeView;

import com.intellij.ui.SimpleTextAttributes;

public abstract class PresentableNodeDescriptor<E> extends NodeDescriptor<E> {
  /** A piece of a node's text with its attributes. */
  public static class ColoredFragment {
    private final String myText;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      myText = text;
      myAttributes = attributes;
    }

    public String getText() {
      return myText;
    }

    public SimpleTextAttributes getAttributes() {
      return myAttributes;
    }
  }
}
