/*
 * Defines the relationship kinds for Python class diagram edges and their line styles and
 * arrowheads.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public final class PyUmlRelationships {
    /**
     * An open V-shaped head: the tip is at the origin and the wings are 8 units back and 5 units
     * to either side.
     */
    private static Shape getAngleArrow() {
        final GeneralPath arrow = new GeneralPath();
        arrow.moveTo(-8f, -5f);
        arrow.lineTo(0, 0);
        arrow.lineTo(-8, 5);
        return arrow;
    }

    public static final DiagramRelationshipInfo SUBCLASS = new DiagramRelationshipInfoAdapter("REALIZATION") {
        public Shape getStartArrow() {
            // The edge uses the library's `DELTA` head, drawn as a solid line.
            PyUmlRelationships.getAngleArrow();
            return DELTA;
        }
    };

    /**
     * Dashed line, labelled `isinstanceof` at one end, with the open V head from `getAngleArrow`.
     */
    public static final DiagramRelationshipInfo INSTANCEOF = new DiagramRelationshipInfoAdapter("INSTANCEOF", DiagramLineType.DASHED, "isinstanceof", "") {
        public Shape getStartArrow() {
            return PyUmlRelationships.getAngleArrow();
        }
    };

    /**
     * Shares the `REALIZATION` name with `SUBCLASS`; the two differ only in the dashed line.
     */
    public static final DiagramRelationshipInfo INTERFACE = new DiagramRelationshipInfoAdapter("REALIZATION", DiagramLineType.DASHED) {
        public Shape getStartArrow() {
            PyUmlRelationships.getAngleArrow();
            return DELTA;
        }
    };

}
