/*
 * Exercises the Python profiler with real python3 runs under the Profile executor, and also covers
 * the results editor and its popup actions, the framed reply reader, snapshot loading and the call
 * graph model. profile writes script.py, starts it through the profiler runner and returns the new
 * run's descriptor. It also records which files were open, so waitForEditor sees only editors the
 * run itself opened. sampleStats and sampleTree supply fixed data for the editor and model tests,
 * and open shows a stats object in an editor on the event dispatch thread. Asynchronous work is
 * awaited by polling through waitFor for about thirty seconds.
 */
package com.jetbrains.python.profiler

import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramProvider
import com.intellij.execution.Executor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.profiler.callgraph.CallGraphDiagramModel
import com.jetbrains.python.profiler.callgraph.CallGraphDiagramProvider
import com.jetbrains.python.profiler.callgraph.CallGraphVfsResolver
import com.jetbrains.python.run.PythonRunConfiguration
import com.jetbrains.pythonpro.HostFixture
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Component
import java.awt.Container
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.nio.file.Files
import javax.swing.JLabel
import javax.swing.JTabbedPane
import javax.swing.JTree
import javax.swing.SwingUtilities

class ProfilerTest {
  private val project: Project = HostFixture.project()
  /**
   * Set by profile to the files open before the run; waitForEditor ignores these, so editors left
   * open by earlier tests are not mistaken for this run's results.
   */
  private var openBefore: Set<VirtualFile> = emptySet()
  /**
   * Takes the first python3 on PATH that is executable; first throws when there is none, so every
   * test fails when the class is instantiated.
   */
  private val python = System.getenv("PATH").split(File.pathSeparator).map { File(it, "python3") }.first { it.canExecute() }.path

  @Test
  fun profileExecutorRunsPythonConfigurationsUnderTheHelperAndOpensTheResults() {
    // work runs seven times, which the call count below must show.
    val descriptor = profile("import colorsys\ndef work(n):\n    return sum(range(n))\n\nfor i in range(7):\n    work(1000)\n")
    assertTrue(descriptor.processHandler.waitFor(30_000))
    val console = (descriptor.executionConsole as ConsoleViewImpl).text
    // The console echoes the command line: run_profiler.py followed by a number and an argument
    // ending in script.py.
    assertTrue(Regex("run_profiler\\.py \\d+ \\S+script\\.py").containsMatchIn(console), console)
    val stats = waitForEditor { it.name == "Profile stats" }.file.profileStats
    assertEquals(7, stats.getFunctionStats()!!.single { it.name == "work" }.callCount)
    // the imported module's <module> sits under the script's (builtins.exec kept), which is the tree's only root
    assertEquals(listOf("<module>"), stats.getCallTree()!!.children.map { it.name })
    assertEquals("script.py", File(stats.getCallTree()!!.children.single().file).name)
    assertEquals(ProfilerSessionFileType, waitForEditor { it.name == "Profile stats" }.file.fileType)
    // The profiler runner answers only the Profile executor; for the Run executor another runner
    // is chosen.
    assertFalse(ProgramRunner.getRunner("Run", configuration("x.py")) is PythonProfilerRunner, "the profiler runner takes only the Profile executor")
  }

  @Test
  fun captureSnapshotSavesAndOpensThePartialResults() {
    // The customizer is registered by class name, so the platform creates its own instance; the
    // test sees what that instance received only through the shared seen list.
    ExtensionsAreaImpl.getInstance().registerExtension(ExtensionComponentAdapter<Any>(
      PythonProfilerCustomizer.EP_NAME.name, mapOf("implementation" to RecordingCustomizer::class.java.name), javaClass.classLoader))
    // The script prints "started" after the profiled call, flushing so the console shows it at
    // once, then sleeps 1.5 s, leaving a window in which the process is still alive for the
    // snapshot.
    val descriptor = profile("import time\ndef waiting():\n    time.sleep(0.1)\nwaiting()\nprint('started', flush=True)\ntime.sleep(1.5)\n")
    val console = descriptor.executionConsole as ConsoleViewImpl
    waitFor { "started" in console.text }
    val toolbar = find(descriptor.component, ActionToolbar::class.java)!!
    val actions = toolbar.actionGroup.getChildren(null)
    // The run toolbar holds exactly these three actions, with Capture Snapshot first.
    assertEquals(listOf("Capture Snapshot", "Stop process", "Close"), actions.map { it.templateText })
    val event = AnActionEvent.createFromDataContext("", Presentation(), DataContext.EMPTY_CONTEXT)
    // update is called before actionPerformed, as the platform would do, and the action must be
    // enabled while the process runs.
    actions[0].update(event)
    assertTrue(event.presentation.isEnabled)
    actions[0].actionPerformed(event)
    val snapshot = waitForEditor { it.path.endsWith(".pstat") }.file
    assertEquals(1, snapshot.profileStats.getFunctionStats()!!.single { it.name == "waiting" }.callCount)
    // The snapshot's stats pass through the registered customizers, so RecordingCustomizer has to
    // receive them.
    waitFor { snapshot.profileStats in RecordingCustomizer.seen }
    assertTrue(descriptor.processHandler.waitFor(30_000))
    actions[0].update(event)
    assertFalse(event.presentation.isEnabled, "no snapshot once the process has ended")
    // no module is run through builtins.exec here (time is built in): the script's <module> is still the only root
    assertEquals(listOf("<module>"), waitForEditor { it.name == "Profile stats" }.file.profileStats.getCallTree()!!.children.map { it.name })
  }

