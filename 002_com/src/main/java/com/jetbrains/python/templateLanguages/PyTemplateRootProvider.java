/*
 * Keeps the editable set of template folders for a module's content-roots editor, grouped under
 * the content entry that holds each folder, and syncs that set with TemplatesService. reset loads
 * the saved folders into a map of file pointers, registers a validator that warns when template
 * roots exist without a chosen language, and subscribes a listener so the warning is re-checked
 * whenever the language changes. disposeUIResources removes that listener again. isModified and
 * apply compare and write back the flattened list of pointer targets, and createFolders turns one
 * entry's pointers into folder objects that isMine recognises as this provider's own.
 */
package com.jetbrains.python.templateLanguages;

import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ContentFolder;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.impl.ContentEntryImpl;
import com.intellij.openapi.roots.impl.ContentFolderBaseImpl;
import com.intellij.openapi.roots.ui.configuration.actions.ContentEntryEditingAction;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager;
import com.intellij.ui.JBColor;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.python.module.PyContentEntriesEditor;
import com.jetbrains.python.module.PyRootTypeProvider;

import icons.PythonIcons;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyTemplateRootProvider extends PyRootTypeProvider {
  /**
   * Content entry to pointers of the template folders under it, so one entry can hold several
   * folders; getRoots hands out this same map, so callers that change it change this provider's
   * state directly.
   */
  private final MultiMap<ContentEntry, VirtualFilePointer> myTemplateRoots = new MultiMap<ContentEntry, VirtualFilePointer>();
  /**
   * Kept so disposeUIResources can remove the very instance that reset registered; null while none
   * is registered.
   */
  @Nullable private Runnable myListener;

  @Override
  public void reset(@NotNull final Disposable disposable, final PyContentEntriesEditor editor, @NotNull final Module module) {
    // Clearing first makes reset replace any unsaved edits with the stored state instead of adding
    // to them.
    myTemplateRoots.clear();
    final TemplatesService instance = TemplatesService.getInstance(module);
    if (instance != null){
      List<VirtualFile> folders = instance.getTemplateFolders();
      for (VirtualFile folder : folders) {
        final ContentEntry contentEntry = findContentEntryForFile(folder, editor);
        // A saved folder that lies under none of the editor's content entries is left out of the
        // map, so a later apply stores the list without it.
        if (contentEntry != null) {
          // The pointer is tied to the given disposable, so it lives only as long as the editor's
          // resources.
          myTemplateRoots.putValue(contentEntry, VirtualFilePointerManager.getInstance().create(folder, disposable, DUMMY_LISTENER));
        }
      }
    }

    final FacetErrorPanel panel = editor.getWarningPanel();
    // The validator runs on every validate call of the panel's manager, both the immediate one
    // below and those triggered by the language listener.
    panel.getValidatorsManager().registerValidator(new FacetEditorValidator() {
      @Override
      @NotNull
      public ValidationResult check() {
        // Warns only when at least one template root is present and the service's language reads
        // "None"; every other state validates as OK.
        final ValidationResult errorLabel = TemplatesService.getInstance(module).getTemplateLanguage() == "None" &&
                                            !myTemplateRoots.isEmpty()
                                            ? new ValidationResult(PyTemplatesBundle
                                                                    .message("no_selected_template_language_settings"))
                                            : ValidationResult.OK;
        return errorLabel;
      }
    }, new JComponent[0]);
    // On each language change the panel's validators all run again, so the warning appears or
    // clears without further edits.
    myListener = () -> panel.getValidatorsManager().validate();
    TemplatesService.getInstance(module).addLanguageSelectedListener(myListener);
    // One validation right away makes the panel reflect the freshly loaded roots before the user
    // changes anything.
    panel.getValidatorsManager().validate();
  }

  @Override
  public void apply(Module module) {
    // The stored list follows the map's iteration order over entries and their pointers.
    final List<VirtualFile> templateRoots = getCurrentTemplateRoots();
    final TemplatesService instance = TemplatesService.getInstance(module);
    if (instance != null) {
      instance.setTemplateFolders(templateRoots.toArray(VirtualFile.EMPTY_ARRAY));
    }
  }

  @Override
  public boolean isModified(Module module) {
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    if (templatesService != null) {
      List<VirtualFile> templateFolders = templatesService.getTemplateFolders();
      List<VirtualFile> currentTemplateRoots = getCurrentTemplateRoots();
      // When the service is absent the method falls through and reports no modification.
      if (!Comparing.haveEqualElements(templateFolders, currentTemplateRoots))  return true;
    }
    return false;
  }

  @Override
  public boolean isMine(ContentFolder contentFolder) {
    return contentFolder instanceof TemplateRootFolder;
  }

  @Override
  public MultiMap<ContentEntry, VirtualFilePointer> getRoots() {
    return myTemplateRoots;
  }

  @Nullable
  private static ContentEntry findContentEntryForFile(VirtualFile virtualFile, PyContentEntriesEditor editor) {
    for (ContentEntry contentEntry : editor.getContentEntries()) {
      VirtualFile file = contentEntry.getFile();
      if (file != null && VfsUtilCore.isAncestor(file, virtualFile, false)) {
        return contentEntry;
      }
    }
    return null;
  }

  private List<VirtualFile> getCurrentTemplateRoots() {
    List<VirtualFile> result =  new ArrayList<VirtualFile>();
    for (ContentEntry entry : myTemplateRoots.keySet()) {
      Collection<VirtualFilePointer> filePointers = myTemplateRoots.get(entry);
      for (VirtualFilePointer filePointer : filePointers) {
        result.add(filePointer.getFile());
      }
    }
    return result;
  }

  /**
   * Serves as a marker type: isMine identifies this provider's folders by it.
   */
  private static class TemplateRootFolder extends ContentFolderBaseImpl {
    protected TemplateRootFolder(@NotNull VirtualFilePointer filePointer, @NotNull ContentEntryImpl contentEntry) {
      super(filePointer, contentEntry);
    }
  }

  @Override
  public Icon getIcon() {
    return PythonIcons.Python.TemplateRoot;
  }

  @Override
  public String getName() {
    return "Template";
  }

  @Override
  public Color getColor() {
    return JBColor.MAGENTA;
  }

  @Override
  public ContentEntryEditingAction createRootEntryEditingAction(JTree tree,
                                                                Disposable disposable,
                                                                PyContentEntriesEditor editor,
                                                                ModifiableRootModel model) {
    return new PyRootTypeProvider.RootEntryEditingAction(tree, disposable, editor, model);
  }

  @Override
  public ContentFolder[] createFolders(ContentEntry contentEntry) {
    // The capacity is only an initial size; the result holds just the pointers stored under the
    // given entry, or none.
    List<TemplateRootFolder> folders = new ArrayList<TemplateRootFolder>(myTemplateRoots.size());
    for (VirtualFilePointer root : myTemplateRoots.get(contentEntry)) {
      // The cast requires the entry to be a ContentEntryImpl; any other implementation throws
      // ClassCastException here.
      folders.add(new TemplateRootFolder(root, (ContentEntryImpl)contentEntry));
    }
    return folders.toArray(new ContentFolder[0]);
  }

  @Override
  @Nullable
  public CustomShortcutSet getShortcut() {
    // Alt+T.
    return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_MASK));
  }

  @Override
  public void disposeUIResources(@NotNull Module module) {
    // The null check and reset make a second disposal call do nothing.
    if (myListener != null) {
      TemplatesService.getInstance(module).removeLanguageSelectedListener(myListener);
      myListener = null;
    }
  }
}
