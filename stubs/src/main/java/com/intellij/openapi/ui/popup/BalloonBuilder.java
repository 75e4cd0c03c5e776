// Stand-in for the IDE host's BalloonBuilder.
package com.intellij.openapi.ui.popup;

import java.awt.Color;

public interface BalloonBuilder {
  BalloonBuilder setFadeoutTime(long fadeoutTime);

  BalloonBuilder setFillColor(Color color);

  Balloon createBalloon();

  /**
   * Ignored here; each just returns the builder.
   */
  default BalloonBuilder setDisposable(com.intellij.openapi.Disposable disposable) { return this; }

  default BalloonBuilder setHideOnAction(boolean hide) { return this; }

  default BalloonBuilder setHideOnClickOutside(boolean hide) { return this; }

  default BalloonBuilder setHideOnLinkClick(boolean hide) { return this; }
}
