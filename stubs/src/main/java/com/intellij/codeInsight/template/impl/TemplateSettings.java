// Stand-in for the IDE host's TemplateSettings: the live templates of the template set files that the registered
// DefaultLiveTemplatesProviders name (each name + ".xml", a resource of the provider's class loader).
package com.intellij.codeInsight.template.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TemplateSettings {
  private static final TemplateSettings ourInstance = new TemplateSettings();

  public static TemplateSettings getInstance() {
    return ourInstance;
  }

  /**
   * This stub reads and parses every provider's template set file again on each call. IntelliJ's
   * TemplateSettings keeps the templates it has loaded in memory and returns those.
   */
  public List<TemplateImpl> getTemplates() {
    List<TemplateImpl> result = new ArrayList<>();
    for (DefaultLiveTemplatesProvider provider : DefaultLiveTemplatesProvider.EP_NAME.getExtensionList()) {
      for (String file : provider.getDefaultLiveTemplateFiles()) {
        try (InputStream in = provider.getClass().getResourceAsStream(file + ".xml")) {
          if (in == null) throw new IllegalStateException("no template set " + file + ".xml");
          Element set = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
          NodeList templates = set.getElementsByTagName("template");
          for (int i = 0; i < templates.getLength(); i++) {
            Element template = (Element)templates.item(i);
            Map<String, String> variables = new LinkedHashMap<>();
            NodeList vars = template.getElementsByTagName("variable");
            for (int j = 0; j < vars.getLength(); j++) {
              variables.put(((Element)vars.item(j)).getAttribute("name"), ((Element)vars.item(j)).getAttribute("expression"));
            }
            List<String> contexts = new ArrayList<>();
            NodeList options = template.getElementsByTagName("option");
            for (int j = 0; j < options.getLength(); j++) {
              Element option = (Element)options.item(j);
              if ("true".equals(option.getAttribute("value"))) contexts.add(option.getAttribute("name"));
            }
            result.add(new TemplateImpl(template.getAttribute("name"), template.getAttribute("value"), set.getAttribute("group"),
                                        template.getAttribute("description"), variables, contexts));
          }
        }
        catch (Exception e) {
          throw new IllegalStateException("cannot read " + file + ".xml", e);
        }
      }
    }
    return result;
  }

  public TemplateImpl getTemplate(String key, String group) {
    for (TemplateImpl template : getTemplates()) {
      if (template.getKey().equals(key) && template.getGroupName().equals(group)) return template;
    }
    return null;
  }
}