  @Test
  fun framesAreLengthPrefixedAndBadLengthsFail() {
    // The body is the Thrift binary encoding of a reply that carries only a snapshot path.
    val body = org.apache.thrift.TSerializer(org.apache.thrift.protocol.TBinaryProtocol.Factory())
      .serialize(ProfilerResponse().apply { snapshot_filepath = "/tmp/s.pstat" })
    // The length goes into the last of four prefix bytes, so the prefix is read most significant
    // byte first; toByte keeps this exact only while the body is shorter than 128 bytes.
    val frame = byteArrayOf(0, 0, 0, body.size.toByte()) + body
    assertEquals("/tmp/s.pstat", readProfilerResponse(DataInputStream(ByteArrayInputStream(frame))).snapshot_filepath)
    // Dropping the final body byte leaves the stream short of the announced length, which must end
    // in EOFException.
    assertThrows(EOFException::class.java) { readProfilerResponse(DataInputStream(ByteArrayInputStream(frame.copyOf(frame.size - 1)))) }
    // A prefix whose top byte is 0xFF is a negative length when read as a signed 32-bit int, and
    // it must be rejected with an IOException.
    assertThrows(IOException::class.java) { readProfilerResponse(DataInputStream(ByteArrayInputStream(byteArrayOf(-1, 0, 0, 0)))) }
  }

  @Test
  fun resultsEditorShowsStatisticsSortedByOwnTimeAndTheCallTree() {
    val editor = open(sampleStats())
    val table = find(editor.component, com.intellij.ui.table.TableView::class.java)!!
    assertEquals(listOf("Name", "Call Count", "Time (ms)", "Own Time (ms)"), (0 until table.columnCount).map { table.getColumnName(it) })
    // Rows are ordered by own time, largest first: helper 0.79, main 0.2, tiny 0.001.
    assertEquals(listOf("helper", "main", "tiny"), (0 until table.rowCount).map { (table.getValueAt(it, 0) as FunctionStat).name })
    assertEquals(listOf(2, 1, 4), (0 until table.rowCount).map { table.getValueAt(it, 1) })
    val tree = find(editor.component, JTree::class.java)!!
    // sampleTree holds five nodes (the root named all, main, other and one helper under each), and
    // the tree view shows five rows.
    assertEquals(5, tree.rowCount)
    val tabs = find(editor.component, JTabbedPane::class.java)!!
    assertEquals(3, tabs.tabCount)

    // A stats object with no function table and a tree without a root shows only a notice.
    val empty = open(ProfileStatData(null, TreeStats(null, 0.01), emptyArray())).component
    assertEquals("No samples were collected", find(empty, JLabel::class.java)!!.text)
  }

  @Test
  fun resultsEditorFillsItsWindow() {
    val component = open(sampleStats()).component
    // The component is never shown, so the size is set by hand and layOut walks every container
    // calling doLayout, as a real window would.
    component.setSize(900, 600)
    fun layOut(c: Component) { (c as? Container)?.let { it.doLayout(); it.components.forEach(::layOut) } }
    layOut(component)
    val tabs = find(component, JTabbedPane::class.java)!!
    // The tabbed pane must take nearly all of the 900 by 600 area.
    assertTrue(tabs.width > 850 && tabs.height > 550, "${tabs.width}x${tabs.height}")
  }

