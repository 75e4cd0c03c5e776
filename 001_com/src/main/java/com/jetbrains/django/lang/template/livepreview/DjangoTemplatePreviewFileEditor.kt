/*
 * Shows a live browser preview of a Django template by loading, from the running Django
 * development server, the page for a route that maps to the template. Listeners react to server
 * start and stop, run configuration edits, editor tab switches, document edits and the preview
 * being shown or hidden, and each ends in either a status message in the empty-text panel or a
 * page load. The shared state is `runningServer`, `hostPort`, `selectedRoute` and
 * `isPreviewShown`. A route must be evaluated asynchronously through the service, which sets
 * `selectedRoute`, before `reloadHtml` can build a URL from `hostPort` plus that route.
 */
package com.jetbrains.django.lang.template.livepreview

import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons.Actions.Back
import com.intellij.icons.AllIcons.Actions.Forward
import com.intellij.icons.AllIcons.Actions.Refresh
import com.intellij.icons.AllIcons.General.GearPlain
import com.intellij.ide.util.PropertiesComponent
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlPath.PathSegment.Variable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.BulkAwareDocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.observable.util.whenItemSelectedFromUi
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.MutableCollectionComboBoxModel
import com.intellij.ui.SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.util.maximumWidth
import com.intellij.ui.util.minimumWidth
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.django.endpoints.DJANGO_URL_PRESENTATION
import com.jetbrains.django.endpoints.DjangoUrlPathSpecification
import com.jetbrains.django.lang.template.livepreview.DjangoLivePreviewUpdateSource.DOC_CHANGED
import com.jetbrains.django.lang.template.livepreview.DjangoLivePreviewUpdateSource.EDITOR_TAB_SWITCHED
import com.jetbrains.django.lang.template.livepreview.DjangoLivePreviewUpdateSource.PREVIEW_REOPENED
import com.jetbrains.django.lang.template.livepreview.DjangoLivePreviewUpdateSource.REFRESH
import com.jetbrains.django.lang.template.livepreview.DjangoLivePreviewUpdateSource.SERVER_STARTED
import com.jetbrains.django.run.DjangoServerRunConfiguration
import com.jetbrains.django.run.DjangoServerRunConfigurationType
import com.jetbrains.django.ui.DjangoBundle.message
import icons.PythonUltimateIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.network.CefRequest
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.InputEvent
import java.beans.PropertyChangeListener
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.plaf.basic.BasicComboBoxEditor

class DjangoTemplatePreviewFileEditor(val project: Project, val virtualFile: VirtualFile) : UserDataHolderBase(), FileEditor {

  /**
   * Supplies the running server configuration, the coroutine scope and the route evaluation used
   * by `evaluateRouteAndUpdatePreview`.
   */
  private val service: DjangoLiveTemplatePreviewService = project.service()
  /**
   * Connected with this editor as parent, so every subscription made in `init` ends when the
   * editor is disposed.
   */
  private val messageBusConnection = project.messageBus.connect(this)
  private val jbBrowser = initJBCEFBrowser()
  private val cefBrowser = jbBrowser.cefBrowser
  /**
   * Merges updates queued within 500 ms, so a burst of keystrokes leads to one save and one reload
   * rather than one per change.
   */
  private val refreshOnDocChangeQueue = MergingUpdateQueue("refreshOnDocChange", 500, true, component)

  private val htmlPanel: JComponent = jbBrowser.component
  private val navigationToolbar: ActionToolbar = initNavigationToolbar()
  private val actionToolbar: ActionToolbar = initActionToolbar()
  /**
   * Starts disabled and empty; routes are added only after evaluation succeeds, and it is emptied
   * again by `hideComponents`.
   */
  internal val urlComboBox: ComboBox<UrlPath> = initialize(UrlComboBox(this, MutableCollectionComboBoxModel()))

  /**
   * Holds the browser component, which stays hidden until a page is loaded; while it is hidden,
   * the panel's empty text carries the status messages and action links.
   */
  private val emptyTextPanel = JBPanelWithEmptyText(BorderLayout()).apply {
    initialize(this)
    htmlPanel.isVisible = false
    add(htmlPanel)
  }

