package com.dorrerio.standin;

import com.google.gson.Gson;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the recording host of a data source, on 127.0.0.1: its monitoring agent's
 * page-dump socket (cavmon, as tool.NTPagedumpDownloader speaks to it) and its recording server's
 * REST call get_pd_split_factor. Both serve the host's page-dump folder (its hpd/rum): files
 * <partition>/<hpd id>/snapshot/[NN/]capture_<sid>_<page instance>[.gz] holding PageDump JSON.
 * <pre>
 * java -cp '$NS_WDIR/webapps/DashboardServer/WEB-INF/lib/*' com.dorrerio.standin.RecordingHost folder [httpPort=7080] [cavmonPort=7891]
 * </pre>
 * Socket: "START_SESSION" gets "SESSION_STARTED"; then each line is a remote path (any prefix up to
 * /hpd/rum/ is the host's folder) answered "File_Found:n" + n gzip bytes + one byte, or "null" when
 * there is no such file ("DownloadNTFiles:" names none); "null" ends with "Command executed
 * successfully". HTTP POST /netvision/rest/webapi/get_pd_split_factor with a JSON array of
 * partition ids answers {partition: number of NN snapshot folders in it}: at least 1 for a
 * partition the folder holds, 0 for one it does not.
 * GET /netvision/reports/nvOpenCompressedSnapshot.jsp?strFileName=<remote path>[.gz] answers that
 * dump unzipped (404 when there is none). GET /netvision/rest/webapi/nvscriptmanager (the script
 * manager) answers the script scriptname/scripttype of session sid: the page instances
 * startpageinstance..endpageinstance that have a dump here, status "fail" when none has.
 */
public class RecordingHost {
  private final File folder;
  private final HttpServer http;
  private final ServerSocket agent;

  public RecordingHost(File folder, int httpPort, int cavmonPort) throws IOException {
    this.folder = folder.getCanonicalFile();
    InetAddress local = InetAddress.getByName("127.0.0.1");
    agent = new ServerSocket();
    agent.setReuseAddress(true);
    agent.bind(new InetSocketAddress(local, cavmonPort));
    http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
    http.createContext("/netvision/rest/webapi/get_pd_split_factor", ex -> {
      String[] partitions = new Gson().fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), String[].class);
      Map<String, String> factors = new LinkedHashMap<>();
      for (String p : partitions == null ? new String[0] : partitions)
        factors.put(p, String.valueOf(splitFactor(p)));
      byte[] body = new Gson().toJson(factors).getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json");
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(body);
      }
    });
    http.createContext("/netvision/reports/nvOpenCompressedSnapshot.jsp", ex -> {
      byte[] gz = dump(param(ex, "strFileName").replaceFirst("\\.gz$", ""));
      reply(ex, gz == null ? 404 : 200, gz == null ? new byte[0] : new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
    });
    http.createContext("/netvision/rest/webapi/nvscriptmanager", ex -> {
      Map<String, Object> script = new LinkedHashMap<>();
      for (String k : new String[] {"scriptname", "scripttype", "sid", "ticid", "tid"})
        script.put(k, param(ex, k));
      List<Integer> pages = new ArrayList<>();
      for (int pi = Integer.parseInt(param(ex, "startpageinstance")); pi <= Integer.parseInt(param(ex, "endpageinstance")); pi++)
        if (hasDump("capture_" + param(ex, "sid") + "_" + pi))
          pages.add(pi);
      script.put("pages", pages);
      script.put("status", pages.isEmpty() ? "fail" : "success");
      reply(ex, 200, new Gson().toJson(script).getBytes(StandardCharsets.UTF_8));
    });
    http.start();
    Thread t = new Thread(this::accept, "recording-host-agent");
    t.setDaemon(true);
    t.start();
  }

  public int httpPort() {
    return http.getAddress().getPort();
  }

  public void stop() throws IOException {
    http.stop(0);
    agent.close();
  }

  private static String param(HttpExchange ex, String name) {
    for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&"))
      if (kv.startsWith(name + "="))
        return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
    return "";
  }

  private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  // whether the folder holds the dump (plain or .gz) anywhere
  private boolean hasDump(String name) throws IOException {
    try (Stream<java.nio.file.Path> s = Files.walk(folder.toPath())) {
      return s.anyMatch(p -> p.getFileName().toString().equals(name) || p.getFileName().toString().equals(name + ".gz"));
    }
  }

  // the most NN snapshot folders any hpd folder of the partition has
  int splitFactor(String partition) {
    File[] hpds = new File(folder, partition).listFiles();
    int max = hpds == null ? 0 : 1;
    for (File hpd : hpds == null ? new File[0] : hpds) {
      String[] nn = new File(hpd, "snapshot").list((d, name) -> name.matches("\\d\\d") && new File(d, name).isDirectory());
      max = Math.max(max, nn == null ? 0 : nn.length);
    }
    return max;
  }

  private void accept() {
    while (!agent.isClosed()) {
      try {
        Socket s = agent.accept();
        Thread t = new Thread(() -> session(s), "recording-host-session");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        // closed by stop()
      }
    }
  }

  private void session(Socket s) {
    try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
         OutputStream out = s.getOutputStream()) {
      if (!"START_SESSION".equals(in.readLine()))
        return;
      out.write("SESSION_STARTED\n".getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
      String line;
      while ((line = in.readLine()) != null && !line.equals("null")) {
        byte[] data = dump(line);
        if (data == null) {
          out.write("null\n".getBytes(StandardCharsets.ISO_8859_1));
        } else {
          out.write(("File_Found:" + data.length + "\n").getBytes(StandardCharsets.ISO_8859_1));
          out.write(data);
          out.write('\n');
        }
        out.flush();
      }
      if (line != null)
        out.write("Command executed successfully\n".getBytes(StandardCharsets.ISO_8859_1));
    } catch (IOException e) {
      // the client went away
    }
  }

  // gzip bytes of the dump a remote path names, or null when the folder has no such file
  byte[] dump(String remotePath) throws IOException {
    int at = remotePath.indexOf("/hpd/rum/");
    if (at < 0)
      return null;
    File f = new File(folder, remotePath.substring(at + "/hpd/rum/".length())).getCanonicalFile();
    if (!f.toPath().startsWith(folder.toPath()))
      return null;
    File gz = new File(f.getPath() + ".gz");
    if (gz.isFile())
      return Files.readAllBytes(gz.toPath());
    if (!f.isFile())
      return null;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
      z.write(Files.readAllBytes(f.toPath()));
    }
    return bytes.toByteArray();
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: RecordingHost folder [httpPort=7080] [cavmonPort=7891]");
      System.exit(2);
    }
    RecordingHost h = new RecordingHost(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 7080,
        args.length > 2 ? Integer.parseInt(args[2]) : 7891);
    System.out.println("page dumps of " + h.folder + ": get_pd_split_factor on http://127.0.0.1:" + h.httpPort()
        + ", agent socket on 127.0.0.1:" + h.agent.getLocalPort());
  }
}
