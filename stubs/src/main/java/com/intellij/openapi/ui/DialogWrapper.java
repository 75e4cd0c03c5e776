// Stand-in for the IDE host's DialogWrapper: a dialog around createCenterPanel() with OK and Cancel. Where no screen
// is there (headless) it is not shown and reads as cancelled; the system property "stub.dialog.autoclose.ms" closes
// a shown dialog after that many milliseconds (the host example uses it).
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.List;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Timer;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private String myTitle = "";
  private boolean myOkEnabled = true;
  private int myExitCode = CANCEL_EXIT_CODE;
  private JComponent myCenter;
  private JDialog myDialog;
  private final Disposable myDisposable = () -> { };

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  /**
   * The project and parent arguments are ignored in this stub; the host uses them to pick the
   * dialog's owner window.
   */
  protected DialogWrapper(Project project, boolean canBeParent) {
  }

  protected DialogWrapper(boolean canBeParent) {
  }

  protected DialogWrapper(Component parent, boolean canBeParent) {
  }

  protected void init() {
    myCenter = createCenterPanel();
  }

  protected abstract JComponent createCenterPanel();

  private boolean myValidating;

  /** The host validates the input as it changes; the stand-in validates when shown (the first error is the error text) and on OK. */
  protected void initValidation() {
    myValidating = true;
  }

  public JComponent getContentPanel() {
    if (myCenter == null) myCenter = createCenterPanel();
    return myCenter;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  /**
   * The text is dropped; the stub's button always reads OK, unlike the host's.
   */
  protected void setOKButtonText(String text) {
  }

  public void setOKActionEnabled(boolean enabled) {
    myOkEnabled = enabled;
  }

  public boolean isOKActionEnabled() {
    return myOkEnabled;
  }

  private String myErrorText;

  protected void setErrorText(String text) {
    myErrorText = text;
  }

  public String getErrorText() {
    return myErrorText;
  }

  protected String getDimensionServiceKey() {
    return null;
  }

  protected ValidationInfo doValidate() {
    return null;
  }

  protected List<ValidationInfo> doValidateAll() {
    ValidationInfo info = doValidate();
    return info == null ? List.of() : List.of(info);
  }

  public Disposable getDisposable() {
    return myDisposable;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  protected void doOKAction() {
    if (doValidateAll().isEmpty()) close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) myDialog.dispose();
  }

  /**
   * Empty here, while the host's default gives the OK and Cancel actions; this stub builds its
   * buttons in showAndGet instead.
   */
  protected Action[] createActions() {
    return new Action[0];
  }

  public void pack() {
  }

  /**
   * Ignored; isResizable answers true whatever was set, unlike the host.
   */
  public void setResizable(boolean resizable) {
  }

  public boolean isResizable() {
    return true;
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public void show() {
    showAndGet();
  }

  public boolean showAndGet() {
    if (myValidating) {
      List<ValidationInfo> errors = doValidateAll();
      setErrorText(errors.isEmpty() ? null : errors.get(0).message);
    }
    if (GraphicsEnvironment.isHeadless()) return false;
    myDialog = new JDialog((java.awt.Frame)null, myTitle, true);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    ok.setEnabled(myOkEnabled);
    ok.addActionListener(e -> doOKAction());
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> doCancelAction());
    buttons.add(ok);
    buttons.add(cancel);
    myDialog.getContentPane().add(getContentPanel(), BorderLayout.CENTER);
    myDialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    myDialog.pack();
    String autoClose = System.getProperty("stub.dialog.autoclose.ms");
    if (autoClose != null) {
      Timer timer = new Timer(Integer.parseInt(autoClose), e -> doCancelAction());
      timer.setRepeats(false);
      timer.start();
    }
    myDialog.setVisible(true);
    return isOK();
  }
}
