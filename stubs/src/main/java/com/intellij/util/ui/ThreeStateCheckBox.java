// Stand-in for the IDE host's ThreeStateCheckBox: a check box that can also show "don't care"; a click moves to
// nextState().
package com.intellij.util.ui;

import javax.swing.JCheckBox;

public class ThreeStateCheckBox extends JCheckBox {
  public enum State { SELECTED, NOT_SELECTED, DONT_CARE }

  private State myState;

  public ThreeStateCheckBox(State initial) {
    setState(initial);
    setModel(new ToggleButtonModel() {
      @Override
      public void setSelected(boolean b) {
        if (myState != null) ThreeStateCheckBox.this.setState(nextState());
      }

      @Override
      public boolean isSelected() {
        return myState == State.SELECTED;
      }
    });
  }

  /**
   * Never moves to DONT_CARE; the host's box does after NOT_SELECTED while its third state is on.
   */
  protected State nextState() {
    return myState == State.SELECTED ? State.NOT_SELECTED : State.SELECTED;
  }

  public State getState() {
    return myState;
  }

  public void setState(State state) {
    myState = state;
    fireStateChanged();
    repaint();
  }

  @Override
  public boolean isSelected() {
    return myState == State.SELECTED;
  }
}
