/*
 * Association type names that ERUmlRelationships compares against to choose the multiplicity
 * labels drawn at each end of an edge.
 */
package com.jetbrains;

import org.jetbrains.annotations.NonNls;

public class ERUmlNames {
  @NonNls public static final String FOREIGN_KEY = "ForeignKey";
  @NonNls public static final String MANY_TO_ONE = "ManyToOne";

  private ERUmlNames() {
  }

  @NonNls public static final String ONE_TO_ONE = "OneToOne";
  @NonNls public static final String MANY_TO_MANY = "ManyToMany"; //  parallel 0..* 0..*
}
