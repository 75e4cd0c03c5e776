/*
 * Loads, for a module, the Django commands that have external URLs from an XML resource chosen by
 * the module's Django major and minor version. getCommands asks getXmlFile for the resource,
 * deserializes it with XStream into this class, whose implicit "command" elements fill the command
 * array, and keys the commands by name. A missing model API, a short version or a missing resource
 * all yield an empty map.
 */
package com.jetbrains.django.manage.externalUrl;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.manage.XStreamTools;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration", "AssignmentToCollectionOrArrayFieldFromParameter", "ReturnOfCollectionOrArrayField"})
@XStreamAlias(value = "django")
public final class DjangoExternalUrlsRoot {
  private static final DjangoExternalUrlsCommand[] NO_COMMANDS = {};
  /**
   * subfolder within package where XMLs are located
   */
  private static final String SUBFOLDER_WITH_XMLS = "urls";
  // Implicit collection: each repeated "command" element becomes one array entry, with no wrapper
  // element.
  @XStreamImplicit(itemFieldName = "command")
  private DjangoExternalUrlsCommand[] myCommands = NO_COMMANDS;

  /**
   * Extracts and deserializes all "external URLs" that Django can serve without running on server (i.e. "about page)"
   *
   * @param module module
   * @return map external url->desc
   */
  @NotNull
  public static Map<String, DjangoExternalUrlsCommand> getCommands(@NotNull final Module module) {
    final URL urlsFile = getXmlFile(module);
    if (urlsFile == null) {
      //No resource, we can't parse it.
      return Collections.emptyMap();
    }

    final XStream xStream = XStreamTools.<DjangoExternalUrlsRoot>createWithRootClass(DjangoExternalUrlsRoot.class, "django");
    // Annotation detection is needed so the "command" item name and the name/href attribute
    // aliases take effect.
    xStream.autodetectAnnotations(true);

    final Object unserialized = xStream.fromXML(urlsFile);
    // With duplicate command names, the later entry wins in the map.
    assert unserialized instanceof DjangoExternalUrlsRoot : "Junk unserialized: " + unserialized;
    //noinspection TypeMayBeWeakened
    return DjangoExternalUrlsBase.asMap(((DjangoExternalUrlsRoot)unserialized).getCommandsSafely());
  }

  @Nullable
  private static URL getXmlFile(@NotNull final Module module) {
    final DjangoModelApi djangoModelApi = DjangoModelApi.create(module);
    if (djangoModelApi == null) {
      return null;
    }
    final List<String> versionParts = djangoModelApi.getDjangoVersionParts();
    // Both major and minor are needed to build the file name.
    if (versionParts == null || versionParts.size() < 2) {
      return null;
    }
    final String major = versionParts.get(0);
    final String minor = versionParts.get(1);


    // For version parts ["1", "4"] this gives "urls/1.4.xml", resolved relative to this class's
    // package because it has no leading slash.
    final String resource = String.format("%s/%s.%s.xml", SUBFOLDER_WITH_XMLS, major, minor);
    final URL xmlResource = DjangoExternalUrlsRoot.class.getResource(resource);
    if (xmlResource == null) {
      Logger.getInstance(DjangoExternalUrlsRoot.class).warn("There is no " + resource);
    }

    return xmlResource;
  }

  @NotNull
  private DjangoExternalUrlsCommand[] getCommandsSafely() {
    // Deserialization may leave the field null, so callers always get an array.
    if (myCommands == null) {
      return NO_COMMANDS;
    }
    return myCommands;
  }
}
