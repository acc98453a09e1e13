/*
 * Reads and writes per-page template lists as JSON files in one folder. parseTemplates scans the
 * folder, returns page name to template list, and records each page's count in the shared static
 * initialTemplates. saveTemplate overwrites one page's file, and when merge is set it logs the
 * count recorded by the last parseTemplates beside the count being saved. Both methods log and
 * swallow errors instead of throwing.
 */
package com.dorrerio.nettest.util;

import com.dorrerio.nettest.dto.PDTemplate;
import com.dorrerio.nettest.dto.PDTemplateList;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Page templates on disk: one file "<pagename>_templates.json" per page in the templates folder,
 * holding a PDTemplateList (Gson). The templates' pagedump files sit in the same folder.
 */
public class TemplateUtility {
  private static final String className = "TemplateUtility";
  private static final String SUFFIX = "_templates.json";
  private static final Gson gson = new Gson();

  /** Page name -> number of templates read for it by the last parseTemplates. */
  public static Map<String, Integer> initialTemplates = new HashMap<String, Integer>();

  /**
   * Reads every *_templates.json file in dir into page name -> templates (base template first).
   * A missing folder gives an empty map; an unreadable file is logged and skipped.
   */
  public static Map<String, ArrayList<PDTemplate>> parseTemplates(String dir) {
    Map<String, ArrayList<PDTemplate>> templates = new HashMap<String, ArrayList<PDTemplate>>();
    // A fresh map is created on every call, so counts from an earlier folder never mix with this
    // one; saveTemplate then reads these counts.
    initialTemplates = new HashMap<String, Integer>();
    // listFiles gives null when dir does not exist or is not a folder, and that case ends in the
    // empty map.
    File[] files = new File(dir).listFiles();
    if (files == null)
      return templates;
    for (File file : files) {
      String name = file.getName();
      if (!file.isFile() || !name.endsWith(SUFFIX))
        continue;
      try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
        PDTemplateList list = gson.fromJson(reader, PDTemplateList.class);
        // Gson yields null for an empty file, and a file without a templates array is skipped
        // rather than stored as null.
        if (list == null || list.templates == null)
          continue;
        // A pagename inside the JSON wins over the file name; otherwise "home_templates.json"
        // gives the page "home".
        String page = list.pagename != null ? list.pagename : name.substring(0, name.length() - SUFFIX.length());
        // If two files name the same page, the one listed later replaces the earlier entry and its
        // count.
        templates.put(page, list.templates);
        initialTemplates.put(page, list.templates.size());
      } catch (Exception e) {
        Log.stackTraceLog(className, "parseTemplates", "", "", "Failed to read templates " + file, e);
      }
    }
    return templates;
  }

  /**
   * Writes the page's templates to dir/<pageName>_templates.json, replacing the old file. With
   * merge the list already holds the templates parseTemplates read, so the change is logged.
   */
  public static void saveTemplate(String dir, PDTemplateList list, String pageName, boolean merge) {
    // FileOutputStream truncates an existing file, so the saved list fully replaces the old one
    // rather than being appended to it.
    File file = new File(dir, pageName + SUFFIX);
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      gson.toJson(list, writer);
      // merge only adds the log line. A page that the last parseTemplates never read is logged
      // with 0 templates before.
      if (merge)
        Log.debugLog(className, "saveTemplate", "", "", pageName + ": " + initialTemplates.getOrDefault(pageName, 0)
            + " templates before, " + list.templates.size() + " saved in " + file);
    } catch (Exception e) {
      Log.stackTraceLog(className, "saveTemplate", "", "", "Failed to save templates " + file, e);
    }
  }
}
