// Stand-in for the IDE host's QualifiedName: a dotted name as its components.
package com.intellij.psi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class QualifiedName {
  private final List<String> myComponents;

  private QualifiedName(List<String> components) {
    myComponents = components;
  }

  public static QualifiedName fromComponents(String... components) {
    return new QualifiedName(new ArrayList<>(Arrays.asList(components)));
  }

  public static QualifiedName fromComponents(List<String> components) {
    return new QualifiedName(new ArrayList<>(components));
  }

  public static QualifiedName fromDottedString(String refName) {
    // String.split keeps inner empty parts, so "a..b" gives three components, the middle one
    // empty; the IDE host drops empty parts.
    return fromComponents(refName.split("\\."));
  }

  public List<String> getComponents() {
    // Returns the internal mutable list itself; the IDE host hands out an unmodifiable list.
    return myComponents;
  }

  public int getComponentCount() {
    return myComponents.size();
  }

  public String getFirstComponent() {
    return myComponents.isEmpty() ? null : myComponents.get(0);
  }

  public String getLastComponent() {
    return myComponents.isEmpty() ? null : myComponents.get(myComponents.size() - 1);
  }

  public QualifiedName removeLastComponent() {
    return new QualifiedName(new ArrayList<>(myComponents.subList(0, Math.max(0, myComponents.size() - 1))));
  }

  public QualifiedName append(String name) {
    List<String> components = new ArrayList<>(myComponents);
    components.add(name);
    return new QualifiedName(components);
  }

  public boolean matches(String... components) {
    return myComponents.equals(Arrays.asList(components));
  }

  public boolean endsWith(String suffix) {
    return suffix.equals(getLastComponent());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof QualifiedName && myComponents.equals(((QualifiedName)o).myComponents);
  }

  @Override
  public int hashCode() {
    return myComponents.hashCode();
  }

  @Override
  public String toString() {
    return join(".");
  }

  /** The components joined by the separator. */
  public String join(String separator) {
    return String.join(separator, myComponents);
  }


  /** Whether the prefix's components start this name. */
  public boolean matchesPrefix(QualifiedName prefix) {
    List<String> mine = getComponents();
    List<String> theirs = prefix.getComponents();
    return theirs.size() <= mine.size() && mine.subList(0, theirs.size()).equals(theirs);
  }
}