  @Test
  fun popupActionsShowACallOnTheGraphOrSayItIsTooSmall() {
    val editor = open(sampleStats())
    val table = find(editor.component, ExecStatsView::class.java)!!
    // The call graph view appears after the editor opens, so the test polls until it exists before
    // using it.
    waitFor { table.callGraphView != null }
    val group = ActionManager.getInstance().getAction(POPUP_ACTIONS) as ActionGroup
    // The popup group holds the navigate action first and then the show-on-graph action.
    val (navigate, show) = group.getChildren(null).toList()
    assertInstanceOf(NavigateToSourceAction::class.java, navigate)

    // Row 0 is helper, with 0.8 of main's 1.0, so it stays in the graph; showing it selects its
    // node and switches to tab index 1.
    table.setRowSelectionInterval(0, 0)
    show.actionPerformed(event(table))
    val graph = table.callGraphView!!
    val builder = graph.builder
    val node = builder.graphDataModel.nodes.single { (it as DiagramNode<*>).identifyingElement == table.selectedObject }
    @Suppress("UNCHECKED_CAST")
    assertTrue(builder.view.graph2D.isSelected(builder.getNode(node as DiagramNode<FunctionStat>)!!))
    assertEquals(1, find(editor.component, JTabbedPane::class.java)!!.selectedIndex)

    // Row 2 is tiny, with 0.001 of a total of 1.0, under the one percent the graph keeps, so only
    // a balloon explains it.
    table.setRowSelectionInterval(2, 2)
    show.actionPerformed(event(table))
    assertTrue((JBPopupFactory.getInstance().lastBalloonContent as JLabel).text.startsWith("This call has too little impact"))

    // In the table, Navigate to Source is shown but disabled, since the sample entries have no
    // Python source to go to.
    val inTable = event(table)
    navigate.update(inTable)
    assertTrue(inTable.presentation.isVisible)
    assertFalse(inTable.presentation.isEnabled, "no Python source to go to")

    // In the call tree view the navigate action is hidden and the graph action disabled.
    val tree = find(editor.component, CallTreeView::class.java)!!
    val inTree = event(tree)
    navigate.update(inTree)
    assertFalse(inTree.presentation.isVisible, "Navigate to Source is hidden where there is no call graph")
    show.update(inTree)
    assertFalse(inTree.presentation.isEnabled)
  }

  @Test
  fun savedSnapshotIsReadWithTheInterpreter() {
    val pstat = Files.createTempFile(Files.createTempDirectory("snap"), "run", ".pstat")
    // A real cProfile dump written by the interpreter with f called twice, so reading it back must
    // give a call count of 2.
    val process = ProcessBuilder(python, "-c", "import cProfile\ndef f(): pass\np = cProfile.Profile()\np.enable()\nf(); f()\np.disable()\np.dump_stats('$pstat')").start()
    assertEquals(0, process.waitFor())
    val stats = openProfile(ProjectJdkImpl("python", python), pstat.toString(), emptyArray())!!
    assertEquals(2, stats.getFunctionStats()!!.single { it.name == "f" }.callCount)
    // Reading needs an interpreter: with a null SDK no stats are returned.
    assertNull(openProfile(null, pstat.toString(), emptyArray()), "no interpreter, no snapshot")
    // Overwriting the dump with plain text must also give null rather than an exception.
    Files.writeString(pstat, "not a snapshot")
    assertNull(openProfile(ProjectJdkImpl("python", python), pstat.toString(), emptyArray()))
  }

  @Test
  fun callGraphKeepsCallsOfAtLeastOnePercentWithCallerToCalleeEdges() {
    // The provider is looked up by its ID and must resolve files through CallGraphVfsResolver.
    val provider = DiagramProvider.findByID(CallGraphDiagramProvider.ID)!!
    assertInstanceOf(CallGraphVfsResolver::class.java, provider.vfsResolver)
    val model = CallGraphDiagramModel(project, sampleStats().getFunctionStats()!!)
    // tiny takes 0.001 of main's 1.0, a tenth of a percent, so it is dropped; main and helper stay
    // in list order.
    assertEquals(listOf("main", "helper"), model.nodes.map { it.identifyingElement.name })
    // helper's caller index 0 points to main, giving the single edge from main to helper.
    assertEquals(listOf("main" to "helper"), model.edges.map { it.source.identifyingElement.name to it.target.identifyingElement.name })
  }

  @Test
  fun sampledTreeIsSummedPerFunction() {
    // No function table is given, so the function stats are derived from the sampled tree alone.
    val data = ProfileStatData(null, sampleTree(), emptyArray())
    val helper = data.getFunctionStats()!!.single { it.name == "helper" }
    // helper has 20 hits under main and 10 under other; 30 hits times the 0.01 factor give the 300
    // ms asserted.
    assertEquals(300, helper.totalTimeMs, "hits of both branches")
    assertEquals(listOf("main", "other"), helper.getCallers().map { it.name })
    val main = data.getFunctionStats()!!.single { it.name == "main" }
    // main has 50 hits, 500 ms, and the whole 300 ms of helper is subtracted, not only the 200 ms
    // under main, leaving 200.
    assertEquals(500 - 300, main.ownTimeMs, "the callee's time over all its callers is taken off")
    val root = data.getCallTree()!!
    // The root's children are main with 50 hits and other with 10, so 500 and 100 ms.
    assertEquals(listOf(500, 100), root.children.map { it.totalTimeMs })
    // The file part keeps its drive colon, so the node name is split only up to the line number.
    assertEquals("C:\\src\\a.py", root.children[0].file)
  }

