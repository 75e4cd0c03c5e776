/*
 * Builds and rebuilds a Swing tree of the project's Django components. refresh does all the work:
 * it gets the applications from the model API and has the repository collect their components. It
 * then shapes the result into a state for the current grouping, builds nodes by walking
 * DjangoTreeStructure from its root, and expands every node. The group-by toggles change groupType
 * and call refresh. The mouse listener and getData only read the current selection.
 */
package com.jetbrains.django.structure.ui

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.django.model.applications.DjangoApplicationModel
import com.jetbrains.django.model.modelApi.DjangoModelApi
import com.jetbrains.django.model.modelApi.NoDjangoModuleException
import com.jetbrains.django.structure.data.DjangoComponent
import com.jetbrains.django.structure.data.DjangoComponentGroup
import com.jetbrains.django.structure.model.DjangoApplicationStructure
import com.jetbrains.django.structure.model.DjangoComponentsRepository
import com.jetbrains.django.structure.model.DjangoStructureCollectedState
import com.jetbrains.django.structure.model.DjangoStructureGroupType
import com.jetbrains.django.structure.model.DjangoStructureState
import com.jetbrains.django.structure.model.provider.DjangoAdminGroupProvider
import com.jetbrains.django.structure.model.provider.DjangoModelGroupProvider
import com.jetbrains.django.structure.model.provider.DjangoViewGroupProvider
import com.jetbrains.django.structure.statistics.DjangoStructureUsageCollector
import com.jetbrains.django.structure.ui.tree.DjangoTreeStructure
import kotlinx.coroutines.runBlocking
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer
import javax.swing.tree.DefaultTreeModel

/**
 * The content of the "Django Structure" tool window: a toolbar choosing how the tree groups (by apps or by
 * components) and the tree over [DjangoTreeStructure]: the project's Django applications with their models, admin
 * classes and views, collected by the component group providers. The selected node is the data the context-menu
 * actions work on.
 */
class DjangoStructureView(val project: Project, private val toolWindow: ToolWindow) : JPanel(BorderLayout()), DataProvider {
  /**
   * The providers are models, admin classes and views, in that order; the repository collects
   * components from them on each refresh.
   */
  private val repository = DjangoComponentsRepository(
    listOf(DjangoModelGroupProvider(project), DjangoAdminGroupProvider(project), DjangoViewGroupProvider(project)))
  /**
   * Grouping starts by applications; only GroupByAction changes it, and refresh reads it.
   */
  private var groupType = DjangoStructureGroupType.BY_APPS

  /**
   * Readable within the module and written only by refresh. The first refresh, in init, replaces
   * this never-started, empty value.
   */
  internal var state: DjangoStructureState = DjangoStructureState.GroupedByApps(DjangoStructureCollectedState.NEVER_STARTED, emptyList())
    private set

  /**
   * Declared before the init block because Kotlin runs initializers in order, and the refresh call
   * in init uses it.
   */
  private val treeStructure = DjangoTreeStructure(this)
  /**
   * Starts with an empty placeholder model; each refresh installs a whole new model rather than
   * editing this one.
   */
  val tree = JTree(DefaultTreeModel(DefaultMutableTreeNode()))

