/*
 * Draws a thin gutter line beside the Python cell that holds the caret, in each editor of a
 * project, while the scientific view is on. runActivity follows scientific view toggles, calling
 * register or unregister and then restarting code analysis. register stores one MyListener per
 * project and attaches it to every editor's caret and document events, then refreshes all open
 * editors. Each event calls update, which filters editors and defers updateHighlighting until the
 * PSI is committed. updateHighlighting removes the editor's old marker, finds the cell bounds
 * through findBlock and adds one range highlighter that MyLineMarkerRenderer paints.
 */
package com.jetbrains.scientific.cells;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.LineMarkerRenderer;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.ColorUtil;
import com.jetbrains.python.PyCellUtil;
import com.jetbrains.scientific.PySciProjectComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

/**
 * Highlights the cell under the caret with a line in the left gutter while the scientific view is on.
 * The highlighted range starts at the cell start and ends before the next cell or at the end of the file.
 * Files without cells are not highlighted.
 */
public class PyEditorCellManager implements StartupActivity, CaretListener {


  /**
   * The single highlighter of each editor, kept so the next refresh or unregister can dispose it
   * before another is added.
   */
  private static final Key<RangeHighlighter> LINE_MARKER_IN_EDITOR_KEY = Key.create("PyEditorCellManager.LINE_MARKER_IN_EDITOR_KEY");
  /**
   * The project's listener; its presence makes register return early and is what unregister
   * detaches.
   */
  private static final Key<MyListener> LISTENER_IN_PROJECT_KEY = Key.create("PyEditorCellManager.LISTENER_IN_PROJECT_KEY");

  @Override
  public void runActivity(@NotNull final Project project) {
    PySciProjectComponent.getInstance(project).addSciViewListener(new PySciProjectComponent.SciViewListener() {
      @Override
      public void sciViewStatusChanged(boolean enabled) {
        if (enabled)
          PyEditorCellManager.this.register(project);
        else
          PyEditorCellManager.this.unregister(project);
        // Restarting analysis makes open files be re-analyzed under the new scientific view state.
        DaemonCodeAnalyzer.getInstance(project).restart();
      }
    });
    // The toggle listener fires only on later changes, so a project that opens with the view
    // already on is registered here.
    if (PySciProjectComponent.getInstance(project).useSciView()) register(project);
  }

  /**
   * Synchronized with register on the same manager, so the check and store of the project's
   * listener cannot interleave.
   */
  private synchronized void unregister(@NotNull final Project project) {
    final MyListener listener = project.getUserData(LISTENER_IN_PROJECT_KEY);
    if (listener != null) {
      final EditorEventMulticaster eventMulticaster = EditorFactory.getInstance().getEventMulticaster();
      eventMulticaster.removeDocumentListener(listener);
      eventMulticaster.removeCaretListener(listener);
      // getAllEditors spans every project, so only this project's editors lose their markers.
      for (Editor editor : EditorFactory.getInstance().getAllEditors()) {
        if (editor.getProject() == project) removeLineMarkers(editor);
      }
      project.putUserData(LISTENER_IN_PROJECT_KEY, null);
    }
  }

  private synchronized void register(@NotNull final Project project) {
    if (project.getUserData(LISTENER_IN_PROJECT_KEY) != null) return;
    final MyListener listener = new MyListener(project);
    project.putUserData(LISTENER_IN_PROJECT_KEY, listener);

    // In headless mode the listener is still stored, so a later register does nothing and
    // unregister only clears the stored listener.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) return;

    final EditorEventMulticaster eventMulticaster = EditorFactory.getInstance().getEventMulticaster();
    // The project is the parent disposable, so both listeners are removed when the project is
    // disposed even without unregister.
    eventMulticaster.addCaretListener(listener, project);
    eventMulticaster.addDocumentListener(listener, project);
    final Editor[] editors = EditorFactory.getInstance().getAllEditors();
    for (Editor editor : editors) {
      update(project, editor);
    }
  }


  /**
   * Rechecks the view state per event and skips editors of other projects or with a selection,
   * leaving any existing marker in place.
   */
  private static void update(@NotNull final Project project, final Editor editor) {
    if (!PySciProjectComponent.getInstance(project).useSciView()) {
      return;
    }
    final SelectionModel selectionModel = editor.getSelectionModel();
    if (editor.getProject() != project || selectionModel.hasSelection()) {
      return;
    }
    final Document document = editor.getDocument();
    int line = editor.getCaretModel().getLogicalPosition().line;
    // Returns when the caret line is negative or above the document's line count.
    if (line < 0 || line > document.getLineCount()) {
      return;
    }
    updateHighlighting(project, editor);
  }

  private static void updateHighlighting(Project project, @NotNull final Editor editor) {
    // Deferred until the PSI matches the document text, so cell offsets line up with lines; the
    // old marker is removed inside the task, which removeLineMarkers requires to run on the
    // dispatch thread.
    PsiDocumentManager.getInstance(project).performLaterWhenAllCommitted(() -> {
      removeLineMarkers(editor);
      Pair<PsiElement, PsiElement> startEndBlock = findBlock(project, editor);
      PsiElement start = startEndBlock.first;
      // With no cell start, or a file without cells, the marker stays removed.
      if (start == null || !PyCellUtil.hasCells(start.getContainingFile())) {
        return;
      }
      int startLine = editor.getDocument().getLineNumber(start.getTextOffset());
      final int endLine = startEndBlock.second != null ? editor.getDocument().getLineNumber(startEndBlock.second.getTextOffset())
                                                       : editor.getDocument().getLineCount();

      highlightCell(editor, startLine, endLine - 1);
    });
  }

