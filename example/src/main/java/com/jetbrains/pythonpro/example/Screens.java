package com.jetbrains.pythonpro.example;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Shows a screen of the plug-in: prints its components as an outline (labels, fields, buttons and check boxes with
 * their texts) and, where there is a display (Xvfb here), opens it in a window for a few seconds
 * (system property {@code example.window.seconds}, default 3).
 */
final class Screens {
  private Screens() {
  }

  static void show(String title, Component screen) throws Exception {
    System.out.println("screen: " + title);
    // The outline is printed even without a display.
    outline(screen, "  ");
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("(no display: the window is not opened)");
      return;
    }
    // A one-element array, so the lambda on the UI thread can hand back the frame.
    JFrame[] frame = new JFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = new JFrame(title);
      // Adding the screen to the frame takes it out of any parent it had, because a Swing
      // component has only one parent.
      frame[0].getContentPane().add(screen);
      frame[0].pack();
      frame[0].setVisible(true);
    });
    System.out.println("window opened: " + title + " (" + frame[0].getWidth() + "x" + frame[0].getHeight() + ")");
    // Reads the system property in seconds, default 3 (3000 ms).
    Thread.sleep(1000L * Integer.getInteger("example.window.seconds", 3));
    SwingUtilities.invokeAndWait(() -> frame[0].dispose());
  }

  private static void outline(Component c, String indent) {
    String text = c instanceof JLabel label ? label.getText()
                  : c instanceof AbstractButton button ? button.getText() + (button.isSelected() ? " [x]" : "")
                  : c instanceof JTextComponent field ? "\"" + field.getText().replace("\n", "\\n") + "\""
                  : null;
    // Components without text are not printed and add no indentation, so their children print at
    // the same level.
    boolean shown = text != null && !text.isEmpty();
    if (shown) System.out.println(indent + c.getClass().getSimpleName() + ": " + text);
    // The inner parts of text components are not walked.
    if (c instanceof Container container && !(c instanceof JTextComponent)) {
      for (Component child : container.getComponents()) outline(child, shown ? indent + "  " : indent);
    }
  }

}
