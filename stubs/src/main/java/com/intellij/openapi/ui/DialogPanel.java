// Stand-in for the IDE host's DialogPanel: the panel a settings page builds, which applies and resets its bindings.
package com.intellij.openapi.ui;

import javax.swing.JPanel;

/**
 * This stub holds no bindings, so it neither applies nor resets anything.
 */
public class DialogPanel extends JPanel {
}
