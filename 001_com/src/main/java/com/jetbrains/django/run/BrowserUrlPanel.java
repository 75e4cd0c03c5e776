package com.jetbrains.django.run;

import com.intellij.DynamicBundle;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BrowserUrlPanel extends JPanel implements PanelWithAnchor {
  private static final String DEFAULT_HOST = "127.0.0.1";
  private JTextField myBrowserUrlField;
  private JPanel myMainPanel;
  private JBCheckBox myRunBrowserCheckBox;
  private JCheckBox myStartJavaScriptDebugger;

  /**
   * The listener only reacts to user clicks, because a programmatic setSelected does not fire an
   * ActionEvent; for that reason setBrowserUrl sets the enabled state of both dependent controls
   * itself.
   */
  public BrowserUrlPanel() {
    //noinspection NullableProblems
    super(new BorderLayout());
    add(myMainPanel, BorderLayout.CENTER);

    myRunBrowserCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final boolean selected = myRunBrowserCheckBox.isSelected();
        myBrowserUrlField.setEnabled(selected);
        myStartJavaScriptDebugger.setEnabled(selected);
      }
    });
  }

  protected String getHost() {
    return DEFAULT_HOST;
  }

  protected abstract String getPort();

  protected String getDefaultBrowserUrl() {
    String host = getHost();
    if (StringUtil.isEmptyOrSpaces(host)) {
      host = DEFAULT_HOST;
    }

    final StringBuilder builder = new StringBuilder("http://").append(host);
    String port = getPort();
    if (!StringUtil.isEmpty(port))
      builder.append(":").append(port);

    builder.append("/");
    return builder.toString();
  }

  /**
   * One shared listener serves every given field. While the browser checkbox is unchecked, each
   * edit rewrites the URL field with a freshly built default, so a disabled URL never goes stale;
   * once it is checked, the user's URL is left alone.
   */
  public void watch(JTextField... textFields) {
    DocumentAdapter documentAdapter = new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        if (!myRunBrowserCheckBox.isSelected()) {
          myBrowserUrlField.setText(getDefaultBrowserUrl());
        }
      }
    };

    for (JTextField textField : textFields) {
      textField.getDocument().addDocumentListener(documentAdapter);
    }
  }

  /**
   * An empty or null URL is how "no browser" is stored, so it unchecks the box and shows the
   * default URL as a placeholder.
   */
  public void setBrowserUrl(String url) {
    if (StringUtil.isEmpty(url)) {
      myRunBrowserCheckBox.setSelected(false);
      myBrowserUrlField.setEnabled(false);
      myStartJavaScriptDebugger.setEnabled(false);
      myBrowserUrlField.setText(getDefaultBrowserUrl());
    }
    else {
      myRunBrowserCheckBox.setSelected(true);
      myBrowserUrlField.setEnabled(true);
      myStartJavaScriptDebugger.setEnabled(true);
      myBrowserUrlField.setText(url);
    }
  }

  @Nullable
  public String getBrowserUrl() {
    return myRunBrowserCheckBox.isSelected() ? myBrowserUrlField.getText() : null;
  }

  @Nullable
  @Override
  public JComponent getAnchor() {
    return myRunBrowserCheckBox.getAnchor();
  }

  @Override
  public void setAnchor(@Nullable JComponent anchor) {
    myRunBrowserCheckBox.setAnchor(anchor);
  }


  /**
   * The enabled state follows the browser checkbox, so a ticked debugger box counts only while the
   * browser option is on.
   */
  public boolean isLaunchJavascriptDebugger() {
    return myStartJavaScriptDebugger.isEnabled() && myStartJavaScriptDebugger.isSelected();
  }

  public void setLaunchJavascriptDebugger(boolean launch) {
    myStartJavaScriptDebugger.setSelected(launch);
  }
}
