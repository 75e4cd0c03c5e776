/*
 * Holds one composite index as a value made of its kind, its ancestor flag and the ordered
 * (property, direction) pairs. Equality and hashing use all three, so two indexes built from the
 * same parts compare equal and hash alike.
 */
package com.jetbrains.appengine.index;

import com.intellij.openapi.util.Pair;
import com.jetbrains.appengine.lang.gql.psi.SortOrder;

import java.util.List;
import java.util.Objects;

/**
 * A composite datastore index: the entity kind, whether the ancestor is part of it, and the ordered properties with
 * their directions.
 */
public class QueryIndex {
  private final String myKind;
  private final boolean myAncestor;
  private final List<Pair<String, SortOrder>> myProperties;

  public QueryIndex(String kind, boolean ancestor, List<Pair<String, SortOrder>> properties) {
    myKind = kind;
    myAncestor = ancestor;
    // The list is stored as given, not copied, so later changes the caller makes to it show
    // through getProperties, equals and hashCode.
    myProperties = properties;
  }

  public String getKind() {
    return myKind;
  }

  public boolean isAncestor() {
    return myAncestor;
  }

  public List<Pair<String, SortOrder>> getProperties() {
    return myProperties;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof QueryIndex)) return false;
    QueryIndex index = (QueryIndex)o;
    // Property order and directions count here: [a ASC, b DESC] and [b DESC, a ASC] are different
    // indexes, because List.equals compares by position.
    return myAncestor == index.myAncestor && myKind.equals(index.myKind) && myProperties.equals(index.myProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKind, myAncestor, myProperties);
  }
}
