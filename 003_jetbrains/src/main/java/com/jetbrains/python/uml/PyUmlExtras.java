/*
 * Gives Python class diagrams the diagram library's default handler for adding elements.
 */
package com.jetbrains.python.uml;

import com.intellij.diagram.actions.DiagramAddElementAction;
import com.intellij.diagram.actions.DiagramDefaultAddElementAction;
import com.intellij.diagram.extras.DiagramExtras;
import com.jetbrains.python.psi.PyClass;

public class PyUmlExtras extends DiagramExtras<PyClass> {

    public DiagramAddElementAction getAddElementHandler() {
        return new DiagramDefaultAddElementAction();
    }
}
