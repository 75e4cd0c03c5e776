/*
 * Lets the user choose which local candidate file matches a file path reported by a remote host.
 * The candidates become flat children of a hidden root in a SimpleTree. Each child's weight adds
 * the length of the array PyPathMapper.intersectFromEnd returns for the remote path and the
 * candidate's path. The weight orders the nodes through WeightBasedComparator, and init preselects
 * the heaviest one. handleSelection records the chosen node in myLastSelectedNode. isValid rejects
 * an empty selection, and getSelectedFile reads the recorded file back after OK.
 */
package com.jetbrains.python.debugger.remote.ui;

import com.google.common.collect.Lists;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.TreeVisitor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeBuilder;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.ui.treeStructure.WeightBasedComparator;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.debugger.remote.vfs.PyPathMapper;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;

public class PyMappingSimpleResolveDialog extends SelfValidateInputDialog
{

  private JPanel myMainPanel;
  private SimpleTree myTree;
  private JTextField myFilePathOnServerTextField;

  private final AbstractTreeBuilder myTreeBuilder;
  private final String myRemoteFilePath;
  /**
   * Set only by MyFileNode.handleSelection; it stays null until a node has been selected.
   */
  private MyFileNode myLastSelectedNode;

  public PyMappingSimpleResolveDialog(@NotNull final Project project, @NotNull final String remoteFilePath,
                                      @NotNull final Collection<VirtualFile> candidates)
  {
    super(project);
    // setupUI must run first, because the tree builder below needs myTree to exist.
    setupUI();
    myTreeBuilder = new SimpleTreeBuilder(myTree, myTree.getBuilderModel(), new MySimpleTreeStructure(candidates),
                                          new WeightBasedComparator(true));
    myRemoteFilePath = remoteFilePath;
    // Ties the builder's lifetime to the dialog's disposable, so closing the dialog disposes the
    // builder.
    Disposer.register(getDisposable(), myTreeBuilder);
    // Called last because init reads myRemoteFilePath and myTreeBuilder, which are assigned only
    // above.
    init();
  }

  @Override
  protected void init()
  {
    super.init();
    setTitle("Select Local File For the File From Remote Host");
    myFilePathOnServerTextField.setText(myRemoteFilePath);
    myTree.setMinSizeInRows(10);
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // The root and its children have to exist before accept walks them; otherwise the visitor
    // would find nothing to preselect.
    myTreeBuilder.initRootNode();
    final Ref<MyFileNode> nodeRef = new Ref<MyFileNode>();
    // Starting at Integer.MIN_VALUE makes the first visited node always win. The strict comparison
    // below keeps the earliest node on ties: weights 3, 5, 5 pick the first 5.
    final Ref<Integer> maxWeight = new Ref<Integer>(Integer.MIN_VALUE);
    myTreeBuilder.accept(MyFileNode.class, new TreeVisitor<MyFileNode>()
    {
      public boolean visit(@NotNull MyFileNode node)
      {
        int weight = node.getWeight();
        if (weight > maxWeight.get())
        {
          nodeRef.set(node);
          maxWeight.set(weight);
        }
        // Returning false lets the walk go on, so every file node is compared.
        return false;
      }
    });
    // With an empty candidate collection no node is visited, and nothing is preselected.
    if (!nodeRef.isNull())
    {
      myTreeBuilder.select(nodeRef.get());
    }
  }

  @Override
  protected String getDimensionServiceKey()
  {
    // Key under which DialogWrapper stores this dialog's size and location between openings.
    return "PyMappingSimpleResolveDialog";
  }

  @Override
  @NotNull
  protected ValidationResult isValid()
  {
    // Only the recorded selection matters; a node that is merely highlighted but never reported
    // through handleSelection still counts as empty.
    if (myLastSelectedNode == null)
    {
      return new ValidationResult(false, "Selection is empty");
    }
    return VALID;
  }

  @Override
  protected boolean isOKActionEnabledOnInit()
  {
    // OK starts enabled; pressing it with no selection is stopped by the doValidation check in
    // doOKAction, which shows "Selection is empty".
    return true;
  }

  @Override
  protected JComponent createCenterPanel()
  {
    return myMainPanel;
  }

