// Stand-in for the IDE host's AsyncProcessIcon: a "busy" label.
package com.intellij.util.ui;

import javax.swing.JLabel;

public class AsyncProcessIcon extends JLabel {
  public AsyncProcessIcon(String name) {
    // The name shows as label text here; the host's icon animates and shows no name.
    super(name);
  }
}
