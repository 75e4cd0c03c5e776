// Stand-in for the IDE host's SimpleTextAttributes: a style and a colour.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * REGULAR_ATTRIBUTES and SIMPLE_CELL_ATTRIBUTES are distinct objects, so SimpleColoredComponent
 * puts a space between their fragments.
 */
public final class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes SIMPLE_CELL_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);
  public static final SimpleTextAttributes LINK_PLAIN_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.BLUE);

  private final int myStyle;
  private final Color myFgColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    myStyle = style;
    myFgColor = fgColor;
  }

  public int getStyle() { return myStyle; }

  public Color getFgColor() { return myFgColor; }
}
