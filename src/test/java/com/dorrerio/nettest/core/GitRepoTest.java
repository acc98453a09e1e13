/*
 * Drives the git-repository endpoints against a bare repository that is made in a temporary folder
 * for each test. repo() first undoes any earlier import of project jfgitproj. It then creates the
 * bare repository and a working copy and pushes two bats files through commit(), which every later
 * change in the tests also goes through. importRepo() posts a clone request, and listed() and
 * cases() read back the repository row and its stored sequences. remove() undoes the import and
 * deletes every folder the server created for it.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.SchedulerTest.enc;
import static com.dorrerio.nettest.core.SchedulerTest.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.DBConnectionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.RefSpec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Git repositories as sources of test cases (NTGitRepoManagement, NTRemoteRepoDirectoryFetcher), on a local bare repository. */
public class GitRepoTest extends RestTestBase {
  /**
   * Temporary root that holds both the bare repository and the wc working copy; remove() deletes
   * it whole.
   */
  File dir;
  /**
   * Working copy on main whose commits are pushed by commit() to the bare repository.
   */
  Git work;
  /**
   * Filesystem path of the bare repository, used as the remote both by the pushes and by every
   * request sent to the server.
   */
  String url;

  @Before
  public void repo() throws Exception {
    // An import left by an earlier failed run would make listed() return the wrong row, so it is
    // removed before the repository is made.
    unimport();
    dir = Files.createTempDirectory("jfgit").toFile();
    url = new File(dir, "jfgitrepo.git").getPath();
    // Bare, with main as its initial branch, so that the push refspec main:main and the branch
    // names asserted later line up; it is closed at once because only its path is used afterwards.
    Git.init().setBare(true).setInitialBranch("main").setDirectory(new File(url)).call().close();
    work = Git.init().setInitialBranch("main").setDirectory(new File(dir, "wc")).call();
    // Three @test blocks in two files under tests/, so a whitelist import naming no folders yields
    // 3 test cases.
    commit("tests/jflogin/jflogin.bats", "@test \"login works\" {\n  true\n}\n\n@test \"logout works\" {\n  true\n}\n");
    commit("tests/jfcart/jfcart.bats", "@test \"add to cart\" {\n  true\n}\n");
  }

