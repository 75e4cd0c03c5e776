// Stand-in for the IDE host's TagButton: only what this plug-in calls (a plain panel).
package com.intellij.execution.ui;

import javax.swing.JPanel;

public class TagButton extends JPanel {
}
