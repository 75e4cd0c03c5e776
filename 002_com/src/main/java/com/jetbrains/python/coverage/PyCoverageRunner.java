package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.intellij.util.PathMapper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads what coverage.py gathered in a run. The coverage helper leaves, beside the data file, its XML report
 * ({@code <data file>.xml}): per source file, the lines holding statements and how often each ran. Each file becomes
 * one class of the project data, named by its absolute path; paths of a remote run are mapped back to local ones.
 */
public class PyCoverageRunner extends CoverageRunner {
  private static final Logger LOG = Logger.getInstance(PyCoverageRunner.class);
  private PathMapper myPathMapper;

  public void setPathMapper(@Nullable PathMapper pathMapper) {
    myPathMapper = pathMapper;
  }

  @Nullable
  @Override
  public ProjectData loadCoverageData(@NotNull File sessionDataFile, @Nullable CoverageSuite baseCoverageSuite) {
    // The report sits beside the data file, so run.coverage is read from run.coverage.xml. A
    // missing report means no data, not an error.
    final File xml = new File(sessionDataFile.getPath() + ".xml");
    if (!xml.exists()) return null;
    try {
      return parseXmlReport(new SAXBuilder().build(xml).getRootElement());
    }
    catch (Exception e) {
      // Any read or format failure, a bad number attribute included, is logged and treated as no
      // data.
      LOG.warn("Cannot read coverage report " + xml + ": " + e.getMessage());
      return null;
    }
  }

  @NotNull
  ProjectData parseXmlReport(@NotNull Element coverage) {
    final ProjectData data = new ProjectData();
    final Element sources = coverage.getChild("sources");
    // A report without <sources> has no roots, so relative names stay as given.
    final List<Element> roots = sources == null ? List.of() : sources.getChildren("source");
    for (Element pkg : children(coverage, "packages", "package")) {
      for (Element cls : children(pkg, "classes", "class")) {
        final String path = toLocal(resolve(roots, cls.getAttributeValue("filename")));
        final Map<Integer, Integer> hits = new HashMap<>();
        int last = 0;
        for (Element line : children(cls, "lines", "line")) {
          final int number = Integer.parseInt(line.getAttributeValue("number"));
          hits.merge(number, Integer.parseInt(line.getAttributeValue("hits")), Integer::sum);
          last = Math.max(last, number);
        }
        final ClassData classData = data.getOrCreateClassData(path);
        // The array is indexed by line number, so slot 0 and lines without statements stay null. A
        // file with no lines gets a one-slot array.
        final LineData[] lines = new LineData[last + 1];
        for (Map.Entry<Integer, Integer> entry : hits.entrySet()) {
          final LineData lineData = new LineData(entry.getKey(), null);
          lineData.setHits(entry.getValue());
          lines[entry.getKey()] = lineData;
        }
        classData.setLines(lines);
      }
    }
    return data;
  }

  private static List<Element> children(Element parent, String group, String name) {
    final Element groupElement = parent.getChild(group);
    return groupElement == null ? List.of() : groupElement.getChildren(name);
  }

  /** A file name in the report is relative to the first source root it lies under (absolute when there is none). */
  private static String resolve(List<Element> roots, String fileName) {
    if (new File(fileName).isAbsolute()) return fileName;
    for (Element root : roots) {
      final File file = new File(root.getTextTrim(), fileName);
      // With a single root, its path is taken even if the file is not there. With several roots,
      // the first one holding the file wins, and if none does, the name stays unchanged.
      if (file.exists() || roots.size() == 1) return file.getPath();
    }
    return fileName;
  }

  private String toLocal(String path) {
    // Only paths the mapper can replace are converted. Others pass through unchanged, as do all
    // paths when no mapper is set.
    return myPathMapper != null && myPathMapper.canReplaceRemote(path) ? myPathMapper.convertToLocal(path) : path;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return "coverage.py";
  }

  @NotNull
  @Override
  public String getId() {
    return "coverage.py";
  }

  @NotNull
  @Override
  public String getDataFileExtension() {
    return "coverage";
  }

  @Override
  public boolean acceptsCoverageEngine(@NotNull CoverageEngine engine) {
    return engine instanceof PyCoverageEngine;
  }
}
