/*
 * Shows a Python debugger value either in the inherited table or in a grid built by the first
 * registered PyDataViewTableFactory extension, and switches between the two. The chosen mode is
 * stored through PropertiesComponent and read again for each new panel. switchBetweenTableModes
 * refuses a switch when no factory is registered, when the value has more than two dimensions, or
 * when a polars frame would go back to the inherited table. apply and updateUI send each incoming
 * value to one of the two tables. The constructor builds the toolbars and a data provider that
 * lets actions reach the inherited table, the new grid and the panel itself; the new grid is built
 * once and then reused.
 */
package com.jetbrains.python.scientific.powerfuldataviewer

import com.intellij.database.datagrid.DataGrid
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.CompositeDataProvider
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.getInstallAndEnableTask
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Pair
import com.intellij.ui.GotItTooltip
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.TwoSideComponent
import com.intellij.ui.util.preferredHeight
import com.intellij.util.Consumer
import com.intellij.util.ui.FormBuilder
import com.jetbrains.python.PyBundle
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyDebuggerException
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.array.AbstractDataViewTable
import com.jetbrains.python.debugger.containerview.DataViewStrategy
import com.jetbrains.python.debugger.containerview.PyDataView
import com.jetbrains.python.debugger.containerview.PyDataViewerPanel
import com.jetbrains.python.debugger.statistics.PyDataViewerCollector
import com.jetbrains.python.scientific.PyDataViewTableFactory
import com.jetbrains.python.scientific.PyScientificBundle
import com.jetbrains.python.scientific.powerfuldataviewer.editor.DataViewVirtualFile

import java.awt.BorderLayout
import java.awt.Point

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

/**
 * When inEditor is true, OpenInEditorAction is left off the right toolbar.
 */
