// Stand-in for the IDE host's HyperlinkLabel: a label whose text is a link; clicking it tells the listeners.
package com.intellij.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Any click on the label sends ACTIVATED, with no URL, to every listener.
 */
public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> myListeners = new ArrayList<>();

  public HyperlinkLabel() {
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        HyperlinkEvent event = new HyperlinkEvent(HyperlinkLabel.this, HyperlinkEvent.EventType.ACTIVATED, null);
        for (HyperlinkListener listener : myListeners) listener.hyperlinkUpdate(event);
      }
    });
  }

  public void setHyperlinkText(String text) {
    setText(text);
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    myListeners.add(listener);
  }
}
