// Stand-in for the host Python plug-in's PyBrowseActionListener: the "..." of a path field (no file chooser here).
package com.jetbrains.python.run;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PyBrowseActionListener implements ActionListener {
  public PyBrowseActionListener(AbstractPythonRunConfiguration<?> configuration) {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
  }
}
