/*
 * Loads the Django command URL entries for a module from an XML resource chosen by the module's
 * Django major and minor version. getCommands finds the resource through getXmlFile, parses it
 * with XStream into this root type, and returns its commands keyed by name. A module with no model
 * API, too few version parts or no matching resource yields an empty map.
 */
package com.jetbrains.django.manage.externalUrl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.jetbrains.django.manage.XStreamTools;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XStreamAlias("django")
public final class DjangoExternalUrlsRoot {
  /**
   * This one is empty
   */
  private static final DjangoExternalUrlsCommand[] NO_COMMANDS = new DjangoExternalUrlsCommand[0];
  private static final String SUBFOLDER_WITH_XMLS = "urls";

  @NotNull
  public static Map<String, DjangoExternalUrlsCommand> getCommands(@NotNull Module module) {
    final URL xmlFile = getXmlFile(module);
    if (xmlFile == null) {
      return Collections.emptyMap();
    }

    XStream xStream = XStreamTools.createWithRootClass(DjangoExternalUrlsRoot.class, "django");
    // Autodetection lets XStream apply the aliases and implicit-array annotations on this class
    // and on the command and option types as it meets them.
    xStream.autodetectAnnotations(true);

    final Object result = xStream.fromXML(xmlFile);
    // With assertions disabled, a root of another type fails at the cast below instead.
    assert result instanceof DjangoExternalUrlsRoot : "Junk unserialized: " + result;

    return DjangoExternalUrlsBase.asMap(((DjangoExternalUrlsRoot)result).getCommandsSafely());
  }

  @Nullable
  private static URL getXmlFile(@NotNull Module module) {
    // we support only built-in urls
    final DjangoModelApi api = DjangoModelApi.create(module);
    if (api == null) {
      return null;
    }

    List<String> parts = api.getDjangoVersionParts();
    if (parts == null || parts.size() < 2) {
      return null;
    }

    String major = parts.get(0);
    String minor = parts.get(1);
    // For version parts 1, 4 and 2 the path is urls/1.4.xml; any parts after the minor one are
    // ignored.
    String path = String.format("%s/%s.%s.xml", SUBFOLDER_WITH_XMLS, major, minor);

    // A relative path resolves against this class's package, so the XML must sit in a urls folder
    // beside it.
    URL xmlFile = DjangoExternalUrlsRoot.class.getResource(path);

    if (xmlFile == null) {
      Logger.getInstance(DjangoExternalUrlsRoot.class).warn("There is no " + path);
    }
    return xmlFile;
  }

  @XStreamImplicit(itemFieldName = "command")
  private DjangoExternalUrlsCommand[] myCommands = NO_COMMANDS;

  @NotNull
  private DjangoExternalUrlsCommand[] getCommandsSafely() {
    // An XML root with no command elements can leave the implicit array null.
    if (myCommands == null) {
      return NO_COMMANDS;
    }
    return myCommands;
  }
}
