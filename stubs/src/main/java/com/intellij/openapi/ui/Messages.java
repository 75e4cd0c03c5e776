// Stand-in for the IDE host's Messages: a message dialog is printed (title and text) and the last one kept.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

public class Messages {
  public static final int YES = 0;
  public static final int NO = 1;
  private static volatile String ourLastMessage;

  /** Printed; the answer is Yes. */
  public static int showYesNoDialog(String message, String title, String yesText, String noText, javax.swing.Icon icon) {
    show(title, message);
    return YES;
  }

  /**
   * Null in this stub; the host gives its warning icon.
   */
  public static javax.swing.Icon getWarningIcon() {
    return null;
  }

  public static void showErrorDialog(String message, String title) {
    show(title, message);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    show(title, message);
  }

  public static void showWarningDialog(Project project, String message, String title) {
    show(title, message);
  }

  public static void showInfoMessage(String message, String title) {
    show(title, message);
  }

  /** The last dialog shown: its title, a colon, and its text. */
  public static String getLastMessage() {
    return ourLastMessage;
  }

  private static void show(String title, String message) {
    ourLastMessage = title + ": " + message;
    System.out.println("[dialog] " + ourLastMessage);
  }
}