  private val rootPanel = JPanel(BorderLayout()).apply {
    val topPanel = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.X_AXIS)
      add(navigationToolbar.component)
      add(urlComboBox)
      add(actionToolbar.component)
    }

    add(topPanel, BorderLayout.NORTH)
    add(emptyTextPanel, BorderLayout.CENTER)
  }

  internal var hostPort: String = ""
  internal var runningServer: DjangoServerRunConfiguration? = null
  internal var selectedRoute: UrlPath? = null

  /**
   * Restored from the persisted editor layout: true for every layout except editor-only, so the
   * preview counts as visible from the start.
   */
  internal var isPreviewShown =
    DjangoTemplateEditorWithPreview.fromLayoutName(
      PropertiesComponent.getInstance(project).getValue("django.template.preview.state")) != TextEditorWithPreview.Layout.SHOW_EDITOR

  /**
   * True only while the selected text editor shows this file, which keeps preview editors in
   * background tabs from logging or reloading.
   */
  internal val inEditorFile get() = virtualFile == FileEditorManager.getInstance(project).selectedTextEditor?.virtualFile

  init {
    runningServer = service.getRunningDjangoServerConfig()
    hostPort = initHostPortByRunningServer()

    // When shown with a server running, an unevaluated route is resolved first and then loaded; an
    // already chosen route is reloaded directly. Without a server nothing loads.
    rootPanel.addComponentListener(object : ComponentAdapter() {
      override fun componentShown(event: ComponentEvent) {
        isPreviewShown = true
        if (inEditorFile) {
          DjangoLivePreviewStatisticsCollector.shown.log(project)
          when {
            runningServer != null ->
              if (selectedRoute == null) evaluateRouteAndUpdatePreview(PREVIEW_REOPENED) { reloadHtmlBySelectedRoute(it) }
              else reloadHtmlBySelectedRoute(PREVIEW_REOPENED)
          }
        }
      }

      // Logs the hide only when the preview was visible, so repeated hide events are not counted
      // twice.
      override fun componentHidden(event: ComponentEvent) {
        if (inEditorFile && isPreviewShown) {
          DjangoLivePreviewStatisticsCollector.hidden.log(project)
        }
        isPreviewShown = false
      }
    })

    messageBusConnection.subscribe(ExecutionManager.EXECUTION_TOPIC, object : ExecutionListener {
      // Waits for the line the Django dev server prints once it accepts requests, then evaluates
      // the route and loads the page directly, bypassing the visibility check in
      // `reloadHtmlBySelectedRoute`.
      val serverStartListener = object : ProcessAdapter() {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          if (event.text == "Quit the server with CONTROL-C.\n" && inEditorFile && isPreviewShown) {
            evaluateRouteAndUpdatePreview(SERVER_STARTED) { reloadHtml(it) }
          }
        }
      }

      // Only Django server runs matter; the state changes are pushed to the EDT because the UI
      // reads them there.
      override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {
        val runProfile = env.runProfile
        if (runProfile is DjangoServerRunConfiguration) {
          handler.addProcessListener(serverStartListener)
          runInEdt {
            runningServer = runProfile
            hostPort = initHostPortByRunningServer()
          }
        }
      }

      // Clears the server and resets the UI on the EDT, then detaches the output listener so it
      // does not fire for a handler that has stopped.
      override fun processTerminated(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler, exitCode: Int) {
        val runProfile = env.runProfile
        if (runProfile is DjangoServerRunConfiguration) {
          runInEdt {
            runningServer = null
            hideComponents()
          }
          handler.removeProcessListener(serverStartListener)
        }
      }
    })

    // Any change to run configurations rebuilds the "start server" or "configure server" link,
    // since which link appears depends on the existing configurations.
    messageBusConnection.subscribe(RunManagerListener.TOPIC, object : RunManagerListener {
      override fun runConfigurationAdded(settings: RunnerAndConfigurationSettings) = updateEmptyTextByChangedRunConfig()

      override fun runConfigurationRemoved(settings: RunnerAndConfigurationSettings) = updateEmptyTextByChangedRunConfig()

      override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings) = updateEmptyTextByChangedRunConfig()
    })

    messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun selectionChanged(event: FileEditorManagerEvent) {
        // Fires only when this file becomes selected while visible, with a server running and no
        // route evaluated yet; on success it offers a refresh link instead of loading at once.
        if (event.newFile == virtualFile && isPreviewShown && runningServer != null && selectedRoute == null) {
          evaluateRouteAndUpdatePreview(EDITOR_TAB_SWITCHED) { initRefreshEmptyText() }
        }
      }
    })

    // If the file has no document, edits are not watched and the preview only updates through the
    // other triggers.
    val document = FileDocumentManager.getInstance().getDocument(virtualFile)
    if (document != null) {
      val changeListener = object : BulkAwareDocumentListener.Simple {
        override fun afterDocumentChange(document: Document) {
          // Using the listener as the update identity lets the queue merge repeated edits into one
          // pending update. The document is saved first so the server renders the edited template
          // from disk.
          refreshOnDocChangeQueue.queue(Update.create(this) {
            FileDocumentManager.getInstance().saveDocumentAsIs(document)
            this@DjangoTemplatePreviewFileEditor.reloadHtmlBySelectedRoute(DOC_CHANGED)
          })
        }
      }
      // Registered with this editor as parent, so the listener is removed on dispose.
      document.addDocumentListener(changeListener, this)
    }
  }

  internal fun initHostPortByRunningServer() =
    runningServer?.let {
      // An empty host falls back to localhost
      if (it.host.isNullOrEmpty()) it.host = "localhost"
      "http://${it.host}:${it.port}/"
    } ?: ""

  /**
   * Skipped once a route is selected, so a run configuration change does not overwrite the route
   * or parameter messages.
   */
  private fun updateEmptyTextByChangedRunConfig() =
    runInEdt {
      if (selectedRoute == null) {
        initialize(emptyTextPanel)
      }
    }

  /**
   * Resets the empty text to the "no running server" message. With exactly one Django server
   * configuration it adds a link that runs it with the default Run executor. With none, or with
   * several (`singleOrNull` yields null), it adds a link that opens the Edit Configurations
   * action.
   */
  private fun initialize(panel: JBPanelWithEmptyText) {
    with(panel) {
      emptyText.text = message("django.templates.live.preview.no.running.django.server.config")
      val runManager = RunManager.getInstance(project)
      val djangoServerConfigType = DjangoServerRunConfigurationType.getInstance()
      val djangoServerConfigSettings =
        runManager.allSettings.singleOrNull { it.type.id == djangoServerConfigType.id }
      if (djangoServerConfigSettings != null) {
        with(emptyText) {
          appendLine(message("django.templates.live.preview.run.configuration.name", djangoServerConfigSettings.configuration.name),
                     LINK_PLAIN_ATTRIBUTES) {
            DjangoLivePreviewStatisticsCollector.startServerFromPreview.log(project)
            val runExecutor = DefaultRunExecutor.getRunExecutorInstance()
            ProgramRunnerUtil.executeConfiguration(djangoServerConfigSettings, runExecutor)
          }
        }
      }
      else {
        panel.emptyText.appendLine(message("django.templates.live.preview.configure.server"), LINK_PLAIN_ATTRIBUTES) { event ->
          DjangoLivePreviewStatisticsCollector.configureServerFromPreview.log(project)
          val action = ActionManager.getInstance().getAction("editRunConfigurations")
          ActionUtil.invokeAction(action, panel, "TextEditorWithPreview", event.source as? InputEvent, null)
        }
      }
    }
  }

  /**
   * The client and browser are both registered for disposal with this editor. The load handler
   * keeps the combo box in step with every page the browser starts loading, including back,
   * forward and in-page navigation, by stripping `hostPort` from the URL and parsing the rest as a
   * route.
   */
  private fun initJBCEFBrowser(): JBCefBrowser {
    val client = JBCefApp.getInstance().createClient()
    Disposer.register(this, client)
    val browser = JBCefBrowser.createBuilder().setClient(client).build()
    Disposer.register(this, browser)

    browser.jbCefClient.addLoadHandler(object : CefLoadHandlerAdapter() {
      override fun onLoadStart(browser: CefBrowser?, frame: CefFrame?, transitionType: CefRequest.TransitionType?) {
        super.onLoadStart(browser, frame, transitionType)
        val route = browser?.url?.removePrefix(hostPort)
        val urlPath = DjangoUrlPathSpecification.parsePath(route)

        // A parsed path that contains variable segments is not put into the combo box.
        if (urlPath.segments.none { it is Variable }) {
          urlComboBox.selectedItem = urlPath
        }
      }
    }, browser.cefBrowser)

    return browser
  }

  /**
   * Editable so a route can be typed, but disabled until routes are evaluated. The custom editor
   * and renderer both show the Django presentation of a route with the Django logo, rather than
   * the object's default string. Only selections made in the UI are logged.
   */
  private fun initialize(comboBox: ComboBox<UrlPath>): ComboBox<UrlPath> {
    with(comboBox) {
      isEditable = true
      isEnabled = false
      preferredSize = Dimension(200, comboBox.height)
      editor = object : BasicComboBoxEditor() {
        override fun createEditorComponent(): ExtendableTextField = ExtendableTextField().apply {
          addExtension(object : ExtendableTextComponent.Extension {
            override fun getIcon(hovered: Boolean) = PythonUltimateIcons.Django.DjangoLogo
            override fun isIconBeforeText() = true
          })
        }

        override fun setItem(anObject: Any?) {
          super.setItem(anObject)

          // Items that are not a `UrlPath`, such as typed text, keep the text the base editor set.
          if (anObject is UrlPath) {
            (editorComponent as ExtendableTextField).text = anObject.getPresentation(DJANGO_URL_PRESENTATION)
          }
        }
      }
      renderer = object : ColoredListCellRenderer<UrlPath>() {
        override fun customizeCellRenderer(list: JList<out UrlPath>, @NlsSafe value: UrlPath?, index: Int, selected: Boolean, hasFocus: Boolean) {
          if (value != null) {
            icon = PythonUltimateIcons.Django.DjangoLogo
            append(value.getPresentation(DJANGO_URL_PRESENTATION))
          }
        }
      }
    }

    comboBox.whenItemSelectedFromUi { DjangoLivePreviewStatisticsCollector.routeSelectedFromUI.log(project) }
    return comboBox
  }

  /**
   * Back and forward delegate to the browser's history. Refresh reloads the shown page if one is
   * visible, otherwise it loads the selected route when a server runs, and otherwise it does
   * nothing.
   */
  private fun initNavigationToolbar(): ActionToolbar {

    val group = DefaultActionGroup()
    group.add(object : AnAction({ message("django.templates.live.preview.go.back") }, Back) {
      override fun actionPerformed(e: AnActionEvent) {
        DjangoLivePreviewStatisticsCollector.back.log(project)
        cefBrowser.goBack()
      }
    })

    group.add(object : AnAction({ message("django.templates.live.preview.go.forward") }, Forward) {
      override fun actionPerformed(e: AnActionEvent) {
        DjangoLivePreviewStatisticsCollector.forward.log(project)
        cefBrowser.goForward()
      }
    })

    group.add(object : AnAction({ message("django.templates.live.preview.refresh") }, Refresh) {
      override fun actionPerformed(e: AnActionEvent) {
        DjangoLivePreviewStatisticsCollector.refresh.log(project)
        when {
          htmlPanel.isVisible -> cefBrowser.reload()
          runningServer != null -> reloadHtmlBySelectedRoute(REFRESH)
        }
      }
    })

    return createActionToolbar(group, 92)
  }

  private fun initActionToolbar(): ActionToolbar {

    val group = DefaultActionGroup()
    group.add(object : AnAction({ message("django.templates.live.preview.open.developer.tools") }, GearPlain) {
      override fun actionPerformed(e: AnActionEvent) {
        DjangoLivePreviewStatisticsCollector.devConsole.log(project)
        jbBrowser.openDevtools()
      }
    })

    return createActionToolbar(group, 34)
  }

  /**
   * Minimum and maximum width are both set to `width`, so the horizontal `BoxLayout` of the top
   * panel neither stretches nor shrinks the toolbar, and no-wrap keeps its actions on one row.
   */
  private fun createActionToolbar(actionGroup: DefaultActionGroup, width: Int): ActionToolbar =
    ActionManager.getInstance().createActionToolbar(
      "ToolbarDecorator",
      actionGroup, true
    ).apply {
      component.maximumWidth = width
      component.minimumWidth = width
      component.border = JBEmptyBorder(5, 3, 5, 3)
      layoutPolicy = ActionToolbar.NOWRAP_LAYOUT_POLICY
      targetComponent = component
    }

  /**
   * A route with placeholder segments cannot be requested until the user fills them in.
   */
  internal fun hasVariables(urlPath: UrlPath) = urlPath.segments.any { it is Variable }

  /**
   * Clears the empty text and rebuilds it as a "refresh" link followed by a hint; clicking the
   * link loads the selected route.
   */
  internal fun initRefreshEmptyText() {
    DjangoLivePreviewStatisticsCollector.refreshRequired.log(project)
    with(emptyTextPanel.emptyText) {
      text = ""
      appendText(message("django.templates.live.preview.refresh"), LINK_PLAIN_ATTRIBUTES) {
        DjangoLivePreviewStatisticsCollector.refreshFromPreview.log(project)
        reloadHtmlBySelectedRoute(REFRESH)
      }
      appendText(message("django.templates.live.preview.to.see.preview"))
    }
  }

  /**
   * Shown when evaluation finds no route. It hides the browser and puts a placeholder in the combo
   * box editor that asks for a route.
   */
  internal fun initRouteNotFoundEmptyText() {

    emptyTextPanel.withEmptyText(message("django.templates.live.preview.unable.to.locate.route"))
    emptyTextPanel.emptyText.appendLine(message("django.templates.live.preview.specify.route"))

    htmlPanel.isVisible = false
    val component = urlComboBox.editor.editorComponent as ExtendableTextField
    UiUtils.setEmptyState(component, message("django.templates.live.preview.enter.the.route"))
  }

  internal fun initSpecifyParamsEmptyText() {
    emptyTextPanel.withEmptyText(message("django.templates.live.preview.specify.parameters"))
    htmlPanel.isVisible = false
  }

  /**
   * Evaluation is awaited in the service's coroutine scope, and the UI work after it runs on the
   * main dispatcher. No routes: route-not-found message. Otherwise all routes are appended to the
   * combo box and the first becomes `selectedRoute`; a route with variables shows the parameter
   * prompt, and any other route is passed to `onSuccess`.
   */
  internal fun evaluateRouteAndUpdatePreview(updateSource: DjangoLivePreviewUpdateSource, onSuccess: (DjangoLivePreviewUpdateSource) -> Unit) {
    service.serviceScope.launch {
      val evaluatedRoutes = service.evaluateRoute(virtualFile).await()
      withContext(Dispatchers.Main) {
        when {
          evaluatedRoutes.isEmpty() -> {
            DjangoLivePreviewStatisticsCollector.logRouteNotFound(project, updateSource)
            initRouteNotFoundEmptyText()
          }
          else -> {
            evaluatedRoutes.forEach { urlComboBox.addItem(it) }
            selectedRoute = evaluatedRoutes.first()
            selectedRoute?.let {
              when {
                hasVariables(it) -> {
                  DjangoLivePreviewStatisticsCollector.logVarsRequired(project, updateSource)
                  initSpecifyParamsEmptyText()
                }
                else -> onSuccess(updateSource)
              }
            }
          }
        }

        // Enabled whether or not a route was found, so the user can then type or pick one.
        urlComboBox.isEnabled = true

        //Focus to prompt user
        if (updateSource == SERVER_STARTED) {
          // After a server start, focus moves to the combo box when no route was chosen or when
          // the chosen one still needs parameters.
          selectedRoute?.let {
            if(hasVariables(it)) urlComboBox.requestFocus()
          } ?: run { urlComboBox.requestFocus() }
        }
      }
    }
  }

  /**
   * Does nothing while the preview is hidden or no route is selected; a route with variables shows
   * the parameter prompt instead of loading.
   */
  internal fun reloadHtmlBySelectedRoute(updateSource: DjangoLivePreviewUpdateSource) {
    if (!isPreviewShown) return

    selectedRoute?.let {
      when {
        hasVariables(it) -> initSpecifyParamsEmptyText()
        else -> reloadHtml(updateSource)
      }
    }
  }

  /**
   * Loads `hostPort` followed by the route's Django presentation; with no selected route the URL
   * is `hostPort` alone.
   */
  internal fun reloadHtml(updateSource: DjangoLivePreviewUpdateSource) {
    DjangoLivePreviewStatisticsCollector.logRendered(project, updateSource)
    htmlPanel.isVisible = true
    cefBrowser.loadURL(hostPort + (selectedRoute?.getPresentation(DJANGO_URL_PRESENTATION) ?: ""))
    htmlPanel.repaint()
  }

  /**
   * Returns the editor to its no-server state: empty, disabled combo box, cleared base URL and
   * route, the server links and a hidden browser. It does nothing once the project is disposed.
   */
  internal fun hideComponents() {
    if (!project.isDisposed) {
      urlComboBox.removeAllItems()
      urlComboBox.isEnabled = false
      UiUtils.setEmptyState(urlComboBox.editor.editorComponent as ExtendableTextField, "")
      hostPort = ""
      selectedRoute = null
      initialize(emptyTextPanel)
      htmlPanel.isVisible = false
    }
  }

  override fun getComponent(): JComponent = rootPanel
  override fun getPreferredFocusedComponent(): JComponent = rootPanel
  override fun getName(): String = "DjangoTemplatePreviewFileEditor"
  override fun setState(state: FileEditorState) = Unit
  override fun isModified(): Boolean = false
  override fun isValid(): Boolean = true
  override fun addPropertyChangeListener(listener: PropertyChangeListener) = Unit
  override fun removePropertyChangeListener(listener: PropertyChangeListener) = Unit
  /**
   * Only the queue is disposed here; the browser, client, bus connection and document listener are
   * released through their registration with this editor.
   */
  override fun dispose() {
    Disposer.dispose(refreshOnDocChangeQueue)
  }

}