  private fun sampleStats(): ProfileStatData {
    // Callers are indexes into the list being built, so 0 refers to main.
    fun stat(name: String, calls: Int, total: Double, own: Double, vararg callers: Int) =
      FuncStat("/src/a.py", 1, name, calls, total, own, callers.toList())
    return ProfileStatData(Stats(listOf(stat("main", 1, 1.0, 0.2), stat("helper", 2, 0.8, 0.79, 0), stat("tiny", 4, 0.001, 0.001, 0))),
                           sampleTree(), emptyArray())
  }

  private fun sampleTree(): TreeStats {
    // Node names take the form py:name:line:file, and the count is the node's number of hits.
    fun node(name: String, count: Int, vararg children: CallTreeStat) = CallTreeStat(name, count, children.toList())
    val root = node("all", 60, node("py:main:1:C:\\src\\a.py", 50, node("py:helper:5:/src/a.py", 20)),
                    node("py:other:9:/src/a.py", 10, node("py:helper:5:/src/a.py", 10)))
    return TreeStats(root, 0.01)
  }

  /**
   * The interpreter is the python3 found on PATH, and both the script and the working directory
   * sit in the project's base path.
   */
  private fun configuration(script: String) = PythonRunConfiguration(project, script).apply {
    sdkHome = python
    scriptName = File(project.basePath, script).path
    workingDirectory = project.basePath
  }

  private fun profile(script: String): RunContentDescriptor {
    Files.writeString(File(project.basePath, "script.py").toPath(), script)
    val configuration = configuration("script.py")
    // The runner is chosen by the Profile executor's ID and must be the profiler runner.
    val executor = Executor.findById(ProfilerExecutor.PROFILE_EXECUTOR_ID)
    val runner = ProgramRunner.getRunner(executor.id, configuration)
    assertInstanceOf(PythonProfilerRunner::class.java, runner)
    // Open files and the descriptor count are recorded before execution, so the run's editors and
    // descriptor can be told apart from earlier ones.
    openBefore = FileEditorManager.getInstance(project).openFiles.toSet()
    val before = RunContentManager.getInstance(project).allDescriptors.size
    runner!!.execute(ExecutionEnvironment(executor, runner, configuration, project))
    // The run's descriptor is taken at the index that was the count before, so it has to be
    // registered by the time execute returns.
    return RunContentManager.getInstance(project).allDescriptors[before]
  }

  private fun open(stats: ProfileStats): FileEditor {
    val file = ProfilerSessionVirtualFileImpl(stats, identityFunction, null)
    var editors: Array<FileEditor> = emptyArray()
    // Opening a file in an editor has to happen on the event dispatch thread, hence invokeAndWait;
    // the editors come out through the captured variable.
    SwingUtilities.invokeAndWait { editors = FileEditorManager.getInstance(project).openFile(file, true) }
    return editors.single()
  }

  /** An editor the last profiled run opened. */
  private fun waitForEditor(condition: (VirtualFile) -> Boolean): ProfilerSessionEditor {
    val manager = FileEditorManager.getInstance(project)
    // Recomputed on each call, so every poll sees files opened since the last one.
    val opened = { manager.openFiles.filter { it !in openBefore && condition(it) } }
    waitFor { opened().isNotEmpty() }
    // Exactly one matching file with exactly one editor is expected; single throws otherwise.
    return manager.getEditors(opened().single()).single() as ProfilerSessionEditor
  }

  private fun event(component: com.intellij.openapi.actionSystem.DataProvider) =
    AnActionEvent.createFromDataContext(EXEC_STAT, Presentation(), component::getData)

  private fun waitFor(condition: () -> Boolean) {
    // Up to 300 checks 100 ms apart, about 30 s, before the test fails.
    repeat(300) { if (condition()) return; Thread.sleep(100) }
    throw AssertionError("timed out")
  }

  /**
   * Depth-first search that returns the component itself when it matches, otherwise the first
   * match among its children in order.
   */
  private fun <T> find(component: Component, type: Class<T>): T? {
    if (type.isInstance(component)) return type.cast(component)
    return (component as? Container)?.components?.firstNotNullOfOrNull { find(it, type) }
  }
}

/** A customizer registered by the snapshot test: the results it was given. */
class RecordingCustomizer : PythonProfilerCustomizer {
  override fun postprocessProfile(project: Project, profileStats: ProfileStats) {
    seen.add(profileStats)
  }

  companion object {
    /**
     * Kept in the companion because the platform creates the instance; a copy-on-write list can be
     * read by the test while another thread adds to it.
     */
    val seen = java.util.concurrent.CopyOnWriteArrayList<ProfileStats>()
  }
}
