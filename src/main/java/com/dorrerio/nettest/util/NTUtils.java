/*
 * Stateless static helpers grouped by concern: duration and time-span arithmetic, Base64 and URL
 * encoding, file read and write wrappers that log and return null or false instead of throwing,
 * small database lookups through DBConnectionManager, and HTTP calls. All HTTP goes through
 * getHttpResponse, with the token helpers, the server forwarding and the data source call layered
 * on top of it.
 */
package com.dorrerio.nettest.util;

import com.dorrerio.nettest.tool.NTPagedumpDownloadClusterResolver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Vector;


/**
 * Static helpers shared by the services and tools: files, HTTP calls, durations, encodings and
 * CSV loading.
 */
public class NTUtils {
  private static final String className = "NTUtils";

  public NTUtils() {
  }

  /**
   * Parses a duration written as colon separated fields, [[HH:]MM:]SS[.fff], into milliseconds,
   * e.g. "01:02:03.5" gives 3723500 and "75" gives 75000. It reads what calculateTime and
   * convMilliSecToStr write.
   */
  public static long ConvertDurarionToMiliSec(String duration) {
    String[] parts = duration.trim().split(":");
    long ms = 0;
    // Example "01:02:03.5": the loop folds 1 and then 2 into minutes, (0+1)*60 = 60 and then
    // (60+2)*60 = 3720 seconds; below, 3720*1000 plus round(3.5*1000) gives 3723500.
    for (int i = 0; i < parts.length - 1; i++)
      ms = (ms + Long.parseLong(parts[i].trim())) * 60;
    // Only the last field may have a fraction, which is rounded to milliseconds, e.g. "0.0004"
    // gives 0 ms; an empty or non-numeric field throws NumberFormatException.
    return ms * 1000 + Math.round(Double.parseDouble(parts[parts.length - 1].trim()) * 1000);
  }

  /** Seconds as HH:MM:SS, e.g. 3723 gives "01:02:03". */
  public static String calculateTime(int seconds) {
    // Hours are not wrapped at 24, e.g. 90000 gives "25:00:00".
    return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
  }

  /** Milliseconds as HH:MM:SS.mmm, e.g. 75000 gives "00:01:15.000". */
  public static String convMilliSecToStr(long ms) {
    // Hours keep growing past 99, e.g. 360000000 ms gives "100:00:00.000", which
    // ConvertDurarionToMiliSec reads back unchanged.
    return String.format("%02d:%02d:%02d.%03d", ms / 3600000, (ms / 60000) % 60, (ms / 1000) % 60, ms % 1000);
  }

  /** Standard Base64 (as used for stored passwords) to a UTF-8 string. */
  public static String base64BasicDecode(String value) {
    // Throws IllegalArgumentException on characters outside the standard alphabet; the decoded
    // bytes are read as UTF-8.
    return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
  }

  /**
   * Base64 written by the recorder (the value may be the middle part of a dotted token), so both
   * the standard and the URL-safe alphabet are read, with or without padding.
   */
  public static String base64Decode(String value) {
    // Mapping '-' to '+' and '_' to '/' turns URL-safe text into the standard alphabet, and the
    // basic decoder does not require padding, e.g. "YWI" decodes to "ab".
    return new String(Base64.getDecoder().decode(value.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
  }

  /** Undoes the recorder's reversal of a value: "cba" gives "abc". */
  public static String revertString(String value) {
    return new StringBuilder(value).reverse().toString();
  }

  /** URL (form) encoding in UTF-8, e.g. "a b!" gives "a+b%21". */
  public static String encodeAll(String value) {
    // Letters, digits and ".", "-", "*", "_" pass through unchanged; every other byte of the UTF-8
    // form becomes %XX.
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  /**
   * Start of a "last N unit" view: now minus the sum of every "number unit" pair in the text, e.g.
   * "2 hr 30 min" or "Last 1 Day". Units: min, h(our/r), d(ay), w(eek), mon(th) = 30 days.
   */
  public static long getLastViewStartTimeInMillis(String last) {
    // Example "Last 2 hr 30 min": "Last" is not a number and is skipped; 2 pairs with hr for
    // 7200000 ms, i++ then skips hr, and 30 pairs with min for 1800000 ms, so the start is now
    // minus 9000000 ms.
    String[] tok = last.trim().split("\\s+");
    long span = 0;
    // i + 1 < length means a trailing number without a unit is ignored; text with no number pair
    // gives a span of 0 and so the current time.
    for (int i = 0; i + 1 < tok.length; i++) {
      if (tok[i].matches("\\d+")) {
        span += Long.parseLong(tok[i]) * unitMillis(tok[i + 1].toLowerCase());
        i++;
      }
    }
    return System.currentTimeMillis() - span;
  }

  private static long unitMillis(String unit) {
    // The order matters: "month" does not start with "min", so it falls through to the "mon" test,
    // while "sec" or "ms" match nothing and throw.
    if (unit.startsWith("min"))
      return 60000L;
    if (unit.startsWith("h"))
      return 3600000L;
    if (unit.startsWith("d"))
      return 86400000L;
    if (unit.startsWith("w"))
      return 7 * 86400000L;
    // A month is a fixed 30 days, e.g. "1 mon" is 2592000000 ms; the L suffix keeps the product in
    // long range.
    if (unit.startsWith("mon"))
      return 30 * 86400000L;
    throw new IllegalArgumentException("Unknown time unit: " + unit);
  }

  /** Whole file as UTF-8 text, or null when it cannot be read. */
  public static String readDataFromFile(String path) {
    try {
      // Reads the whole file into memory at once; a missing file is logged with its stack trace
      // and gives null, so callers must test for null.
      return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    } catch (IOException e) {
      Log.stackTraceLog(className, "readDataFromFile", "", "", "Failed to read " + path, e);
      return null;
    }
  }

  /** Lines of a '|' separated report file such as TestRunStatus.txt, or null when unreadable. */
  public static Vector<String> readReport(String path) {
    try {
      // The returned Vector is a new copy the caller may change; a file that is not valid UTF-8
      // also ends here, since MalformedInputException is an IOException.
      return new Vector<String>(Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8));
    } catch (IOException e) {
      Log.stackTraceLog(className, "readReport", "", "", "Failed to read " + path, e);
      return null;
    }
  }

  /**
   * Writes data to the file. Callers pass (newLine, append): (true, true) adds a line to a log or
   * conf file, (true, false) replaces a JSON file. newLine ends the data with a line separator.
   */
  public static void writeDataInFile(File file, String data, boolean newLine, boolean append) {
    // Creates the file if needed, and with append false truncates the old contents; failures are
    // only logged, so the caller cannot tell that nothing was written.
    try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8, append)) {
      writer.write(data);
      if (newLine)
        writer.write(System.lineSeparator());
    } catch (IOException e) {
      Log.stackTraceLog(className, "writeDataInFile", "", "", "Failed to write " + file, e);
    }
  }