  /**
   * Precondition: call only after a node has been selected, normally after OK passed validation.
   * Otherwise the assert fails when assertions are enabled.
   */
  @NotNull
  public VirtualFile getSelectedFile()
  {
    assert myLastSelectedNode != null;
    return myLastSelectedNode.getFile();
  }

  /**
   * Holds one root created up front, so getRootElement returns the same instance on every call.
   */
  public class MySimpleTreeStructure extends SimpleTreeStructure
  {
    private final MyRootNode myRootNode;

    public MySimpleTreeStructure(@NotNull final Collection<VirtualFile> candidates)
    {
      super();
      myRootNode = new MyRootNode(candidates);
    }


    public Object getRootElement()
    {
      return myRootNode;
    }

  }

  public class MyRootNode extends SimpleNode
  {

    private final MyFileNode[] myChildren;

    private MyRootNode(@NotNull Collection<VirtualFile> candidates)
    {
      super();
      // One child per candidate, in the collection's iteration order; a duplicate file yields a
      // duplicate node.
      final ArrayList<MyFileNode> children = Lists.newArrayList();
      for (final VirtualFile candidate : candidates)
      {
        children.add(new MyFileNode(this, candidate));
      }
      myChildren = children.toArray(new MyFileNode[0]);
    }

    public SimpleNode[] getChildren()
    {
      return myChildren;
    }

    @Override
    protected void update(PresentationData presentation)
    {
      super.update(presentation);
      // The root is hidden by setRootVisible(false), so its empty text is never seen.
      presentation.setPresentableText("");
    }
  }

  public class MyFileNode extends SimpleNode
  {
    private final VirtualFile myFile;

    private MyFileNode(final MyRootNode parent, final VirtualFile file)
    {
      super(parent);
      myFile = file;
    }


    public SimpleNode[] getChildren()
    {
      return NO_CHILDREN;
    }

    @Override
    protected void update(PresentationData presentation)
    {
      super.update(presentation);
      presentation.setIcon(PythonFileType.INSTANCE.getIcon());
      // Shows the path with the platform's separators, for example backslashes on Windows.
      presentation.setPresentableText(FileUtil.toSystemDependentName(myFile.getPath()));
    }

    public VirtualFile getFile()
    {
      return myFile;
    }

    @Override
    public int getWeight()
    {
      // Example: if intersectFromEnd returns a two-element array, the node weighs two more than
      // the base weight. A higher weight ranks the node earlier and makes it the preselection
      // target.
      return super.getWeight() + PyPathMapper.intersectFromEnd(myRemoteFilePath, myFile.getPath(), false).length;
    }

    public void handleDoubleClickOrEnter(final SimpleTree tree, final InputEvent inputEvent)
    {
      // Double-click or Enter confirms through doOKAction, which still validates first.
      doOKAction();
    }

    @Override
    public void handleSelection(SimpleTree tree)
    {
      myLastSelectedNode = this;
    }
  }

  /**
   * Builds a two-row grid. The top row holds a label and a read-only field with the remote path,
   * at least 150 pixels wide. The bottom row holds the tree in a growing scroll pane.
   */
  private void setupUI() {
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                null, null, null, 0, false));
    final JScrollPane scrollPane1 = new JBScrollPane();
    panel1.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                null, null, null, 0, false));
    myTree = new SimpleTree();
    // A hidden root without handles makes the candidates look like a flat list.
    myTree.setRootVisible(false);
    myTree.setShowsRootHandles(false);
    myTree.putClientProperty("JTree.lineStyle", "Angled");
    scrollPane1.setViewportView(myTree);
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                null, null, null, 0, false));
    final JLabel label1 = new JLabel();
    label1.setText("Remote file path:");
    panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                           GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myFilePathOnServerTextField = new JTextField();
    myFilePathOnServerTextField.setEditable(false);
    panel2.add(myFilePathOnServerTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                                GridConstraints.SIZEPOLICY_FIXED, null,
                                                                new Dimension(150, -1), null, 0, false));
    label1.setLabelFor(myFilePathOnServerTextField);
  }

  /**
   * Returns the same panel that createCenterPanel supplies.
   */
  public JComponent $$$getRootComponent$$$()
  {
    return myMainPanel;
  }
}
