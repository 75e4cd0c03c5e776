// Stand-in for the IDE host's XmlSerializer: bean <-> XML by the bean's getter/setter pairs (strings, booleans,
// ints, lists of beans and maps of strings), the element named after the class.
package com.intellij.util.xmlb;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import org.jdom.Element;

public final class XmlSerializer {
  private XmlSerializer() {
  }

  public static Element serialize(Object bean) {
    // Only properties with both a getter and a setter are written, and null ones are left out; the
    // host's serializer also takes public fields and honours its annotations such as Tag and
    // Transient.
    Element element = new Element(bean.getClass().getSimpleName());
    try {
      for (PropertyDescriptor p : properties(bean.getClass())) {
        Object value = p.getReadMethod().invoke(bean);
        if (value == null) continue;
        Element option = new Element("option").setAttribute("name", p.getName());
        if (value instanceof List<?> list) {
          Element listElement = new Element("list");
          for (Object item : list) listElement.addContent(serialize(item));
          option.addContent(listElement);
        }
        else if (value instanceof java.util.Map<?, ?> map) {
          Element mapElement = new Element("map");
          map.forEach((k, v) -> mapElement.addContent(new Element("entry").setAttribute("key", String.valueOf(k)).setAttribute("value", String.valueOf(v))));
          option.addContent(mapElement);
        }
        else {
          option.setAttribute("value", String.valueOf(value));
        }
        element.addContent(option);
      }
    }
    catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
      throw new IllegalStateException(e);
    }
    return element;
  }

  /** The bean's properties as options of the given element. */
  public static void serializeInto(Object bean, Element element) {
    for (Object option : serialize(bean).getChildren()) element.addContent((Element)((Element)option).clone());
  }

  public static <T> T deserialize(Element element, Class<T> type) {
    try {
      T bean = type.getDeclaredConstructor().newInstance();
      for (PropertyDescriptor p : properties(type)) {
        for (Object o : element.getChildren("option")) {
          Element option = (Element)o;
          if (!p.getName().equals(option.getAttributeValue("name"))) continue;
          Class<?> t = p.getPropertyType();
          Object value;
          if (List.class.isAssignableFrom(t)) {
            Class<?> itemType = (Class<?>)((ParameterizedType)p.getReadMethod().getGenericReturnType()).getActualTypeArguments()[0];
            List<Object> items = new ArrayList<>();
            Element list = option.getChild("list");
            if (list != null) for (Object item : list.getChildren()) items.add(deserialize((Element)item, itemType));
            value = items;
          }
          else if (java.util.Map.class.isAssignableFrom(t)) {
            java.util.Map<String, String> map = new java.util.LinkedHashMap<>();
            Element entries = option.getChild("map");
            if (entries != null) for (Object entry : entries.getChildren()) map.put(((Element)entry).getAttributeValue("key"), ((Element)entry).getAttributeValue("value"));
            value = map;
          }
          else {
            String text = option.getAttributeValue("value");
            // Only boolean, int and String are converted here, and other types reach the setter as
            // the raw string, whereas the host's serializer converts further primitives and enums.
            value = t == boolean.class ? Boolean.valueOf(text) : t == int.class ? Integer.valueOf(text) : text;
          }
          p.getWriteMethod().invoke(bean, value);
        }
      }
      return bean;
    }
    catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
      throw new IllegalStateException(e);
    }
  }

  private static List<PropertyDescriptor> properties(Class<?> type) throws java.beans.IntrospectionException {
    BeanInfo info = Introspector.getBeanInfo(type, Object.class);
    List<PropertyDescriptor> result = new ArrayList<>();
    for (PropertyDescriptor p : info.getPropertyDescriptors()) {
      if (p.getReadMethod() != null && p.getWriteMethod() != null) result.add(p);
    }
    return result;
  }
}
