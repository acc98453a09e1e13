package testlink;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

/**
 * Stand-in for a TestLink server: its XML-RPC API (any path, e.g.
 * http://127.0.0.1:PORT/lib/api/xmlrpc/v1/xmlrpc.php) with just the tl.* methods NetTest calls
 * (integrations.NTTestCaseInfo, NTTestResult), plus tl.getLastExecutionResult to read reported
 * results back. It keeps projects, first-level suites, test cases (external id PREFIX-n), plans,
 * plan cases, builds and executions in memory, seeded from a JSON file:
 * {"devKeys":["K"],"projects":[{"name":"P","prefix":"P","suites":[{"name":"S","cases":["c1","c2"]}]}],
 *  "plans":[{"project":"P","name":"PL","cases":["P-1"],"builds":["b1"]}]}
 * Ids are strings, as TestLink sends them. A call with an unknown devKey gets TestLink's error
 * [{code:2000,message}]; tl.checkDevKey answers false.
 * Start: java -cp target/classes:<dependencies> testlink.TestLinkStandIn PORT [seed.json]
 */
public class TestLinkStandIn {
  public final Set<String> devKeys = new HashSet<>();
  public final Map<String, Map<String, Object>> nodes = new LinkedHashMap<>(); // projects, suites, cases, plans by id
  public final Map<String, Map<String, Object>> builds = new LinkedHashMap<>();
  public final Map<String, List<String>> planCases = new HashMap<>(); // plan id -> case ids
  public final List<Map<String, Object>> executions = new ArrayList<>();
  private int nextId = 1, nextBuild = 1, nextExec = 1;
  private WebServer server;

  public static void main(String[] args) throws Exception {
    TestLinkStandIn tl = new TestLinkStandIn();
    if (args.length > 1)
      tl.seed(args[1]);
    tl.start(Integer.parseInt(args[0]));
    System.out.println("TestLink stand-in on 127.0.0.1:" + tl.getPort());
  }

  public void start(int port) throws Exception {
    server = new WebServer(port, InetAddress.getByName("127.0.0.1"));
    PropertyHandlerMapping mapping = new PropertyHandlerMapping();
    mapping.setRequestProcessorFactoryFactory(c -> request -> new Api());
    mapping.addHandler("tl", Api.class);
    server.getXmlRpcServer().setHandlerMapping(mapping);
    server.start();
  }

  public int getPort() {
    return server.getPort();
  }

  public void stop() {
    server.shutdown();
  }

  public synchronized void seed(String file) throws IOException {
    try (Reader r = new FileReader(file)) {
      JsonObject s = new Gson().fromJson(r, JsonObject.class);
      for (JsonElement k : s.getAsJsonArray("devKeys"))
        devKeys.add(k.getAsString());
      for (JsonElement pe : s.getAsJsonArray("projects")) {
        JsonObject p = pe.getAsJsonObject();
        String pid = node("project", p.get("name").getAsString(), null, "prefix", p.get("prefix").getAsString());
        for (JsonElement se : p.getAsJsonArray("suites")) {
          String sid = node("suite", se.getAsJsonObject().get("name").getAsString(), pid, "details", "");
          for (JsonElement c : se.getAsJsonObject().getAsJsonArray("cases")) {
            long n = nodes.values().stream().filter(x -> "case".equals(x.get("type")) && pid.equals(x.get("project"))).count() + 1;
            nodes.get(node("case", c.getAsString(), sid, "external_id", p.get("prefix").getAsString() + "-" + n)).put("project", pid);
          }
        }
      }
      JsonArray plans = s.getAsJsonArray("plans");
      for (int i = 0; plans != null && i < plans.size(); i++) {
        JsonObject pl = plans.get(i).getAsJsonObject();
        String plan = node("plan", pl.get("name").getAsString(), find("project", pl.get("project").getAsString(), null), "notes", "");
        planCases.put(plan, new ArrayList<>());
        for (JsonElement c : pl.getAsJsonArray("cases"))
          planCases.get(plan).add(find("case", null, c.getAsString()));
        for (JsonElement b : pl.getAsJsonArray("builds"))
          build(plan, b.getAsString(), "");
      }
    }
  }

  private String node(String type, String name, String parent, String key, String value) {
    Map<String, Object> n = new HashMap<>();
    String id = String.valueOf(nextId++);
    n.put("id", id);
    n.put("type", type);
    n.put("name", name);
    n.put("parent_id", parent == null ? "0" : parent);
    n.put(key, value);
    nodes.put(id, n);
    return id;
  }

  /** Id of the node of this type with this name (and parent), or with this external id. */
  public String find(String type, String name, String externalId) {
    for (Map<String, Object> n : nodes.values())
      if (type.equals(n.get("type")) && (name == null || name.equals(n.get("name"))) && (externalId == null || externalId.equals(n.get("external_id"))))
        return (String) n.get("id");
    return null;
  }

