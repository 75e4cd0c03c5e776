// Stand-in for the IDE host's JBPasswordField: a plain JPasswordField.
package com.intellij.ui.components;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
}
