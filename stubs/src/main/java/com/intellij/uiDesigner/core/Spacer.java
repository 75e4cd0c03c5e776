// Stand-in for the GUI-designer runtime's Spacer: an empty filler component.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
