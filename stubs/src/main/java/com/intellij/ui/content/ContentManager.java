// Stand-in for the IDE host's ContentManager: a tool window's contents, shown one under another in its component.
package com.intellij.ui.content;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ContentManager {
  private final List<Content> myContents = new ArrayList<>();
  private final JPanel myComponent = new JPanel(new BorderLayout());

  public void addContent(Content content) {
    myContents.add(content);
    myComponent.add(content.getComponent(), BorderLayout.CENTER);
  }

  public ContentFactory getFactory() {
    return ContentFactory.getInstance();
  }

  public Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
