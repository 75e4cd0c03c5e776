// Stand-in for the IDE host's LookupElementPresentation: only what this plug-in calls.
package com.intellij.codeInsight.lookup;

public class LookupElementPresentation {
  private String myItemText;
  private String myTypeText;
  private String myTailText;
  private javax.swing.Icon myIcon;

  public void setItemText(String text) { myItemText = text; }
  public String getItemText() { return myItemText; }
  public void setTypeText(String text) { myTypeText = text; }
  public String getTypeText() { return myTypeText; }
  public void setTailText(String text) { myTailText = text; }
  public String getTailText() { return myTailText; }
  public void setIcon(javax.swing.Icon icon) { myIcon = icon; }
  public javax.swing.Icon getIcon() { return myIcon; }
}