  private Map<String, Object> build(String plan, String name, String notes) {
    Map<String, Object> b = new HashMap<>();
    b.put("id", String.valueOf(nextBuild++));
    b.put("testplan_id", plan);
    b.put("name", name);
    b.put("notes", notes);
    b.put("active", "1");
    b.put("is_open", "1");
    b.put("release_date", LocalDate.now().toString());
    builds.put((String) b.get("id"), b);
    return b;
  }

  private static Object[] error(int code, String message) {
    Map<String, Object> e = new HashMap<>();
    e.put("code", code);
    e.put("message", message);
    return new Object[] {e};
  }

  private static Map<String, Object> copy(Map<String, Object> n, String... keys) {
    Map<String, Object> m = new HashMap<>();
    for (String k : keys)
      m.put(k, n.get(k) == null ? "" : n.get(k));
    return m;
  }

  private static String s(Map<String, Object> args, String key) {
    return args.get(key) == null ? null : String.valueOf(args.get(key)).trim();
  }

  /** The tl.* methods; one instance per request, all working on the stand-in's state. */
  public class Api {
    private final Object lock = TestLinkStandIn.this;

    public boolean checkDevKey(Map<String, Object> a) {
      return devKeys.contains(s(a, "devKey"));
    }

    private boolean denied(Map<String, Object> a) {
      return !devKeys.contains(s(a, "devKey"));
    }

    private Object[] children(String type, String parent, String... keys) {
      List<Object> l = new ArrayList<>();
      for (Map<String, Object> n : nodes.values())
        if (type.equals(n.get("type")) && (parent == null || parent.equals(n.get("parent_id"))))
          l.add(copy(n, keys));
      return l.toArray();
    }

    public Object[] getProjects(Map<String, Object> a) {
      synchronized (lock) {
        return denied(a) ? error(2000, "Can not authenticate client: invalid developer key") : children("project", null, "id", "name", "prefix");
      }
    }

    public Object[] getProjectTestPlans(Map<String, Object> a) {
      synchronized (lock) {
        return denied(a) ? error(2000, "invalid developer key") : children("plan", s(a, "testprojectid"), "id", "name", "notes");
      }
    }

    public Object[] getFirstLevelTestSuitesForTestProject(Map<String, Object> a) {
      synchronized (lock) {
        return denied(a) ? error(2000, "invalid developer key") : children("suite", s(a, "testprojectid"), "id", "name", "details", "parent_id");
      }
    }

    public Object[] getTestCasesForTestSuite(Map<String, Object> a) {
      synchronized (lock) {
        return denied(a) ? error(2000, "invalid developer key") : children("case", s(a, "testsuiteid"), "id", "name", "external_id", "parent_id");
      }
    }

    public Object[] getBuildsForTestPlan(Map<String, Object> a) {
      synchronized (lock) {
        if (denied(a))
          return error(2000, "invalid developer key");
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> b : builds.values())
          if (b.get("testplan_id").equals(s(a, "testplanid")))
            l.add(new HashMap<>(b));
        return l.toArray();
      }
    }

    /** Test case id -> [details], the status being the latest result in the plan ("n" when not run). */
    public Object getTestCasesForTestPlan(Map<String, Object> a) {
      synchronized (lock) {
        String plan = s(a, "testplanid");
        if (denied(a) || !planCases.containsKey(plan))
          return denied(a) ? error(2000, "invalid developer key") : error(3000, "Test plan ID (" + plan + ") does not exist");
        Map<String, Object> m = new LinkedHashMap<>();
        for (String c : planCases.get(plan)) {
          Map<String, Object> d = copy(nodes.get(c), "name", "external_id");
          d.put("tcase_id", c);
          d.put("exec_status", "n");
          for (Map<String, Object> e : executions)
            if (e.get("testplan_id").equals(plan) && e.get("tcase_id").equals(c))
              d.put("exec_status", e.get("status"));
          m.put(c, new Object[] {d});
        }
        return m;
      }
    }

    public Object[] createTestPlan(Map<String, Object> a) {
      synchronized (lock) {
        String project = find("project", s(a, "testprojectname"), null);
        if (denied(a) || project == null)
          return denied(a) ? error(2000, "invalid developer key") : error(7011, "Test project (name:" + s(a, "testprojectname") + ") does not exist");
        for (Map<String, Object> n : nodes.values())
          if ("plan".equals(n.get("type")) && n.get("name").equals(s(a, "testplanname")) && n.get("parent_id").equals(project))
            return error(3034, "Test Plan (name:" + s(a, "testplanname") + ") already exists in Test Project (name:" + s(a, "testprojectname") + ")");
        String id = node("plan", s(a, "testplanname"), project, "notes", s(a, "notes"));
        planCases.put(id, new ArrayList<>());
        Map<String, Object> r = new HashMap<>();
        r.put("status", true);
        r.put("id", id);
        r.put("message", "Success!");
        r.put("additionalInfo", "");
        return new Object[] {r};
      }
    }