  private static Pair<PsiElement, PsiElement> findBlock(Project project, Editor editor) {
    PsiElement start = null;
    PsiElement end = null;

    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    if (file != null) {
      PsiElement mainElement = PsiTreeUtil.findElementOfClassAtOffset(file, editor.getCaretModel().getOffset(), PsiElement.class,
                                                                      false);

      if (mainElement == null) {
        // When nothing is found at the caret offset, such as at the end of the file, the lookup is
        // retried two characters back.
        mainElement = PsiTreeUtil.findElementOfClassAtOffset(file, editor.getCaretModel().getOffset() - 2, PsiElement.class, false);
      }

      if (mainElement != null) {
        start = PyCellUtil.getCellStart(mainElement);
        if (start != null) {
          // The end stays null when the caret's cell is the last one.
          end = PyCellUtil.findNextCell(start);
        }
      }
    }

    return Pair.create(start, end);
  }


  private static void highlightCell(@NotNull final Editor editor, final int startLine, final int endLine) {
    EditorColorsScheme scheme = editor.getColorsScheme();
    // The marker colour comes from the matched-brace background; schemes without one get no
    // marker.
    TextAttributes attributes = scheme.getAttributes(CodeInsightColors.MATCHED_BRACE_ATTRIBUTES);
    Color color = attributes.getBackgroundColor();
    if (color == null) {
      return;
    }

    // On a dark global background the colour is shifted by a factor of 1.5; on a light one it is
    // darkened.
    color = ColorUtil.isDark(EditorColorsManager.getInstance().getGlobalScheme().getDefaultBackground())
            ? ColorUtil.shift(color, 1.5)
            : color.darker();

    lineMarkFragment(startLine, endLine, color, editor.getDocument(), editor);
  }

  private static void lineMarkFragment(final int startLine, final int endLine, @NotNull final Color color, final Document document,
                                       final Editor editor) {
    // Skips ranges where the start is not below the end, such as a one-line cell whose next cell
    // follows at once, and ends at or past the line count.
    if (startLine >= endLine || endLine >= document.getLineCount()) {
      return;
    }

    final int startOffset = document.getLineStartOffset(startLine);
    final int endOffset = document.getLineStartOffset(endLine);

    // Layer 0 and null attributes leave the text unstyled, so only the gutter renderer shows the
    // cell.
    final RangeHighlighter highlighter = editor.getMarkupModel()
      .addRangeHighlighter(startOffset, endOffset, 0, null, HighlighterTargetArea.LINES_IN_RANGE);
    highlighter.setLineMarkerRenderer(new MyLineMarkerRenderer(color));
    editor.putUserData(LINE_MARKER_IN_EDITOR_KEY, highlighter);
  }

  private static void removeLineMarkers(final Editor editor) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    final RangeHighlighter marker = editor.getUserData(LINE_MARKER_IN_EDITOR_KEY);
    // Disposes the marker only while the editor's markup model still holds it; the key is cleared
    // either way.
    if (marker != null && ((MarkupModelEx)editor.getMarkupModel()).containsHighlighter(marker)) {
      marker.dispose();
    }
    editor.putUserData(LINE_MARKER_IN_EDITOR_KEY, null);
  }

  private static class MyLineMarkerRenderer implements LineMarkerRenderer {
    private static final int DEEPNESS = 0;
    private static final int THICKNESS = 1;
    private final Color myColor;

    private MyLineMarkerRenderer(@NotNull final Color color) {
      myColor = color;
    }


    @Override
    public void paint(final Editor editor, final Graphics g, final Rectangle r) {
      // The vertical bar is THICKNESS pixels wide at the gutter's left edge and one line height
      // taller than the rectangle given; the horizontal strokes are DEEPNESS wide.
      final int width = r.x + THICKNESS;
      final int height = r.height + editor.getLineHeight();

      g.setColor(myColor);
      g.fillRect(r.x, r.y, THICKNESS, height);
      g.fillRect(width, r.y, DEEPNESS, 1);
      g.fillRect(width, r.y + height - 1, DEEPNESS, 1);
    }
  }

  private static class MyListener implements CaretListener, DocumentListener {

    private final Project myProject;

    private MyListener(Project project) {
      myProject = project;

    }

    @Override
    public void caretPositionChanged(CaretEvent e) {
      PyEditorCellManager.update(myProject, e.getEditor());
    }

    @Override
    public void documentChanged(DocumentEvent e) {
      // Every editor of the changed document in this project is refreshed, since each has its own
      // caret and marker.
      final Editor[] editors = EditorFactory.getInstance().getEditors(e.getDocument(), myProject);
      for (Editor editor : editors) {
        PyEditorCellManager.update(myProject, editor);
      }
    }
  }

}
