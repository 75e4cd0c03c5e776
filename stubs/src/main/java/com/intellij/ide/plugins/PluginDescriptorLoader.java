// Stand-in for the IDE host's plug-in loading: reads every META-INF/plugin.xml on the class path, registers its
// extension points, extensions, services and application listeners, and loads each registered class, reporting
// those that fail.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.impl.ExtensionsAreaImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginDescriptorLoader {
  public static final String DESCRIPTOR = "META-INF/plugin.xml";
  private static boolean ourLoaded;
  private static List<String> ourProblems = Collections.emptyList();

  private PluginDescriptorLoader() {
  }

  /** Loads the descriptors once; returns the registered classes that failed to load, with why. */
  public static synchronized List<String> loadAll(ClassLoader loader) {
    if (ourLoaded) return ourProblems;
    ourLoaded = true;
    List<String> problems = new ArrayList<>();
    try {
      // Every descriptor on the one class loader is read here, while the IDE host gives each
      // plug-in its own class loader and also follows <depends> and included config files.
      for (URL url : Collections.list(loader.getResources(DESCRIPTOR))) {
        try (InputStream in = url.openStream()) {
          Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
          register(root, loader);
        }
      }
    }
    catch (Exception e) {
      problems.add(DESCRIPTOR + ": " + e);
    }
    for (ExtensionComponentAdapter<?> adapter : ExtensionsAreaImpl.getInstance().getAllAdapters()) {
      if (adapter.getImplementationClassName() == null) continue;
      try {
        // Each implementation class is loaded up front here, while the IDE host loads extension
        // classes only when they are first used.
        adapter.loadImplementationClass();
      }
      catch (Throwable e) {
        problems.add(adapter.getPointName() + " " + adapter.getImplementationClassName() + ": " + e);
      }
    }
    ourProblems = problems;
    return problems;
  }

  private static void register(Element root, ClassLoader loader) {
    String pluginId = childText(root, "id");
    ExtensionsAreaImpl area = ExtensionsAreaImpl.getInstance();
    for (Element points : children(root, "extensionPoints")) {
      for (Element point : children(points, null)) {
        Map<String, String> attributes = attributes(point);
        String name = attributes.containsKey("qualifiedName") ? attributes.get("qualifiedName") : pluginId + "." + attributes.get("name");
        area.registerExtensionPoint(name, attributes);
      }
    }
    for (Element extensions : children(root, "extensions")) {
      String ns = extensions.getAttribute("defaultExtensionNs");
      if (ns.isEmpty()) ns = extensions.getAttribute("xmlns");
      for (Element extension : children(extensions, null)) {
        String name = ns.isEmpty() ? extension.getTagName() : ns + "." + extension.getTagName();
        Map<String, String> attributes = attributes(extension);
        // child elements (<className>, <language> of intention actions) count as attributes
        for (Element child : children(extension, null)) attributes.putIfAbsent(child.getTagName(), child.getTextContent().trim());
        area.registerExtension(new ExtensionComponentAdapter<>(name, attributes, loader));
      }
    }
    for (Element listeners : children(root, "applicationListeners")) {
      for (Element listener : children(listeners, "listener")) {
        area.registerExtension(new ExtensionComponentAdapter<>("com.intellij.applicationListeners", attributes(listener), loader));
      }
    }
    for (Element listeners : children(root, "projectListeners")) {
      for (Element listener : children(listeners, "listener")) {
        area.registerExtension(new ExtensionComponentAdapter<>("com.intellij.projectListeners", attributes(listener), loader));
      }
    }
    // Actions become extensions named com.intellij.actions here, while the IDE host registers them
    // with its action manager.
    for (Element actions : children(root, "actions")) registerActions(actions, null, loader);
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && (tag == null || tag.equals(((Element)node).getTagName()))) result.add((Element)node);
    }
    return result;
  }

  private static String childText(Element parent, String tag) {
    List<Element> found = children(parent, tag);
    return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
  }

  private static Map<String, String> attributes(Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      result.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    return result;
  }

  /** Each &lt;action&gt; and &lt;group&gt;, with the id of the group it stands in as attribute "group". */
  private static void registerActions(Element parent, String groupId, ClassLoader loader) {
    for (Element element : children(parent, null)) {
      // Only action and group tags count here, so add-to-group, reference and separator entries
      // are skipped, while the IDE host honours them.
      if (!element.getTagName().equals("action") && !element.getTagName().equals("group")) continue;
      Map<String, String> attributes = attributes(element);
      if (groupId != null) attributes.put("group", groupId);
      ExtensionsAreaImpl.getInstance().registerExtension(new ExtensionComponentAdapter<>("com.intellij.actions", attributes, loader));
      if (element.getTagName().equals("group")) registerActions(element, attributes.get("id"), loader);
    }
  }
}
