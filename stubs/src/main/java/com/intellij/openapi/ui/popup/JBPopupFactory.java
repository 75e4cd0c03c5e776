// Stand-in for the IDE host's JBPopupFactory: balloons record what they show (the last one is kept) and,
// unless headless, show it in a tooltip-like window.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;
import javax.swing.JWindow;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();
  private volatile JComponent myLastBalloonContent;

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public ListPopup createActionGroupPopup(String title, com.intellij.openapi.actionSystem.ActionGroup actionGroup,
                                          com.intellij.openapi.actionSystem.DataContext dataContext,
                                          ActionSelectionAid selectionAidMethod, boolean showDisabledActions) {
    return new ListPopup() {
    };
  }

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  /** What the last balloon shown held. */
  public JComponent getLastBalloonContent() {
    return myLastBalloonContent;
  }

  public BalloonBuilder createBalloonBuilder(JComponent content) {
    return new BalloonBuilder() {
      private Color myFill;

      // The fade-out time is ignored; balloons here never fade out.
      @Override public BalloonBuilder setFadeoutTime(long fadeoutTime) { return this; }

      @Override public BalloonBuilder setFillColor(Color color) { myFill = color; return this; }

      @Override
      public Balloon createBalloon() {
        return (target, position) -> {
          myLastBalloonContent = content;
          if (GraphicsEnvironment.isHeadless() || target.getComponent() == null) return;
          JWindow window = new JWindow();
          content.setBackground(myFill);
          window.add(content);
          window.pack();
          window.setVisible(true);
        };
      }
    };
  }

  /** A balloon of HTML text (the kind and link listener are not stood in for). */
  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, com.intellij.openapi.ui.MessageType messageType,
                                                     javax.swing.event.HyperlinkListener listener) {
    return createBalloonBuilder(new javax.swing.JLabel("<html>" + htmlContent + "</html>"));
  }

  /**
   * Always the origin with no component, ignoring the data context the host reads; a balloon shown
   * at it only records its content.
   */
  public RelativePoint guessBestPopupLocation(DataContext dataContext) {
    return new RelativePoint(null, new Point());
  }

  public ListPopup createListPopup(ListPopupStep<?> step) {
    return new ListPopup() {
    };
  }
}
