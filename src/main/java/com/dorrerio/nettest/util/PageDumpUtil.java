/*
 * Loads a saved page dump from disk into a PageDump with Gson. If the plain file is absent it
 * tries the gzipped copy, and any missing file or read or parse failure is logged and turned into
 * null, so callers must check for null.
 */
package com.dorrerio.nettest.util;

import com.dorrerio.nettest.dto.PageDump;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Reads captured page dumps (the JSON node tree of a page) into PageDump objects.
 */
public class PageDumpUtil {
  private static final String className = "PageDumpUtil";
  private static final Gson gson = new Gson();

  /**
   * Parses the dump at path, or its gzipped copy path + ".gz" when only that exists. Returns null
   * when neither file exists or the content cannot be parsed.
   */
  public static PageDump fileToPageDump(String path) {
    File file = new File(path);
    if (!file.exists())
      file = new File(path + ".gz");
    if (!file.exists())
      return null;
    // The stream is chosen by the name of the file actually found, so a path that already ends in
    // .gz is also decompressed. The try-with-resources closes both streams whether parsing
    // succeeds or throws.
    try (InputStream in = file.getName().endsWith(".gz") ? new GZIPInputStream(new FileInputStream(file)) : new FileInputStream(file);
         Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
      return gson.fromJson(reader, PageDump.class);
    } catch (Exception e) {
      Log.stackTraceLog(className, "fileToPageDump", "", "", "Failed to parse page dump " + file, e);
      return null;
    }
  }
}
