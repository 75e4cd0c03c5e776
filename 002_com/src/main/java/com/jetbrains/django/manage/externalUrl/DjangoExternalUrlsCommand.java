/*
 * Models one XML command element whose nested option elements are read into an array. The array is
 * exposed as a map from each option's name to its href.
 */
package com.jetbrains.django.manage.externalUrl;

import com.google.common.collect.Maps;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

@XStreamAlias("command")
public final class DjangoExternalUrlsCommand extends DjangoExternalUrlsBase {
  private static final DjangoExternalUrlsBase[] EMPTY_BASE = new DjangoExternalUrlsBase[0];
  private static final HrefsFetcher HREFS_FETCHER = new HrefsFetcher();

  @XStreamImplicit(itemFieldName = "option")
  private DjangoExternalUrlsBase[] myOptions = EMPTY_BASE;


  @NotNull
  private Map<String, DjangoExternalUrlsBase> getOptions() {
    // XStream can leave the implicit array null when no option elements appear, so the empty array
    // is used instead.
    return asMap(myOptions != null ? myOptions : EMPTY_BASE);
  }

  @NotNull
  public Map<String, String> getOptionHrefs() {
    // The returned map is a transformed view over a freshly built name map: HrefsFetcher runs on
    // each lookup rather than the hrefs being copied up front.
    return Maps.transformEntries(getOptions(), HREFS_FETCHER);
  }

  private static class HrefsFetcher implements Maps.EntryTransformer<String, DjangoExternalUrlsBase, String> {

    @Override
    public String transformEntry(String key, DjangoExternalUrlsBase value) {
      return value.getHref();
    }
  }
}
