// Stand-in for the IDE host's Indent: how far a formatting block is indented from its parent.
package com.intellij.formatting;

public final class Indent {
  public enum Type { NONE, NORMAL }

  private static final Indent NONE = new Indent(Type.NONE);
  private static final Indent NORMAL = new Indent(Type.NORMAL);
  private final Type myType;

  private Indent(Type type) {
    myType = type;
  }

  public static Indent getNoneIndent() { return NONE; }

  public static Indent getNormalIndent() { return NORMAL; }

  public Type getType() { return myType; }

  @Override
  public String toString() { return myType.name(); }
}
