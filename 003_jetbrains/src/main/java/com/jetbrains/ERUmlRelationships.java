/*
 * Describes one diagram edge: a label, two arrow shapes and multiplicity labels for both ends. The
 * multiplicity labels are derived once, at construction, from the association type, and
 * unrecognised types keep empty end labels. The label colour is fixed to dark green for every
 * edge.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.ui.Colors;

import java.awt.Color;
import java.awt.Shape;

import org.jetbrains.annotations.NotNull;

public class ERUmlRelationships extends DiagramRelationshipInfoAdapter {
  private final String myAssociation;
  /**
   * Defaults used by the two-argument constructor: a diamond at the end and no start arrow.
   */
  private Shape myEndArrow = DIAMOND;
  private Shape myStartArrow = NONE;

  private String myFromLabel = "";
  private String myToLabel = "";
  private final String myLabel;

  public ERUmlRelationships(@NotNull final String association, @NotNull final String label) {
    super(association);
    myAssociation = association;
    myLabel = label;
    initializeArrowLabels();
  }

  public ERUmlRelationships(@NotNull String association, @NotNull String label, Shape start, Shape end) {
    super(association);
    myAssociation = association;
    myLabel = label;
    // Labels depend only on the association type, so the given arrows simply replace the defaults
    // afterwards.
    initializeArrowLabels();
    myStartArrow = start;
    myEndArrow = end;
  }

  public String getLabel() {
    return myLabel;
  }

  public Color getLabelColor() {
    return Colors.DARK_GREEN;
  }

  public Shape getStartArrow() {
    return myStartArrow;
  }

  private void initializeArrowLabels() {
    final String type = getAssociationType();
    // For example, FOREIGN_KEY yields from "0..*" and to "1", while MANY_TO_ONE yields from "1"
    // and to "0..*".
    if (type.equals(ERUmlNames.MANY_TO_MANY)) {
        myFromLabel = "0..*";
        myToLabel = "0..*";
      } else if (type.equals(ERUmlNames.ONE_TO_ONE)) {
        myFromLabel = "1";
        myToLabel = "1";
      } else
      if (type.equals(ERUmlNames.FOREIGN_KEY)) {
          myFromLabel = "0..*";
          myToLabel = "1";
        } else if (type.equals(ERUmlNames.MANY_TO_ONE)) {
          myToLabel = "0..*";
          myFromLabel = "1";
        }
  }

  public String getAssociationType() {
    return myAssociation;
  }

  public String getFromLabel() {
    return myFromLabel;
  }

  public String getToLabel() {
    return myToLabel;
  }

  public Shape getEndArrow() {
    return myEndArrow;
  }
}