    /** A build name the plan already has answers that build's id, as TestLink does. */
    public Object[] createBuild(Map<String, Object> a) {
      synchronized (lock) {
        String plan = s(a, "testplanid");
        if (denied(a) || !planCases.containsKey(plan))
          return denied(a) ? error(2000, "invalid developer key") : error(3000, "Test plan ID (" + plan + ") does not exist");
        Map<String, Object> r = new HashMap<>();
        r.put("status", true);
        for (Map<String, Object> b : builds.values())
          if (b.get("testplan_id").equals(plan) && b.get("name").equals(s(a, "buildname"))) {
            r.put("id", b.get("id"));
            r.put("message", "Build name (" + b.get("name") + ") already exists (id:" + b.get("id") + ")");
            return new Object[] {r};
          }
        r.put("id", build(plan, s(a, "buildname"), s(a, "buildnotes")).get("id"));
        r.put("message", "Success!");
        return new Object[] {r};
      }
    }

    /**
     * Only the plan id and the case id are checked, and the project and version arguments are
     * ignored; real TestLink requires the test case version when adding a case to a plan.
     */
    public Object addTestCaseToTestPlan(Map<String, Object> a) {
      synchronized (lock) {
        String plan = s(a, "testplanid"), tc = s(a, "testcaseid");
        if (denied(a) || !planCases.containsKey(plan) || !nodes.containsKey(tc))
          return denied(a) ? error(2000, "invalid developer key") : error(3000, "Test plan (" + plan + ") or test case (" + tc + ") does not exist");
        if (!planCases.get(plan).contains(tc))
          planCases.get(plan).add(tc);
        Map<String, Object> r = new HashMap<>();
        r.put("operation", "addTestCaseToTestPlan");
        r.put("feature_id", plan + ":" + tc);
        r.put("status", true);
        r.put("message", "Success!");
        return r;
      }
    }

    /**
     * The answer holds only the name, the external id and the id twice, with no version, summary
     * or steps as real TestLink returns for a test case.
     */
    public Object[] getTestCase(Map<String, Object> a) {
      synchronized (lock) {
        String tc = a.get("testcaseid") != null ? s(a, "testcaseid") : find("case", null, s(a, "testcaseexternalid"));
        if (denied(a) || tc == null || !nodes.containsKey(tc))
          return denied(a) ? error(2000, "invalid developer key") : error(5040, "Test Case (" + s(a, "testcaseexternalid") + ") does not exist");
        Map<String, Object> r = copy(nodes.get(tc), "name", "external_id");
        r.put("testcase_id", tc);
        r.put("id", tc);
        return new Object[] {r};
      }
    }

    /** Records a result (p/f/b) of a case of the plan in one of its builds; overwrite replaces the last one. */
    public Object[] reportTCResult(Map<String, Object> a) {
      synchronized (lock) {
        String plan = s(a, "testplanid"), build = s(a, "buildid"), status = s(a, "status");
        String tc = a.get("testcaseid") != null ? s(a, "testcaseid") : find("case", null, s(a, "testcaseexternalid"));
        if (denied(a))
          return error(2000, "invalid developer key");
        if (!builds.containsKey(build) || !builds.get(build).get("testplan_id").equals(plan))
          return error(4000, "Build ID (" + build + ") does not exist for test plan (" + plan + ")");
        if (tc == null || !planCases.containsKey(plan) || !planCases.get(plan).contains(tc))
          return error(3030, "Test Case (" + tc + ") is not associated with Test Plan (" + plan + ")");
        if (!"p".equals(status) && !"f".equals(status) && !"b".equals(status))
          return error(6000, "Provided status (" + status + ") is not a valid status code");
        boolean overwrite = Boolean.TRUE.equals(a.get("overwrite"));
        if (overwrite)
          executions.removeIf(e -> e.get("testplan_id").equals(plan) && e.get("build_id").equals(build) && e.get("tcase_id").equals(tc));
        Map<String, Object> e = new HashMap<>();
        e.put("id", String.valueOf(nextExec++));
        e.put("testplan_id", plan);
        e.put("build_id", build);
        e.put("tcase_id", tc);
        e.put("status", status);
        e.put("notes", s(a, "notes") == null ? "" : s(a, "notes"));
        executions.add(e);
        Map<String, Object> r = new HashMap<>();
        r.put("status", true);
        r.put("operation", "reportTCResult");
        r.put("overwrite", overwrite);
        r.put("message", "Success!");
        r.put("id", e.get("id"));
        return new Object[] {r};
      }
    }

    /** The latest result of a case in the plan (in the build, when given), or [{id:-1}]. */
    public Object[] getLastExecutionResult(Map<String, Object> a) {
      synchronized (lock) {
        if (denied(a))
          return error(2000, "invalid developer key");
        String tc = a.get("testcaseid") != null ? s(a, "testcaseid") : find("case", null, s(a, "testcaseexternalid"));
        Map<String, Object> last = new HashMap<>();
        last.put("id", -1);
        for (Map<String, Object> e : executions)
          if (e.get("testplan_id").equals(s(a, "testplanid")) && e.get("tcase_id").equals(tc) && (a.get("buildid") == null || e.get("build_id").equals(s(a, "buildid"))))
            last = new HashMap<>(e);
        return new Object[] {last};
      }
    }
  }
}