class PowerfulPyDataViewerPanel @JvmOverloads constructor(project: Project, frameAccessor: PyFrameAccessor, inEditor: Boolean = false)
    : PyDataViewerPanel(project, frameAccessor) {
  /**
   * Takes a row and column pair: (-1, -1) hides the focus label, and any other pair, for example
   * (3, 7), shows "3:7" as the label's link text. myFocusLabel is read only when the consumer is
   * called, so it must not be called before the field is set.
   */
  @JvmField
  val focusConsumer: Consumer<Pair<Int, Int>> = Consumer<Pair<Int, Int>> { focus ->
    if (focus.first == -1 && focus.second == -1) {
      myFocusLabel.setVisible(false)
      return@Consumer
    }
    myFocusLabel.setVisible(true)
    myFocusLabel.setHyperlinkText(String.format("%d:%d", focus.first, focus.second))
  }
  private var newTablePanel: JPanel? = null
  private var newTable: DataGrid? = null
  /**
   * Read from the stored setting, which defaults to true when nothing has been saved.
   */
  private var newTableMode = isNewTableModeEnabled()
  private var myFocusLabel = createFocusLabel()
  /**
   * closeEditorTabs closes every file listed here and then empties the list.
   */
  val editorTabFiles: MutableList<DataViewVirtualFile> = mutableListOf()
  /**
   * Set only at the end of init. The balloon methods measure it, so they can run only after
   * construction.
   */
  private lateinit var topToolbar: JPanel

  init {
    val actionManager = ActionManager.getInstance()
    val group = DefaultActionGroup(actionManager.getAction("ToggleDataViewColoring"))
    // Answers the three data keys and returns null for any other id, so a provider composed with
    // it by addDataProvider can still answer those.
    val toolbarProvider = DataProvider { dataId ->
      if (PY_DATA_VIEWER_OLD_TABLE_KEY.`is`(dataId)) {
        table
      }
      else if (PY_DATA_VIEWER_PANEL_DATA_KEY.`is`(dataId)) {
        this
      }
      else if (PY_DATA_VIEWER_NEW_TABLE_KEY.`is`(dataId)) {
        newTable
      }
      else null
    }
    val tablePanel = getTablePanel()

    // Registered on the table panel, which is also the target component of both toolbars, so their
    // actions can look up these keys.
    addDataProvider(tablePanel, toolbarProvider)
    val toolbar: ActionToolbar = actionManager.createActionToolbar("PyDataView", group, true)
    toolbar.targetComponent = getTablePanel()

    // The focus label comes first, then Open in Editor (outside an editor only), Export and Switch
    // Between Table Modes.
    val rightGroup = DefaultActionGroup(CustomComponentActionImpl(myFocusLabel))
    if (!inEditor) rightGroup.add(actionManager.getAction("OpenInEditorAction"))
    rightGroup.add(actionManager.getAction("ExportTableAction"))
    rightGroup.add(actionManager.getAction("SwitchBetweenTableModesAction"))
    val rightToolbar = actionManager.createActionToolbar("PyDataView", rightGroup, true)
      .apply { layoutPolicy = ActionToolbar.NOWRAP_LAYOUT_POLICY }
    rightToolbar.targetComponent = tablePanel

    val text = PyScientificBundle.message("python.sci.view.table.mode.gotit.text")
    // The tooltip's link switches table modes. It is anchored near the toolbar's lower right
    // corner: for a 120x30 toolbar the point is (105, 30).
    val tooltip = GotItTooltip("py.data.view.new.table", text, this@PowerfulPyDataViewerPanel)
    val tooltipLink = PyScientificBundle.message("python.sci.view.table.mode.gotit.link")
    tooltip
      .withLink(tooltipLink) { this.switchBetweenTableModes() }
      .withIcon(AllIcons.General.BalloonInformation)
      .show(rightToolbar.component) { gotItComponent, _ ->
        Point(gotItComponent.width - gotItComponent.height / 2, gotItComponent.height)
      }

    topToolbar = TwoSideComponent(toolbar.component, rightToolbar.component) as JPanel
    add(topToolbar, BorderLayout.PAGE_START)
  }

  /**
   * Shown while new mode is still on, when topToolbar is hidden. The point is therefore measured
   * from tablePanel's width and topToolbar's preferred height, not from its current size.
   */
  private fun showOldTableRestrictionsBalloon() {
    createBalloon(PyScientificBundle.message("python.sci.view.table.dataframes.unsupported"))
      .show(RelativePoint(tablePanel, Point(tablePanel.width - topToolbar.preferredHeight / 2, topToolbar.preferredHeight)),
            Balloon.Position.below)
  }

  private fun showNewTableRestrictionsBalloon() {
    createBalloon(PyScientificBundle.message("python.sci.view.table.multidimensional.unsupported"))
      .show(RelativePoint(topToolbar, Point(topToolbar.width - topToolbar.height / 2, topToolbar.height)),
            Balloon.Position.below)
  }

  /**
   * The balloon is tied to this panel's lifetime and hides on any action or on a click outside it.
   */
  private fun createBalloon(htmlContent: @NlsContexts.PopupContent String): Balloon {
    return JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(htmlContent, MessageType.INFO, null)
      .apply {
        setDisposable(this@PowerfulPyDataViewerPanel)
        setHideOnAction(true)
        setHideOnClickOutside(true)
      }.createBalloon()
  }

  /**
   * Activating the link starts the install-and-enable task for the Jupyter plugin id, with a
   * modality taken from topToolbar. The balloon then closes because of setHideOnLinkClick.
   */
  private fun showInstallJupyterBalloon() {
    val balloon = JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder(PyScientificBundle.message("python.sci.view.table.missing.jupyter"),
                                    MessageType.INFO,
                                    HyperlinkListener { event ->
                                      if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) {
                                        val pluginId = PluginId.getId("intellij.jupyter")
                                        ProgressManager.getInstance().run(getInstallAndEnableTask(project,
                                                                                                  setOf(pluginId),
                                                                                                  false,
                                                                                                  false,
                                                                                                  ModalityState.stateForComponent(topToolbar)) { })
                                      }
                                    })
      .apply {
        setDisposable(this@PowerfulPyDataViewerPanel)
        setHideOnLinkClick(true)
        setHideOnAction(true)
        setHideOnClickOutside(true)
      }
      .createBalloon()

    val point = Point(topToolbar.width - topToolbar.height / 2, topToolbar.height)
    balloon.show(RelativePoint(topToolbar, point), Balloon.Position.below)
  }

  /**
   * Flips the flag first and flips it back whenever the switch is refused. For example, the shape
   * "(2, 3, 4)" has three dimensions, so new mode is refused. A missing value or a shape that
   * cannot be parsed lets the switch go ahead. Only a successful switch swaps the table, toggles
   * the footer and toolbar, and saves the mode.
   */
  fun switchBetweenTableModes() {
    newTableMode = !newTableMode

    if (newTableMode) {
      if (!isNewTableCreationSupported) {
        newTableMode = false
        showInstallJupyterBalloon()
        return
      }

      val dimensionsNumber = debugValue?.let { getValueDimensions(it)?.size }
      if (dimensionsNumber != null && dimensionsNumber > 2) {
        newTableMode = false
        showNewTableRestrictionsBalloon()
        return
      }

      // The panel is cleared first so only one table is ever shown.
      tablePanel.removeAll()
      tablePanel.add(getOrCreateNewTable(), BorderLayout.CENTER)
    }
    else {
      val value = debugValue
      if (value != null && !isSupportedByOldTables(value)) {
        newTableMode = true
        showOldTableRestrictionsBalloon()
        return
      }

      tablePanel.removeAll()
      tablePanel.add(getOrCreateMainTable().scrollPane, BorderLayout.CENTER)
    }

    // The footer and top toolbar belong to the inherited table and are hidden while the new grid
    // is shown.
    showFooter.set(!newTableMode)
    topToolbar.isVisible = !newTableMode
    setNewTableMode(newTableMode)
  }

  // Composes with an already registered provider instead of replacing it
  private fun addDataProvider(component: JComponent, dataProvider: DataProvider) {
    // The old provider is unregistered before the composite is registered, so the composite takes
    // its place and the old provider is asked first.
    val provider = DataManager.getDataProvider(component)
    if (provider != null) {
      DataManager.removeDataProvider(component)
      DataManager.registerDataProvider(component, CompositeDataProvider.compose(provider, dataProvider))
    }
    else {
      DataManager.registerDataProvider(component, dataProvider)
    }
  }

  /**
   * Only an exact match of this qualifier is refused; every other value, including one with no
   * qualifier, counts as supported.
   */
  private fun isSupportedByOldTables(debugValue: PyDebugValue) = debugValue.typeQualifier != "polars.dataframe.frame"

  /**
   * Values the inherited table refuses skip super.apply and go straight to the new grid. Whatever
   * the route, the opening is logged when the shape parses: "(100, 4)" logs 2 dimensions with
   * sizes 100 and 4, and "(7)" logs 1 dimension with sizes 7 and 0.
   */
  override fun apply(debugValue: PyDebugValue, forceUpdate: Boolean) {
    debugValue.also {
      if (!isSupportedByOldTables(it)) {
        setDebugValue(it)
        assignMainTable(null, it, forceUpdate)
      }
      else super.apply(it, forceUpdate)

      val dimensions = getValueDimensions(it)
      if (dimensions != null) {
        PyDataViewerCollector.logDataOpened(project, it.type, dimensions.size, dimensions.getOrNull(0) ?: 0, dimensions.getOrNull(1) ?: 0)
      }
    }
  }

  /**
   * An unknown shape counts as displayable. More than two dimensions is refused, and the product
   * of the sizes must stay below 10000: (100, 99) gives 9900 and is accepted, while (100, 100)
   * gives 10000 and is refused.
   */
  private fun canBeDisplayedViaNewTables(debugValue: PyDebugValue): Boolean {
    return getValueDimensions(debugValue)?.let {
      if (it.size > 2) return false
      val lengthWithinBounds = it.fold(initial = 1, operation = Int::times) < 10000
      return lengthWithinBounds
    } ?: true
  }

  /**
   * Parses a shape string such as "(2, 3)" into [2, 3]. It returns null when the value has no
   * shape or the shape cannot be read.
   */
  private fun getValueDimensions(debugValue: PyDebugValue): List<Int>? {
    val shape = debugValue.shape ?: return null
    // A shape is rejected here only when it lacks both the opening and the closing parenthesis; a
    // shape with either one goes on to be parsed.
    if (!shape.startsWith("(") && !shape.endsWith(")")) return null

    val split = shape.removePrefix("(").removeSuffix(")").split(",")
    // Any piece that is not an integer gives null. For example, "(5,)" splits into "5" and an
    // empty piece and so yields null.
    if (split.firstOrNull { it.trim().toIntOrNull() == null } != null) {
      return null
    }
    return split.map { it.trim().toInt() }
  }

  /**
   * Runs the inherited update first, then chooses the table. The new grid is used only if the mode
   * is on, a factory exists and the size check passes. In new mode a (200, 100) value, with 20000
   * cells, therefore falls back to the inherited table.
   */
  override fun updateUI(arrayChunk: ArrayChunk, originalDebugValue: PyDebugValue, strategy: DataViewStrategy, resetColumnWidth: Boolean) {
    super.updateUI(arrayChunk, originalDebugValue, strategy, resetColumnWidth)
    val correctedNewTableMode = newTableMode && isNewTableCreationSupported && canBeDisplayedViaNewTables(originalDebugValue)
    if (correctedNewTableMode) {
      assignMainTable(arrayChunk, originalDebugValue, resetColumnWidth)
    }
    else {
      tablePanel.add(table!!.scrollPane, BorderLayout.CENTER)
    }
  }

  /**
   * Puts the new grid in the table panel, hides the footer and toolbar, and then updates the tab
   * name and slice field. apply passes a null chunk here.
   */
  private fun assignMainTable(arrayChunk: ArrayChunk?, originalDebugValue: PyDebugValue?, resetColumnWidth: Boolean) {
    tablePanel.removeAll()
    tablePanel.add(getOrCreateNewTable(originalDebugValue), BorderLayout.CENTER)
    showFooter.set(false)
    topToolbar.isVisible = false

    updateTabNameAndSliceField(arrayChunk, originalDebugValue, resetColumnWidth)
  }

  /**
   * Reuses the existing table, or builds one with the project's auto-resize setting and stores it
   * through setTable.
   */
  override fun getOrCreateMainTable(): AbstractDataViewTable {
    return table ?: DataViewTableImpl(this, PyDataView.isAutoResizeEnabled(project)).also { setTable(it) }
  }

  /**
   * New tables can be created only while at least one factory extension is registered.
   */
  private val isNewTableCreationSupported: Boolean get() = PyDataViewTableFactory.EP_NAME.extensionList.isNotEmpty()

  /**
   * A cached panel is returned whatever value is passed, so a later value does not rebuild it.
   * Otherwise the argument, or the panel's current debugValue, which must then be non-null, is
   * given to the first factory.
   */
  private fun getOrCreateNewTable(originalDebugValue: PyDebugValue? = null): JComponent {
    newTablePanel?.let { return it }
    val debugValue = originalDebugValue ?: this.debugValue!!
    val actionManager = ActionManager.getInstance()
    val factory = PyDataViewTableFactory.EP_NAME.extensionList.first()
    // The grid itself is handed over through the callback once the factory has built it
    return factory.createTable(project,
                               debugValue,
                               actionManager.getAction("TableViewColoringGroup"),
                               actionManager.getAction("OpenInEditorAction"),
                               actionManager.getAction("SwitchBetweenTableModesAction")) { grid ->
      newTable = grid
      // The heatmap is scaled per column when the type name contains "dataframe" in any letter
      // case; otherwise the flag is false.
      if (PyDataView.isColoringEnabled(project)) {
        TableHeatmapColorLayer.installOn(grid)?.setPerColumn(debugValue.type?.lowercase()?.contains("dataframe") ?: false)
      }
    }.also {
      // The component is cached. If it is Disposable, it is disposed together with this panel.
      newTablePanel = it
      if (it is Disposable) {
        Disposer.register(this, it)
      }
    }
  }

  /**
   * Stays hidden until focusConsumer shows a coordinate. Clicking it opens the go-to dialog filled
   * with the current text. After OK, the parsed cell is passed to goToCell, but only when the
   * table is a DataViewTableImpl.
   */
  private fun createFocusLabel() = HyperlinkLabel().apply {
    isVisible = false
    alignmentY = 0.5f
    addHyperlinkListener {
      val dialog = GoToDialogWrapper(text)
      if (dialog.showAndGet()) {
        val coordinates = dialog.safeCoordinates
        (table as? DataViewTableImpl)?.goToCell(coordinates)
      }
    }
  }

  /**
   * Closes every tracked editor tab and then clears the list so the same files are not closed
   * twice.
   */
  override fun closeEditorTabs() {
    for (file in editorTabFiles) {
      FileEditorManager.getInstance(project).closeFile(file)
    }
    editorTabFiles.clear()
  }

  @Throws(PyDebuggerException::class)
  override fun doStrategyInitExecution(frameAccessor: PyFrameAccessor, strategy: DataViewStrategy) {
    val initExecString = strategy.initExecuteString
    if (initExecString != null) {
      frameAccessor.evaluate(initExecString, true, false)
    }
  }

  /**
   * Asks for a row:column location and accepts OK only when the text parses.
   */
  private class GoToDialogWrapper(currentLocation: String?) : DialogWrapper(true) {
    private val myTextField = JBTextField(currentLocation)

    /**
     * Starts at (-1, -1) and changes only when a read of coordinates succeeds.
     */
    var safeCoordinates: Pair<Int, Int> = Pair(-1, -1)
      private set

    init {
      isResizable = false
      title = PyBundle.message("debugger.dataviewer.action.goto.dialog.title")
      init()
    }

    /**
     * Splits on the first colon, so "12:5" gives (12, 5) and also updates safeCoordinates. "12"
     * has no second part and gives null. "1:2:3" leaves "2:3" as the second part, which fails to
     * parse and gives null.
     */
    val coordinates: Pair<Int, Int>?
      get() = try {
        val text = myTextField.text
        val parts = text.split(":".toRegex(), limit = 2).toTypedArray()
        safeCoordinates = Pair(parts[0].toInt(), parts[1].toInt())
        safeCoordinates
      }
      catch (e: NumberFormatException) {
        null
      }
      catch (e: ArrayIndexOutOfBoundsException) {
        null
      }

    override fun createCenterPanel(): JComponent? {
      return FormBuilder.createFormBuilder()
        .addLabeledComponent(PyBundle.message("debugger.dataviewer.action.goto.dialog.label"), myTextField)
        .panel
    }

    override fun getPreferredFocusedComponent(): JComponent {
      return myTextField
    }

    /**
     * While the text does not parse, OK leaves the dialog open.
     */
    override fun doOKAction() {
      if (coordinates != null) super.doOKAction()
    }
  }

  companion object {

    /**
     * Stores whether new table mode is on; when the key is missing it reads as true.
     */
    private const val DATA_VIEWER_TABLE_MODE = "py.data.viewer.new.table.mode"

    val PY_DATA_VIEWER_NEW_TABLE_KEY: DataKey<DataGrid> = DataKey.create("PY_DATA_VIEWER_NEW_TABLE_KEY")

    val PY_DATA_VIEWER_OLD_TABLE_KEY: DataKey<AbstractDataViewTable> = DataKey.create("PY_DATA_VIEWER_OLD_TABLE_KEY")

    val PY_DATA_VIEWER_PANEL_DATA_KEY: DataKey<PowerfulPyDataViewerPanel> = DataKey.create("PY_DATA_VIEWER_PANEL")

    fun isNewTableModeEnabled() : Boolean {
      return PropertiesComponent.getInstance().getBoolean(DATA_VIEWER_TABLE_MODE, true)
    }

    fun setNewTableMode(value: Boolean) {
      PropertiesComponent.getInstance().setValue(DATA_VIEWER_TABLE_MODE, value, true)
    }
  }
}
