package productstub;

import com.dorrerio.nettest.util.Config;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for what the host's web server (the one serving /nettest) shows of its files, as
 * NTScreenShot(s) fetch them: /sys/... is the file under $NS_WDIR/webapps (the page templates
 * /sys/nettest/templates/<page>_templates.json), and the page-dump viewer
 * /nettest/reports/nvOpenFile.jsp?filepath=<dump> shows a page dump (PageDump JSON: n tag, a
 * attributes, T text, c children; plain or .gz) as the HTML page it was taken from. A filepath
 * that is a file name only (capture_<sid>_<page instance>) is looked for under the HPD root's rum/.
 */
public class HostFiles {

  static String workFile(String path) throws IOException {
    Path f = Paths.get(Config.getWorkPath(), "webapps").resolve(path.substring(1)).normalize();
    return f.startsWith(Paths.get(Config.getWorkPath(), "webapps")) && Files.isRegularFile(f)
        ? Files.readString(f) : null;
  }

  static String pageDump(String filepath) throws IOException {
    File f = new File(filepath);
    if (!f.isAbsolute())
      try (Stream<Path> all = Files.walk(Paths.get(Config.getHPDRootPath(), "rum"))) {
        f = all.filter(p -> p.endsWith(filepath) || p.endsWith(filepath + ".gz")).map(p -> new File(p.toString().replaceAll("\\.gz$", "")))
            .findFirst().orElse(f);
      }
    if (!f.isFile() && !(f = new File(f.getPath() + ".gz")).isFile())
      return null;
    String s;
    try (InputStream in = f.getName().endsWith(".gz") ? new GZIPInputStream(new FileInputStream(f)) : new FileInputStream(f)) {
      s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    try {
      StringBuilder html = new StringBuilder();
      node(JsonParser.parseString(s).getAsJsonObject(), html);
      return html.toString();
    } catch (RuntimeException notADump) {
      return s;
    }
  }

  private static void node(JsonObject o, StringBuilder html) {
    String n = o.has("n") ? o.get("n").getAsString() : "";
    if (!n.isEmpty()) {
      html.append('<').append(n);
      if (o.has("a"))
        for (Map.Entry<String, JsonElement> a : o.getAsJsonObject("a").entrySet())
          html.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue().getAsString())).append('"');
      html.append('>');
    }
    if (o.has("T"))
      html.append(esc(o.get("T").getAsString()));
    if (o.has("c"))
      for (JsonElement c : o.getAsJsonArray("c"))
        node(c.getAsJsonObject(), html);
    if (!n.isEmpty())
      html.append("</").append(n).append('>');
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