  init {
    // The hidden root wraps the structure's root element, so its children are the top rows.
    tree.isRootVisible = false
    // The renderer receives the node's joined fragment texts instead of the node, so labels show
    // as plain text without the fragments' styles.
    tree.cellRenderer = object : DefaultTreeCellRenderer() {
      override fun getTreeCellRendererComponent(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean,
                                                row: Int, hasFocus: Boolean) =
        super.getTreeCellRendererComponent(tree, nodeText(value), selected, expanded, leaf, row, hasFocus)
    }
    // Both listeners only report to usage statistics; the expandRow calls in refresh fire
    // treeExpanded too.
    tree.addTreeExpansionListener(object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent) = DjangoStructureUsageCollector.onAnyNodeExpanded(project)
      override fun treeCollapsed(event: TreeExpansionEvent) = DjangoStructureUsageCollector.onAnyNodeCollapsed(project)
    })
    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val node = selectedNode() ?: return
        // Only a double click navigates, and only on a node that reports it can.
        if (e.clickCount == 2 && node.canNavigate()) node.navigate(true)
      }
    })
    // One toggle per group type, in the enum's declared order.
    val groupBy = DefaultActionGroup(DjangoStructureGroupType.entries.map { GroupByAction(it) })
    val toolbar = ActionManager.getInstance().createActionToolbar("DjangoStructure", groupBy, true)
    // The toolbar's actions take their data context from this panel.
    toolbar.setTargetComponent(this)
    add(toolbar.component, BorderLayout.NORTH)
    add(JScrollPane(tree), BorderLayout.CENTER)
    // Fills the tree during construction, so the placeholder model is never what a built view
    // shows.
    refresh()
  }

  /** Collects the components of the project's Django applications again and rebuilds the tree. */
  fun refresh() {
    val apps: List<DjangoApplicationModel> = try {
      DjangoModelApi(project).applications
    }
    catch (e: NoDjangoModuleException) {
      // Missing Django setup is not an error here; the repository is simply updated with no
      // applications.
      emptyList()
    }
    // runBlocking makes the suspending update finish before the next line reads the components,
    // and the calling thread waits for it.
    runBlocking { repository.updateComponents(apps) }
    val collected = repository.components.value
    // Example: BY_APPS with apps a and b and groups for models and views gives two application
    // entries, each holding both groups filtered to that app. BY_COMPONENTS passes the groups
    // unfiltered.
    state = when (groupType) {
      DjangoStructureGroupType.BY_APPS -> DjangoStructureState.GroupedByApps(
        collected.collectedState,
        collected.appsForCollection.map { app ->
          DjangoApplicationStructure(app, collected.collectedComponentGroups.map { forApplication(it, app) })
        })
      DjangoStructureGroupType.BY_COMPONENTS -> DjangoStructureState.GroupedByComponents(
        collected.collectedState, collected.collectedComponentGroups)
    }
    // The whole node tree is built eagerly from the structure before the old model is replaced
    // wholesale.
    val root = DefaultMutableTreeNode(treeStructure.rootElement)
    addChildren(root)
    tree.model = DefaultTreeModel(root)
    var row = 0
    // rowCount grows as rows expand, and the loop re-reads it on each pass, so every node ends up
    // expanded.
    while (row < tree.rowCount) tree.expandRow(row++)
  }

  /** The group with only the components of the application. */
  @Suppress("UNCHECKED_CAST")
  private fun forApplication(group: DjangoComponentGroup<*>, app: DjangoApplicationModel): DjangoComponentGroup<*> {
    // The cast is unchecked; it only lets copy accept the filtered list, whose components all come
    // from this same group.
    val typed = group as DjangoComponentGroup<DjangoComponent>
    // Keeps the components whose application model equals app; a group with none for that app
    // remains as an empty copy.
    return typed.copy(typed.components.filter { it.applicationModel == app })
  }

  private fun addChildren(node: DefaultMutableTreeNode) {
    for (child in treeStructure.getChildElements(node.userObject)) {
      val childNode = DefaultMutableTreeNode(child)
      node.add(childNode)
      addChildren(childNode)
    }
  }

  private fun nodeText(value: Any?): String {
    // Anything other than a tree node wrapping an AbstractTreeNode renders as an empty string.
    val node = (value as? DefaultMutableTreeNode)?.userObject as? AbstractTreeNode<*> ?: return ""
    return node.presentation.coloredText.joinToString("") { it.text }
  }

  private fun selectedNode(): AbstractTreeNode<*>? =
    (tree.lastSelectedPathComponent as? DefaultMutableTreeNode)?.userObject as? AbstractTreeNode<*>

  /**
   * Only SELECTED_ITEM is answered, with the selected node or null; every other key gets null.
   */
  override fun getData(dataId: String): Any? =
    if (PlatformCoreDataKeys.SELECTED_ITEM.name == dataId) selectedNode() else null

  private inner class GroupByAction(private val type: DjangoStructureGroupType) : ToggleAction() {
    init {
      templatePresentation.text = type.title
    }

    /**
     * Each toggle compares against the single groupType, so one toggle shows as selected at a
     * time.
     */
    override fun isSelected(e: AnActionEvent): Boolean = groupType == type

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      // Turning off the current toggle, or choosing it again, does nothing; only a different type
      // records the statistics event and rebuilds.
      if (!state || groupType == type) return
      groupType = type
      DjangoStructureUsageCollector.onGroupTypeChanged(project, type)
      refresh()
    }
  }
}