  /** The COPY of a '|' separated file into table, as NTQueryUtils does it for its callers. */
  public static void copyDataFromCsvToDB(String csvPath, String table, String columns) {
    NTQueryUtils.copyDataFromCsvToDB(csvPath, table, columns);
  }

  /**
   * A SQL array column value (rs.getObject) as a List; SQL NULL gives null. The dashboard passes
   * unnest(sidlist), a single element, which comes back as a one-element list.
   */
  public static List getArrayValueFromDB(Object value) throws SQLException {
    if (value == null)
      return null;
    // A non-array value is wrapped as a one-element list, e.g. 7 gives [7]; a real SQL Array is
    // copied from getArray into a new list.
    if (!(value instanceof Array))
      return new ArrayList<Object>(Arrays.asList(value));
    return new ArrayList<Object>(Arrays.asList((Object[]) ((Array) value).getArray()));
  }

  /**
   * Test plan id (by name, within the project when one is given) and execution profile id (by
   * name) as {"testplanid":n,"profileid":n}; -1 where no row matches.
   */
  public static String getIDs(String name, String profileName, String projectName) {
    JsonObject ids = new JsonObject();
    try {
      // An empty projectName is treated like null, so the plan is looked up by name alone.
      boolean byProject = projectName != null && !projectName.equals("");
      // The client id becomes part of the table names, e.g. client 5 reads nttestplan_5 and
      // ntexecutionprofile_5; only the names are bound as parameters.
      String query = "select id from nttestplan_" + Config.getClientId() + " where name = ?" + (byProject ? " and project_name = ?" : "");
      ids.addProperty("testplanid", selectId(query, name, byProject ? projectName : null));
      query = "select id from ntexecutionprofile_" + Config.getClientId() + " where name = ?";
      // If either lookup throws, the JSON keeps only the keys added before it, e.g. {} or
      // {"testplanid":3}.
      ids.addProperty("profileid", selectId(query, profileName, null));
    } catch (SQLException e) {
      Log.stackTraceLog(className, "getIDs", "", "", "Exception:", e);
    }
    return ids.toString();
  }

  private static int selectId(String query, String first, String second) throws SQLException {
    // The query runs through DBConnectionManager.executeQuery, and a null result set counts as no
    // row.
    Connection conn = DBConnectionManager.getConnection();
    PreparedStatement pstmt = conn.prepareStatement(query);
    pstmt.setString(1, first);
    if (second != null)
      pstmt.setString(2, second);
    ResultSet rs = DBConnectionManager.executeQuery(conn, pstmt);
    // Only the first row is read, so duplicate names resolve to whichever row the database returns
    // first.
    return (rs != null && rs.next()) ? rs.getInt(1) : -1;
  }

  /** Folder of the HPD node that recorded the session: the node (slave) id packed in the sid. */
  public static String getHpdId(String sid) {
    return String.valueOf(NTPagedumpDownloadClusterResolver.getSlaveId(sid));
  }