  void commit(String file, String text) throws Exception {
    File f = new File(dir, "wc/" + file);
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), text);
    // The pattern . stages every file of the working copy, so each commit holds all changes made
    // so far, not only the named file.
    work.add().addFilepattern(".").call();
    work.commit().setMessage(file).setAuthor("jf", "jf@localhost").call();
    // Pushing at once means the server's next clone or pull sees this commit with no further step.
    work.push().setRemote(url).setRefSpecs(new RefSpec("main:main")).call();
  }

  @After
  public void remove() throws Exception {
    unimport();
    // The tag rows named after the two test folders are removed here because unimport() leaves
    // them in place.
    DBConnectionManager.updateQuery("delete from nttagmetadata_1 where name in ('jflogin','jfcart')"); // the files' tags
    if (dir != null)
      FileUtils.deleteDirectory(dir);
    FileUtils.deleteDirectory(new File("repos/jfgitrepo"));
    FileUtils.deleteDirectory(new File(Config.getWorkPath(), "workspace/ntprojects/jfgitrepo__main__jfb")); // the second clone, which a removal of the shared configuration leaves
    // File.delete removes only an empty folder, so repos/ stays if other clones are still inside
    // it.
    new File("repos").delete(); // NTRemoteRepoDirectoryFetcher fetches into repos/ of the working directory
  }

  /**
   * Each listed repository of project jfgitproj is removed by sending that row back as a
   * one-element JSON array, URL-encoded by enc().
   */
  void unimport() {
    for (JsonElement r : JsonParser.parseString(get("getrepolist")).getAsJsonArray())
      if (r.getAsJsonObject().get("projName").getAsString().equals("jfgitproj"))
        get("removerepolist", "gitConfigId", enc("[" + r + "]"));
  }

  /**
   * Import with an empty project base, the default clone folder.
   */
  String importRepo(String listType, String testCases) {
    return importRepo(listType, testCases, "");
  }

  /**
   * Posts a clone of main with bats scripts; testCases names the folders the list keeps or drops,
   * and a non-empty base gives a separate clone, such as jfgitrepo__main__jfb for base jfb.
   */
  String importRepo(String listType, String testCases, String base) {
    return target("webapi/getbranchlists").request().post(javax.ws.rs.client.Entity.json("{\"repoUrl\":\"" + url + "\",\"username\":\"u\",\"password\":\"cA==\","
        + "\"action\":\"clone\",\"branch\":\"main\",\"typescript\":\"bats\",\"prjbase\":\"" + base + "\",\"prjName\":\"jfgitproj\",\"listType\":\"" + listType
        + "\",\"testcases\":\"" + testCases + "\"}"), String.class);
  }

  /**
   * First listed repository of project jfgitproj, or null when there is none, which the removal
   * check relies on.
   */
  JsonObject listed() {
    for (JsonElement r : JsonParser.parseString(get("getrepolist")).getAsJsonArray())
      if (r.getAsJsonObject().get("projName").getAsString().equals("jfgitproj"))
        return r.getAsJsonObject();
    return null;
  }

  /**
   * All stored sequences of one repository joined with commas in sequence order; string_agg gives
   * null when the repository has no rows.
   */
  String cases(int repo) throws Exception {
    return one("select string_agg(sequence, ',' order by sequence) from nttestcaserecord_1 where repoid = " + repo);
  }

  @Test
  public void repoIsClonedImportedPulledListedAndRemoved() throws Exception {
    // Without an action, getbranchlists only lists the remote's branches.
    assertEquals("{\"branches\":[\"main\"]}", target("webapi/getbranchlists").request().post(javax.ws.rs.client.Entity.json("{\"repoUrl\":\"" + url
        + "\",\"username\":\"u\",\"password\":\"cA==\"}"), String.class));
    assertTrue(importRepo("whitelist", "").startsWith("{\"status\":\"pass\",\"msg\":\"Imported Successfully\""));
    JsonObject repo = listed();
    int id = repo.get("id").getAsInt();
    // Where the import clones the repository: a folder named after the repository and the branch.
    File clone = new File(Config.getWorkPath(), "workspace/ntprojects/jfgitrepo__main");
    // url, branch, type and the clone's existence are compared as one string, so a failure shows
    // all four values.
    assertEquals(url + " main bats " + clone.isDirectory(), repo.get("repoUrl").getAsString() + " " + repo.get("branch").getAsString() + " " + repo.get("type").getAsString() + " true");
    // Two tests in jflogin.bats plus one in jfcart.bats give 3.
    assertEquals("{\"" + id + "\":3}", get("getscriptimportedcaeslist", "repoId", "" + id));
    // Script paths are stored relative to the workspace; min picks jfcart because it sorts before
    // jflogin.
    assertEquals("ntprojects/jfgitrepo__main/tests/jfcart/jfcart.bats", one("select min(scripturl) from nttestcaserecord_1 where repoid = " + id));
    assertTrue(get("geturldata").contains("\"" + url + "\""));
    assertTrue(get("getGitConfigAndTestLinkData").contains("\"projName\":\"jfgitproj\",\"repoUrl\":\"" + url + "\""));
    commit("docs/readme.md", "notes\n"); // a second top folder, walked before tests/
    // Request left open after endDepth, so each call appends its own depth and the closing brace.
    String tree = "{\"remoteurl\":\"" + url + "\",\"branch\":\"main\",\"username\":\"u\",\"password\":\"cA==\",\"startDepth\":1,\"endDepth\":";
    String docs = "[{\"label\":\"docs\",\"data\":\"docs Folder\",\"name\":\"docs\",\"path\":\"docs\",\"children\":[]},{\"label\":\"tests\",\"data\":\"tests Folder\",\"name\":\"tests\",\"path\":\"tests\",\"children\":[";
    // Depth 2 lists both test folders under tests, jfcart before jflogin, while docs holds only a
    // file and so has no children.
    assertEquals(docs + "{\"label\":\"jfcart\",\"data\":\"jfcart Folder\",\"name\":\"jfcart\",\"path\":\"tests/jfcart\",\"children\":[]},"
        + "{\"label\":\"jflogin\",\"data\":\"jflogin Folder\",\"name\":\"jflogin\",\"path\":\"tests/jflogin\",\"children\":[]}]}]", post("getDirectoryStructure", tree + "2}"));
    // Depth 1 stops at the top folders, leaving tests with an empty children list.
    assertEquals(docs + "]}]", post("getDirectoryStructure", tree + "1}"));
    // from the second level: its folders, each with its path
    assertEquals("[{\"label\":\"jfcart\",\"data\":\"jfcart Folder\",\"name\":\"jfcart\",\"path\":\"tests/jfcart\",\"children\":[]},"
        + "{\"label\":\"jflogin\",\"data\":\"jflogin Folder\",\"name\":\"jflogin\",\"path\":\"tests/jflogin\",\"children\":[]}]",
        post("getDirectoryStructure", tree.replace("\"startDepth\":1", "\"startDepth\":2") + "2}"));

    // a pull re-imports after a change: the new test case is added, the others are found again
    commit("tests/jfcart/jfcart.bats", "@test \"add to cart\" {\n  true\n}\n@test \"empty cart\" {\n  true\n}\n");
    JsonObject pulled = JsonParser.parseString(get("getgitPull", "ntrepoid", "" + id, "extension", "bats")).getAsJsonObject();
    String data = pulled.get("data").getAsString();
    // Splitting with limit -1 gives n+1 parts for n matches: 1 success for the new empty cart case
    // and 3 duplicate messages for the cases already stored.
    assertEquals("pass 1 3", pulled.get("status").getAsString() + " " + (data.split("\"success\"", -1).length - 1) + " " + (data.split("Duplicate sequence", -1).length - 1));
    // The 3 earlier cases plus the new one.
    assertEquals("{\"" + id + "\":4}", get("getscriptimportedcaeslist", "repoId", "" + id));
    assertTrue(cases(id).contains("{\"name\":\"empty cart\",\"type\":\"shell\"}"));
    // no change: nothing is imported
    assertEquals("{\"status\":\"pass\",\"msg\":\"Repository pulled successfully.\",\"data\":null}", get("getgitPull", "ntrepoid", "" + id, "extension", "bats"));
    // a pull of a repository whose clone is gone clones it again
    FileUtils.deleteDirectory(clone);
    // With the clone folder gone, the pull clones and checks out again instead of pulling.
    assertTrue(get("getgitPull", "ntrepoid", "" + id, "extension", "bats").startsWith("{\"status\":\"pass\",\"msg\":\"Successfully cloned and checked out branch: main\""));
    assertTrue(new File(clone, "tests/jfcart/jfcart.bats").isFile());

    // Folder made here only so that deleteSubprojectFile can be seen removing it.
    File migrated = new File(Config.getWorkPath(), "workspace/admin/system/dorrerio/netautomator/jfgitrepo__main");
    migrated.mkdirs();
    assertEquals("true", post("deleteSubprojectFile", "[{\"username\":\"\",\"gitUrl\":\"" + url + "\",\"branch\":\"main\",\"projectbase\":\"null\"}]"));
    assertFalse(migrated.exists());

    // listed() returns the same row object that getrepolist gives, so this removal sends what
    // unimport() would send.
    assertEquals("true", get("removerepolist", "gitConfigId", enc("[" + listed() + "]")));
    // After removal, the imported-case list is empty, listed() gives null and the clone folder no
    // longer exists.
    assertEquals("{} null false", get("getscriptimportedcaeslist", "repoId", "" + id) + " " + listed() + " " + clone.exists());
    // The appended x names a path with no repository, so the branch listing answers with an error
    // text instead of JSON.
    assertTrue(target("webapi/getbranchlists").request().post(javax.ws.rs.client.Entity.json("{\"repoUrl\":\"" + url + "x\",\"username\":\"u\",\"password\":\"cA==\"}"), String.class)
        .startsWith("Error fetching branches: "));
  }

  /** With test-case folder names given, a whitelist imports only the files in those folders, a blacklist all but those. */
  @Test
  public void whiteAndBlackListsChooseTheTestCaseFolders() throws Exception {
    importRepo("whitelist", "jflogin");
    int white = listed().get("id").getAsInt();
    // jflogin holds two tests, so the whitelist stores both and cases() joins them in sequence
    // order.
    assertEquals("[{\"name\":\"login works\",\"type\":\"shell\"}],[{\"name\":\"logout works\",\"type\":\"shell\"}]", cases(white));
    importRepo("blacklist", "jflogin", "jfb"); // another clone
    // The blacklist import is taken as the project's row with the largest id, since it was added
    // last.
    int black = Integer.parseInt(one("select max(id) from ntrepo_1 where project_name = 'jfgitproj'"));
    // All folders but jflogin: only the single test of jfcart.
    assertEquals("[{\"name\":\"add to cart\",\"type\":\"shell\"}]", cases(black));
    // the two share the url and branch, so one git configuration: a pull of each keeps to its own list
    commit("tests/jfcart/jfcart.bats", "@test \"add to cart\" {\n  true\n}\n@test \"empty cart\" {\n  true\n}\n");
    get("getgitPull", "ntrepoid", "" + black, "extension", "bats");
    // The blacklist's pull adds the new jfcart test but none of jflogin's.
    assertEquals("[{\"name\":\"add to cart\",\"type\":\"shell\"}],[{\"name\":\"empty cart\",\"type\":\"shell\"}]", cases(black));
  }
}
