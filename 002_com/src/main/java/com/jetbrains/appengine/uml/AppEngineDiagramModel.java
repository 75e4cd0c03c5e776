/*
 * Builds an entity-relationship diagram model of App Engine datastore model classes. init finds
 * candidate model files, keeps the Python files in project content, and adds a node for each
 * top-level class that derives from the datastore Model. calculateRelations then scans each node's
 * class attributes and turns ReferenceProperty declarations into edges. Along the way
 * additionalFields records a back-reference field on each referenced class in the inherited
 * ourAdditionalFields map, which init clears first.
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
import com.jetbrains.appengine.util.AppEngineTypes;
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

public class AppEngineDiagramModel extends ERDiagramModel{
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.appengine.uml.AppEngineDiagramModel");

  public AppEngineDiagramModel(Project project, PyClass clazz) {
    super(project, clazz, AppEngineUmlDiagramProvider.getInstance());
    init(project, clazz);
  }

  protected void init(Project project, PyClass clazz){
    // A project without an App Engine module gets no nodes, and init returns before clearing the
    // additional fields.
    final Module module = AppEngineUtil.getAppEngineModule(project);
    if (module == null) {
      return;
    }
    // Cleared so that back-reference fields from an earlier build do not carry over into this
    // diagram.
    ourAdditionalFields.clear();
    final List<PyFile> models = new ArrayList<PyFile>();
    final PsiFile[] files;
    // When the diagram starts from a dummy initializer that wraps a directory, the search starts
    // in that directory rather than across the whole project.
    if (clazz instanceof ERDummyModelInit && ((ERDummyModelInit)clazz).getElement() != null){
      final PsiFile file = ((ERDummyModelInit)clazz).getElement().findFile("models.py");
      if (file != null){
        files = new PsiFile[]{file};
      } else {
        // Prefer a "models" directory, then a "model" directory, then any models.py in the project
        PsiDirectory modelsDirectory = ((ERDummyModelInit)clazz).getElement().findSubdirectory("models");
        if (modelsDirectory == null){
          modelsDirectory = ((ERDummyModelInit)clazz).getElement().findSubdirectory("model");
        }
        if (modelsDirectory != null){
          files = modelsDirectory.getFiles();
        } else {
          files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
        }  
      }
    } else {
      files = FilenameIndex.getFilesByName(project, "models.py", GlobalSearchScope.projectScope(project));
    }

    // Finding nothing is only logged, and the model is left without nodes.
    if (files.length == 0){
      LOG.info("Failed to find models.py or models directory in App Engine Project root " + project.getBasePath());
    }

    for (PsiFile file : files) {
      final VirtualFile vf = file.getVirtualFile();
      // Files without a virtual file, or outside project content (such as library sources), are
      // skipped.
      if (vf != null && ProjectRootManager.getInstance(project).getFileIndex().isInContent(vf)) {
        // A models directory may hold non-Python files, and these are ignored here.
        if (file instanceof PyFile) {
          models.add((PyFile)file);
        }
      }
    }

    for (PyFile model : models) {
      final List<PyClass> classes = model.getTopLevelClasses();
      // Only top-level classes are checked, so model classes nested inside other classes get no
      // node.
      for (PyClass aClass : classes) {
        if (isModelDescendant(aClass)) {
          myNodes.add(new ERDiagramNode(aClass, getProvider()));
        }
      }
    }
  }

  /**
   * Returns true for the datastore Model class itself, or for any class with an ancestor whose
   * qualified name is in APP_ENGINE_MODELS. Null ancestor types are skipped.
   */
  public static boolean isModelDescendant(@NotNull final PyClass clazz) {
    if (AppEngineTypes.MODEL.equals(clazz.getQualifiedName()))
      return true;

    for (PyClassLikeType type : clazz.getAncestorTypes(TypeEvalContext.userInitiated(clazz.getProject(), clazz.getContainingFile()))) {
      if (type != null) {
        if (AppEngineNames.APP_ENGINE_MODELS.contains(type.getClassQName())) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Each node's related classes become edges with an empty label.
   */
  protected void calculateRelations() {
    for (DiagramNode<PyClass> diagramNode : myNodes) {
      //noinspection ConstantConditions
      final PyClass pyClass = diagramNode.getIdentifyingElement();
      final Map<PyClass, String> res = getRelation(pyClass);
      addEdges(diagramNode, res, "", getProvider());
    }
  }

  /**
   * Maps each referenced class to an edge label. Because the keys are classes in a HashMap, two
   * references to the same target give only one edge.
   */
  private Map<PyClass, String> getRelation(@NotNull final PyClass pyClass) {
    final Map<PyClass, String> result = new HashMap<PyClass, String>();
    final TypeEvalContext context = TypeEvalContext.userInitiated(pyClass.getProject(), pyClass.getContainingFile());

    for (PyTargetExpression attribute : pyClass.getClassAttributes()) {
      final QualifiedName calleeQName = attribute.getCalleeName();
      if (calleeQName != null) {
        // Checked first because this name also ends with ReferenceProperty. A self reference maps
        // the class to itself and records no back-reference field.
        if (calleeQName.endsWith("SelfReferenceProperty")) {
          result.put(pyClass, "");
        } else if (calleeQName.endsWith("ReferenceProperty")) {
          // The callee name comes from a call assigned to the attribute, so the assigned value is
          // taken to be that call.
          final PyCallExpression initCall = (PyCallExpression)attribute.findAssignedValue();
          assert initCall != null;

          // The target class is read from the first positional argument or the reference_class
          // keyword. Targets that are not plain references, such as strings, are skipped.
          final PyExpression toClass = initCall.getArgument(0, "reference_class", PyExpression.class);
          if (!(toClass instanceof PyReferenceExpression)) {
            continue;
          }

          final PyType type = context.getType((PyReferenceExpression)toClass);
          if (type instanceof PyClassType) {
            // collection_name is taken by position or keyword. When it is absent, the empty name
            // makes additionalFields choose the default name.
            final PyStringLiteralExpression collectionName = initCall.getArgument(1, "collection_name", PyStringLiteralExpression.class);
            final String relName = collectionName == null ? "" :collectionName.getStringValue();
            final PyClass aClass = ((PyClassType)type).getPyClass();
            additionalFields(pyClass, relName, aClass);
            result.put(aClass, "");
          }
        }
      }
    }
    return result;
  }

  /**
   * Example: class Comment with author = ReferenceProperty(Post) and no collection_name gives Post
   * an extra field "comment_set" of type "Query". Here pyClass is the referencing class and aClass
   * is the target.
   */
  private void additionalFields(PyClass pyClass, String relatedName, PyClass aClass) {
    if (!myClasses.contains(pyClass)){
      myClasses.add(pyClass);
    }
    if (relatedName.isEmpty()){
      final String aClassName = pyClass.getName();
      relatedName = aClassName != null ? StringUtil.toLowerCase(aClassName) + "_set" : "";
    }
    if (!StringUtil.isEmptyOrSpaces(relatedName)) {
      ourAdditionalFields.put(aClass, new MyEntry<String, String>(relatedName, "Query"));
    }
  }
}
