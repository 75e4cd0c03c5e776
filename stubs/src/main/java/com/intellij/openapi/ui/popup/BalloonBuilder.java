// Stand-in for the IDE host's BalloonBuilder.
package com.intellij.openapi.ui.popup;

import java.awt.Color;

public interface BalloonBuilder {
  BalloonBuilder setFadeoutTime(long fadeoutTime);

  BalloonBuilder setFillColor(Color color);

  Balloon createBalloon();
}
