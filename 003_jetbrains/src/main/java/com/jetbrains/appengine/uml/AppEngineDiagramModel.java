/*
 * Builds the App Engine entity diagram. init collects model classes from models files as nodes,
 * and calculateRelations turns each class's reference properties into edges. Reverse-reference
 * fields found along the way go into the shared static ourAdditionalFields table, which
 * AppEngineUmlElementManager reads back when listing a node's members. init clears that table
 * first, dropping fields left from any earlier build.
 */
package com.jetbrains.appengine.uml;

import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.ERDiagramModel;
import com.jetbrains.ERDiagramNode;
import com.jetbrains.ERDummyModelInit;
import com.jetbrains.appengine.AppEngineNames;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AppEngineDiagramModel extends ERDiagramModel {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.appengine.uml.AppEngineDiagramModel");

  public AppEngineDiagramModel(Project project, final PyClass clazz) {
    super(project, clazz, AppEngineUmlDiagramProvider.getInstance());
    init(project, clazz);
  }

  @Override
  protected void init(final Project project, final PyClass clazz) {
    // Without an App Engine module in the project, the model stays empty.
    final Module module = AppEngineUtil.getAppEngineModule(project);
    if (module == null) {
      return;
    }
    ourAdditionalFields.clear();
    List<PyFile> models = new ArrayList<PyFile>();

    PsiFile[] files;
    // For a module root the search order is: models.py in the selected directory, then every file
    // in its models or else model subdirectory, then every models.py in project scope. Any other
    // starting class goes straight to the project-wide search.
    if (clazz instanceof ERDummyModelInit && ((ERDummyModelInit)clazz).getElement() != null) {
      final PsiFile file = ((ERDummyModelInit)clazz).getElement().findFile("models.py");
      if (file != null) {
          files = new PsiFile[] {file};
        } else {
          PsiDirectory directory = ((ERDummyModelInit)clazz).getElement().findSubdirectory("models");
          if (directory == null) {
            directory = ((ERDummyModelInit)clazz).getElement().findSubdirectory("model");
          }
          if (directory != null) {
              files = directory.getFiles();
            } else {
              files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
            }
        }
    } else {
      files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
    }

    if (files.length == 0) {
        LOG.info("Failed to find models.py or models directory in App Engine Project root " + project.getBasePath());
      }
    for(PsiFile file: files){
      final VirtualFile virtualFile = file.getVirtualFile();
        // Only Python files inside project content are kept, so files outside the content roots
        // are skipped.
        if (virtualFile != null && ProjectRootManager.getInstance(project).getFileIndex().isInContent(virtualFile) && file instanceof PyFile) {
          models.add((PyFile)file);
        }
      }
    for (PyFile modelFile : models) {
      // Only top-level classes are considered, so nested classes never become nodes.
      final List<PyClass> classes = modelFile.getTopLevelClasses();
      for (PyClass pyClass : classes) {
        if (isModelDescendant(pyClass)) {
          myNodes.add(new ERDiagramNode(pyClass, getProvider()));
        }
      }
    }
  }

  /**
   * True for the db.Model base itself or for any class with an ancestor named in
   * AppEngineNames.APP_ENGINE_MODELS. Ancestors are resolved with a user-initiated type context
   * for the class's own file.
   */
  public static boolean isModelDescendant(@NotNull final PyClass clazz) {
    if ("google.appengine.ext.db.Model".equals(clazz.getQualifiedName())) {
        return true;
      }
    for (PyClassLikeType ancestor : clazz.getAncestorTypes(TypeEvalContext.userInitiated(clazz.getProject(), clazz.getContainingFile()))) {
      if (ancestor != null && AppEngineNames.APP_ENGINE_MODELS.contains(ancestor.getClassQName())) {
        return true;
      }
    }
    return false;
  }

  @Override protected void calculateRelations() {
    for (DiagramNode<PyClass> node : myNodes) {
      final PyClass fromClass = node.getIdentifyingElement();
      final Map<PyClass, String> res = getRelation(fromClass);
      // Each edge is added with an empty label.
      addEdges(node, res, "", getProvider());
    }
  }

  /**
   * Maps each class this one references to an empty label, found by scanning class attributes
   * whose value comes from a call.
   */
  private Map<PyClass, String> getRelation(@NotNull final PyClass pyClass) {
    final Map<PyClass, String> result = new HashMap<PyClass, String>();
    final TypeEvalContext context = TypeEvalContext.userInitiated(pyClass.getProject(), pyClass.getContainingFile());
    for (PyTargetExpression expression : pyClass.getClassAttributes()) {
      final QualifiedName calleeQName = expression.getCalleeName();
      if (calleeQName != null) {
          // Checked first because "SelfReferenceProperty" also ends with "ReferenceProperty". A
          // self reference maps the class to itself and adds no reverse field.
          if (calleeQName.endsWith("SelfReferenceProperty")) {
            result.put(pyClass, "");
          } else if (calleeQName.endsWith("ReferenceProperty")) {
            final PyCallExpression initCall = (PyCallExpression)expression.findAssignedValue();
            assert initCall != null;
            // The target class is read from the first positional argument or the reference_class
            // keyword. It must be a plain name whose type resolves to a class; anything else adds
            // no edge.
            final PyExpression toClass = initCall.getArgument(0, "reference_class", PyExpression.class);
            if (toClass instanceof PyReferenceExpression) {
              final PyReferenceExpression refClassRef = (PyReferenceExpression)toClass;
              final PyType refClassType = context.getType(refClassRef);
              if (refClassType instanceof PyClassType) {
                // collection_name comes from the second positional argument or keyword; when it is
                // absent the label is empty and additionalFields derives a default name.
                final PyStringLiteralExpression collectionName = initCall.getArgument(1, "collection_name", PyStringLiteralExpression.class);
                final String label = collectionName == null ? "" : collectionName.getStringValue();
                final PyClass aClass = ((PyClassType)refClassType).getPyClass();
                additionalFields(pyClass, label, aClass);
                result.put(aClass, "");
              }
            }
          }
        }
    }
    return result;
  }

  /**
   * Records pyClass in myClasses once and gives aClass a reverse field of type "Query". For
   * example, a Comment class referencing Post without collection_name gives Post the field
   * "comment_set"; with collection_name="replies" Post gets "replies".
   */
  private void additionalFields(final PyClass pyClass, String relatedName, final PyClass aClass) {
    if (!myClasses.contains(pyClass)) {
        myClasses.add(pyClass);
    }
    if (relatedName.isEmpty()) {
      final String aClassName = pyClass.getName();
      relatedName = aClassName != null ? StringUtil.toLowerCase(aClassName) + "_set" : "";
    }
    // Blank names, such as the empty one from a class with no name, add no field.
    if (!StringUtil.isEmptyOrSpaces(relatedName)) {
      ourAdditionalFields.put(aClass, new MyEntry<String, String>(relatedName, "Query"));
    }
  }
}
