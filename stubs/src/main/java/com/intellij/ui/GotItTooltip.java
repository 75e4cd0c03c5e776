// Stand-in for the IDE host's GotItTooltip: a one-time hint by a component; shown once per id (in memory), as a
// balloon.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;
import java.awt.Point;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Remembers shown ids in one static set, so each id shows once per run; the link and icon are
 * ignored.
 */
public class GotItTooltip {
  private static final Set<String> SHOWN = new HashSet<>();
  private final String myId;
  private final String myText;

  public GotItTooltip(String id, String text, Disposable parentDisposable) {
    myId = id;
    myText = text;
  }

  public GotItTooltip withLink(String linkLabel, Runnable action) {
    return this;
  }

  public GotItTooltip withIcon(Icon icon) {
    return this;
  }

  public void show(Component component, BiFunction<Component, Balloon, Point> pointProvider) {
    synchronized (SHOWN) {
      if (!SHOWN.add(myId)) return;
    }
    Balloon balloon = JBPopupFactory.getInstance().createBalloonBuilder(new JLabel(myText)).createBalloon();
    balloon.show(new RelativePoint(component, pointProvider.apply(component, balloon)), Balloon.Position.below);
  }
}
