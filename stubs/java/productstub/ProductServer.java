package productstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host product's web services that NetTest calls on its own host and on its
 * worker nodes (the same protocol://host:port that serves /nettest there): ProductUI's
 * ProductUIUtilityService and DashboardServer's StopTestRunService, AlertDataService,
 * ScriptExecution and ddr/pagedump, and the host's files and page-dump viewer (HostFiles). It
 * answers from the state the product's commands (stubs/bin) keep in its work folder ($NS_WDIR
 * unless given), running them (on its PATH) with that NS_WDIR. One handler per path (an entry
 * ending in '/' takes the paths under it); a path under /nettest/ with no handler passes through to
 * the NetTest service given at start. Test runs' alerts go to <work>/logs/TR<n>/alerts.log,
 * "time|severity|policy|message" lines (severity 3 critical, 2 major, 1 minor).
 * Start: NS_WDIR=<work> PATH=<repo>/stubs/bin:$PATH java -cp "$CP" productstub.ProductServer
 *        <port> [<NetTest service, e.g. http://127.0.0.1:8080>]
 */
public class ProductServer {
  /** Answers a request: its path, query parameters and body. */
  public interface Handler {
    String answer(String path, Map<String, String> query, String body) throws Exception;
  }

  private static final String UTIL = "/ProductUI/productSummary/ProductUIUtilityService/";
  private static final String DS = "/DashboardServer/";
  private final Map<String, Handler> handlers = new LinkedHashMap<>();
  private HttpServer server;
  private File work;

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
  }

  /** Serves on 127.0.0.1:port (0: any free port); nettest, when given, gets the /nettest/ paths. */
  public static ProductServer start(int port, String nettest) throws IOException {
    return start(port, nettest, null);
  }

  /** As start(port, nettest), from the given work folder (null: $NS_WDIR). */
  public static ProductServer start(int port, String nettest, File work) throws IOException {
    ProductServer ps = new ProductServer();
    ps.work = work != null ? work : new File(System.getenv("NS_WDIR"));
    ps.on(UTIL + "isNsTrRunning", (p, q, b) -> String.valueOf(ps.running(b.trim())));
    ps.on(UTIL + "isTrRunning", (p, q, b) -> String.valueOf(b.trim().isEmpty() ? ps.runningCount() > 0 : ps.running(b.trim())));
    ps.on(UTIL + "getNsTrCount", (p, q, b) -> String.valueOf(ps.runningCount()));
    ps.on(UTIL + "getAssignProjNSubProject", (p, q, b) -> ps.assignedProjects(q.get("scriptName")));
    ps.on(DS + "web/StopTestRunService/stopTestRunNormal", (p, q, b) ->
        "{\"TestStopped\":\"" + (ps.run("nsu_stop_test -f " + num(q.get("testRun"))).exit == 0 ? "stopped" : "notRunning") + "\"}");
    ps.on(DS + "web/AlertDataService/genCustomAlert", ps::addAlert);
    ps.on(DS + "web/AlertDataService/getAlertHistoryData", ps::alertCounts);
    ps.on(DS + "web/ScriptExecution/getScriptExecutionLogDetails", (p, q, b) -> ps.executionDetails(num(q.get("testRun"))));
    ps.on(DS + "v2/ddr/pagedump", (p, q, b) -> ps.pageDump(num(field(b, "testRun"))));
    ps.on("/sys/", (p, q, b) -> HostFiles.workFile(p));
    ps.on("/nettest/reports/nvOpenFile.jsp", (p, q, b) -> HostFiles.pageDump(q.get("filepath")));
    ps.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    ps.server.createContext("/", ex -> ps.serve(ex, nettest));
    ps.server.setExecutor(Executors.newCachedThreadPool()); // calls are answered at the same time, as the product's server does
    ps.server.start();
    return ps;
  }

  /** Adds or replaces the handler of a path. */
  public ProductServer on(String path, Handler h) {
    handlers.put(path, h);
    return this;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void serve(HttpExchange ex, String nettest) throws IOException {
    String path = ex.getRequestURI().getPath();
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int code = 200;
    String out;
    try {
      Handler h = handlers.get(path);
      for (Map.Entry<String, Handler> e : handlers.entrySet())
        if (h == null && e.getKey().endsWith("/") && path.startsWith(e.getKey()))
          h = e.getValue();
      if (h != null)
        out = h.answer(path, query(ex.getRequestURI().getRawQuery()), body);
      else
        out = nettest != null && path.startsWith("/nettest/") ? passThrough(ex, nettest, body) : null;
      if (out == null) {
        code = 404;
        out = "no such service: " + path;
      }
    } catch (Exception e) {
      code = 500;
      out = String.valueOf(e);
    }
    byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(bytes);
    }
  }

  private static String passThrough(HttpExchange ex, String nettest, String body) throws IOException {
    HttpURLConnection con = (HttpURLConnection) new URL(nettest + ex.getRequestURI()).openConnection();
    con.setRequestMethod(ex.getRequestMethod());
    if (!body.isEmpty()) {
      con.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
      con.setDoOutput(true);
      con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
      return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw != null)
      for (String kv : raw.split("&"))
        q.putIfAbsent(URLDecoder.decode(kv.split("=", 2)[0], StandardCharsets.UTF_8),
            kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], StandardCharsets.UTF_8) : "");
    return q;
  }

  static class Result {
    int exit;
    List<String> lines = new ArrayList<>();
  }

  /** Runs a product command with bash, with this server's work folder as NS_WDIR. */
  Result run(String cmd) throws IOException, InterruptedException {
    ProcessBuilder pb = new ProcessBuilder("bash", "-c", cmd).redirectErrorStream(true);
    pb.environment().put("NS_WDIR", work.getPath());
    Process p = pb.start();
    Result r = new Result();
    r.lines.addAll(List.of(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")));
    r.exit = p.waitFor();
    return r;
  }

  private boolean running(String testRun) throws Exception {
    return run("nsu_show_netstorm " + num(testRun)).lines.get(0).equals("Active");
  }

  private int runningCount() throws Exception {
    return (int) run("nsu_show_netstorm").lines.stream().skip(1).filter(l -> !l.isEmpty()).count();
  }

  private File trDir(String testRun) {
    return new File(work, "logs/TR" + testRun);
  }

  // the workspace's project/subproject pairs holding the script: workspace/<user>/<profile>/dorrerio/<p>/<s>/scripts/<script>
  private String assignedProjects(String script) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (String l : run("ls -d \"$NS_WDIR\"/workspace/*/*/dorrerio/*/*/scripts/" + quote(script) + " 2>/dev/null").lines) {
      String[] f = l.split("/");
      if (f.length > 3)
        sb.append(sb.length() == 0 ? "" : ",").append("{\"project\":\"").append(esc(f[f.length - 4]))
            .append("\",\"subProject\":\"").append(esc(f[f.length - 3])).append("\"}");
    }
    return "[" + sb + "]";
  }

  private String addAlert(String path, Map<String, String> q, String body) throws IOException {
    File tr = trDir(num(field(body, "trNum")));
    if (!tr.isDirectory())
      return "{\"status\":\"fail\",\"message\":\"no such test run\"}";
    String line = System.currentTimeMillis() / 1000 + "|" + num(field(body, "alertSeverity")) + "|" + field(body, "policyName")
        + "|" + field(body, "alertMessage").replace("\n", " ") + "\n";
    Files.writeString(new File(tr, "alerts.log").toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    return "{\"status\":\"success\"}";
  }

  private String alertCounts(String path, Map<String, String> q, String body) throws IOException {
    int[] n = new int[4];
    File f = new File(trDir(num(field(body, "testRun"))), "alerts.log");
    if (f.exists())
      for (String l : Files.readAllLines(f.toPath())) {
        int sev = Integer.parseInt(l.split("\\|")[1]);
        if (sev >= 1 && sev <= 3)
          n[sev]++;
      }
    return "{\"nCrc\":" + n[3] + ",\"nMjc\":" + n[2] + ",\"nMic\":" + n[1] + "}";
  }

  // the lines of a test run's script_execution.log (fields as nsu_start_test writes them), null if none
  private List<String[]> executionLog(String testRun, long[] size) throws IOException {
    File[] parts = trDir(testRun).listFiles(f -> new File(f, "execution_log/script_execution.log").exists());
    if (parts == null || parts.length == 0)
      return null;
    File log = new File(parts[0], "execution_log/script_execution.log");
    size[0] = log.length();
    List<String[]> lines = new ArrayList<>();
    for (String l : Files.readAllLines(log.toPath()))
      if (l.split("\\|").length == 15 && !l.startsWith("Time|"))
        lines.add(l.split("\\|"));
    return lines;
  }

  private static String msg(String[] f) {
    Matcher m = Pattern.compile("MSG=([^;]*)").matcher(f[14]);
    return m.find() ? m.group(1) : "";
  }

  /** The finished sessions of a test run: script, status, steps run and its message. */
  private String executionDetails(String testRun) throws IOException {
    long[] size = new long[1];
    List<String[]> lines = executionLog(testRun, size);
    if (lines == null)
      return "{\"executionData\":[],\"fileSize\":\"0\"}";
    Map<String, String> lastStep = new HashMap<>();
    StringBuilder sb = new StringBuilder();
    for (String[] f : lines) {
      if (f[4].equals("Page")) {
        lastStep.put(f[2], f[3]);
        continue;
      }
      boolean failed = f[8].equals("1");
      long ms = Long.parseLong(f[9]);
      String entry = "{\"errorMsg\":\"Page=" + esc(lastStep.getOrDefault(f[2], "-")) + "; Duration=" + ms + "\",\"errorType\":\""
          + (failed ? "Page Failure" : "Success") + "\",\"timeStamp\":\"" + f[0] + "\",\"formattedMessgeStr\":\"" + esc(msg(f))
          + "\",\"sessionDuration\":\"" + String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000)
          + "\",\"currentPartition\":\"" + f[13] + "\"}";
      sb.append(sb.length() == 0 ? "" : ",").append("{\"scriptName\":\"").append(esc(f[2])).append("\",\"scriptExecutionStatus\":\"")
          .append(failed ? "Failed" : "Passed").append("\",\"totalPageExecuted\":").append(f[10])
          .append(failed ? ",\"errorMsgList\":[" : ",\"successMsgList\":[").append(entry).append("]}");
    }
    return "{\"executionData\":[" + sb + "],\"fileSize\":\"" + size[0] + "\"}";
  }

  /** The steps of a test run's sessions, with the project/subproject of each script (scenario SGRP lines). */
  private String pageDump(String testRun) throws Exception {
    List<String[]> lines = executionLog(testRun, new long[1]);
    if (lines == null)
      return "{\"downloadJson\":[]}";
    Map<String, String> session = new HashMap<>();
    for (String[] f : lines)
      if (f[4].equals("Session"))
        session.put(f[2], f[8].equals("1") ? "Failure" : "Success");
    Map<String, String[]> project = new HashMap<>();
    File scen = new File(trDir(testRun), "scenario.conf");
    if (scen.exists())
      for (String l : Files.readAllLines(scen.toPath())) {
        String[] f = l.trim().split("\\s+");
        if (f[0].equals("SGRP") && f.length > 6 && f[6].split("/").length > 2)
          project.put(f[6].split("/")[2], f[6].split("/"));
      }
    SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    StringBuilder sb = new StringBuilder();
    for (String[] f : lines) {
      if (!f[4].equals("Page"))
        continue;
      String[] ps = project.getOrDefault(f[2], new String[] {"default", "default"});
      sb.append(sb.length() == 0 ? "" : ",").append("{\"startTime\":").append(fmt.parse(f[0]).getTime())
          .append(",\"scriptName\":\"").append(esc(f[2])).append("\",\"pageName\":\"").append(esc(f[3]))
          .append("\",\"pageStatus\":\"").append(f[8].equals("1") ? "Failure" : "Success")
          .append("\",\"sessionStatus\":\"").append(session.getOrDefault(f[2], "Running"))
          .append("\",\"pageResponseTime\":").append(f[9]).append(",\"projectName\":\"").append(esc(ps[0]))
          .append("\",\"subProjectName\":\"").append(esc(ps[1])).append("\"}");
    }
    return "{\"downloadJson\":[" + sb + "]}";
  }

  // the value of a key of a flat JSON body, "" when absent
  private static String field(String json, String key) {
    Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(json);
    return !m.find() ? "" : m.group(2) != null ? m.group(2).replace("\\\"", "\"") : m.group(1);
  }

  // a test run number checked to be digits, as it goes into commands and paths
  private static String num(String s) {
    if (s == null || !s.trim().matches("\\d+"))
      throw new IllegalArgumentException("not a test run number: " + s);
    return s.trim();
  }

  private static String quote(String s) {
    return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
  }

  private static String esc(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }
}
