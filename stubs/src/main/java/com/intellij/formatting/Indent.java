// Stand-in for the IDE host's Indent: how far a formatting block is indented from its parent.
package com.intellij.formatting;

public final class Indent {
  /**
   * Only two kinds here; the IDE's Indent also has continuation, space and label indents.
   */
  public enum Type { NONE, NORMAL }

  private static final Indent NONE = new Indent(Type.NONE);
  private static final Indent NORMAL = new Indent(Type.NORMAL);
  private static final Indent NORMAL_RELATIVE = new Indent(Type.NORMAL, true);
  private final Type myType;
  private final boolean myRelativeToDirectParent;

  private Indent(Type type) {
    this(type, false);
  }

  private Indent(Type type, boolean relativeToDirectParent) {
    myType = type;
    myRelativeToDirectParent = relativeToDirectParent;
  }

  public static Indent getNoneIndent() { return NONE; }

  public static Indent getNormalIndent() { return NORMAL; }

  /** A normal indent, measured from the direct parent block when {@code relativeToDirectParent}. */
  public static Indent getNormalIndent(boolean relativeToDirectParent) {
    return relativeToDirectParent ? NORMAL_RELATIVE : NORMAL;
  }

  public Type getType() { return myType; }

  @Override
  public String toString() { return myType.name() + (myRelativeToDirectParent ? " (relative to parent)" : ""); }
}