  /**
   * The rum tables are read whole and the query already bounds navigationstarttime to
   * [start, end], so it is returned as given (the 003 tools run the same SQL directly).
   */
  public static String getStnQuery(String query, long start, long end, String[] tables) {
    return query;
  }

  /** Unconnected connection to the URL; the caller sets method, headers and body. */
  public static URLConnection getURLConnection(String url) throws IOException {
    // openConnection does not connect; the connection is made by the first call that needs it,
    // such as getOutputStream or getInputStream.
    return new URL(url).openConnection();
  }

  /**
   * Sends method ("GET"/"POST") to url, with body as JSON for POST, and returns the response text
   * with its lines joined by "\n", or null when the call fails.
   */
  public static String getHttpResponse(String method, String url, String body) {
    try {
      HttpURLConnection con = (HttpURLConnection) getURLConnection(url);
      // Lower-case input is accepted, e.g. "get" becomes "GET"; an unknown method throws
      // ProtocolException, an IOException, and so ends in null.
      con.setRequestMethod(method.toUpperCase());
      // Only a POST writes body, which must then be non-null; a GET never sends one.
      if (con.getRequestMethod().equals("POST")) {
        con.setRequestProperty("Content-Type", "application/json");
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) {
          os.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      // getInputStream throws on a 4xx or 5xx status, so error responses also return null; lines
      // are rejoined with "\n" and the final line break is dropped.
      try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
        return String.join("\n", br.lines().toArray(String[]::new));
      } finally {
        // Runs after the read, and also when getInputStream throws, since the finally covers the
        // resource's opening too.
        con.disconnect();
      }
    } catch (IOException e) {
      Log.stackTraceLog(className, "getHttpResponse", "", "", method + " " + url + " failed", e);
      return null;
    }
  }

  /** GET on the product's REST API with the access token (config nt.access.token) attached. */
  public static String cavToken(String url) {
    return getHttpResponse("GET", withAccessToken(url), "");
  }

  /** POST of body on the product's REST API with the access token attached. */
  public static String cavTokenPost(String url, String body) {
    return getHttpResponse("POST", withAccessToken(url), body);
  }

  // Sets access_token to the configured token, replacing a placeholder value if the URL has one.
  private static String withAccessToken(String url) {
    // Without a configured token the URL is used unchanged.
    String token = Config.getValue("nt.access.token");
    if (token.equals(""))
      return url;
    // Encoding the token keeps reserved characters from breaking the query string, and also keeps
    // "$" and "\" out of the replaceAll replacement text.
    token = URLEncoder.encode(token, StandardCharsets.UTF_8);
    // Every existing access_token value, up to the next & or the end, is replaced; otherwise the
    // parameter is appended with ? or &, e.g. "x/api?a=1" gives "x/api?a=1&access_token=T".
    if (url.contains("access_token="))
      return url.replaceAll("access_token=[^&]*", "access_token=" + token);
    return url + (url.contains("?") ? "&" : "?") + "access_token=" + token;
  }

  /**
   * Forwards a request to another server: host + "/" + path. For "get" the data is the query
   * string appended to the URL; otherwise it is POSTed as the body.
   */
  public static String makeCalltoDifferentServer(String path, String data, String host, String method) {
    String url = host + (path.startsWith("/") ? "" : "/") + path;
    // For GET the data is appended verbatim, so it must already start with "?" and be encoded; any
    // method other than get, in any case, becomes a POST.
    if (method.equalsIgnoreCase("get"))
      return getHttpResponse("GET", url + data, "");
    return getHttpResponse("POST", url, data);
  }

  /**
   * Asks the data source for the pagedump split factor (number of snapshot folders) of each
   * partition: POST of the partition ids to get_pd_split_factor, answer partition -> factor.
   */
  public static Map<String, String> makeCalltoDS(String[] partitions, String address) {
    Gson gson = new Gson();
    // The ids go as a JSON array, e.g. ["p1","p2"]; Gson reads numeric values as text, so {"p1":4}
    // gives "4".
    String response = getHttpResponse("POST", address + "/netvision/rest/webapi/get_pd_split_factor", gson.toJson(partitions));
    // A failed call (null response) gives a null map, as the tools' own copy of this call did.
    return response == null ? null : gson.fromJson(response, new TypeToken<Map<String, String>>() {}.getType());
  }

  /** Saves the resource at the source URL to the target path; false when it fails. */
  public static boolean downloadFile(String source, String target) {
    try (InputStream in = new URL(source).openStream()) {
      // REPLACE_EXISTING overwrites an existing target; a copy that fails partway may leave a
      // partial file behind before false is returned.
      Files.copy(in, Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException e) {
      Log.stackTraceLog(className, "downloadFile", "", "", "Failed to download " + source, e);
      return false;
    }
  }
}
