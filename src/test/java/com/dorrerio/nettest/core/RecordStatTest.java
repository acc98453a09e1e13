/*
 * Feeds NTRecordStat hand-built generation results and reads back what it stores, through the
 * testcasedetail endpoint and through SQL on the tag table. cycle() builds one result holding one
 * test case, so two cycles with the same pages carry equal test cases; the first test relies on
 * this to check that a later cycle is folded into the earlier one. Each test deletes its rows by
 * ticid before it runs.
 */
package com.dorrerio.nettest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.dorrerio.nettest.util.DBConnectionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Test cases stored by NTRecordStat (the schema's nttestcaserecord_1 column order) read back through /testcasedetail. */
public class RecordStatTest extends RestTestBase {

  /**
   * Apart from ticid and the page names, every field is fixed, so two calls with the same pages
   * give equal test cases.
   */
  private static NetTest.TRGenerationProgressInfo cycle(String ticid, String... pages) {
    NetTest.TestCaseInfo tc = new NetTest.TestCaseInfo();
    tc.sequence = new ArrayList<>();
    for (String p : pages) {
      NetTest.SeqInfo s = new NetTest.SeqInfo();
      s.name = p;
      s.type = "page";
      tc.sequence.add(s);
    }
    tc.sidList = Arrays.asList("101_1", "102_1");
    tc.priority = "P2";
    tc.tags = new int[] {1};
    tc.weight = 2;
    tc.estimatedTime = 4000L;
    NetTest.TRGenerationProgressInfo info = new NetTest.TRGenerationProgressInfo();
    info.testid = ticid;
    info.mode = "replay";
    info.result = new ArrayList<>(Arrays.asList(tc));
    return info;
  }

  @Test
  public void storesTestCaseAndFoldsTheSameSequenceOfALaterCycle() throws Exception {
    for (String t : new String[] {"nttestcaserecord_1", "ntduplicatetestcase_1"})
      DBConnectionManager.updateQuery("delete from " + t + " where ticid like 'rst-%'");
    NTRecordStat stat = new NTRecordStat();
    for (String ticid : new String[] {"rst-1", "rst-2"}) {
      NetTest.TRGenerationProgressInfo info = cycle(ticid, "rstHome", "rstCart");
      stat.writeTempRecordInCSV(info);
      // The insert returns true for both cycles, even though the second stores no new row.
      assertTrue(stat.insertUniqTestCasesInDB(info));
    }
    String first = get("testcasedetail", "testCaseId", "rst-1", "includeDuplicate", "false");
    assertTrue(first, first.contains("rstCart") && first.contains("101_1") && first.contains("\"priority\":\"P2\""));
    // the second cycle's test case is a duplicate of the first: it is not stored again, but listed through ntduplicatetestcase
    String second = get("testcasedetail", "testCaseId", "rst-2", "includeDuplicate", "true");
    assertTrue(second, second.contains("rstCart") && second.contains("\"ticid\":\"rst-1\""));
    // Only the row of rst-1 exists; the duplicate from rst-2 is kept in ntduplicatetestcase_1
    // instead.
    assertEquals(1, count("select count(*) from nttestcaserecord_1 where ticid like 'rst-%'"));
  }

  @Test
  public void countsEachTagsDuplicatesAmongItsOwnTestCases() throws Exception {
    String clean = "delete from nttestcaserecord_1 where ticid = 'rst-tag'; delete from nttagrecord_1 where ticid = 'rst-tag'";
    DBConnectionManager.updateQuery(clean);
    // Two rows under one ticid, each with one tag; only the second is flagged as a duplicate.
    DBConnectionManager.updateQuery("insert into nttestcaserecord_1 (ticid,tags,priority,duplicate,sequence,completesequence,sidlist) values"
        + " ('rst-tag','{97001}','1',0,'[]','[]','{s1}'), ('rst-tag','{97002}','1',1,'[]','[]','{s2}')");
    NTRecordStat stat = new NTRecordStat();
    // insertTagRecord is called on the same instance after rst-tag's test cases have been loaded.
    stat.loadUniqTestCase("rst-tag");
    stat.insertTagRecord();
    // tag:count:duplicate, the duplicate test case counted only under its own tag
    assertEquals("97001:1:0 97002:0:1", RepositoryTest.one("select string_agg(tagid || ':' || count || ':' || duplicate, ' ' order by tagid) from nttagrecord_1 where ticid = 'rst-tag'"));
    DBConnectionManager.updateQuery(clean);
  }

  /**
   * Reads the first column of the first row as an int; the query must return at least one row.
   */
  private static int count(String sql) throws Exception {
    java.sql.ResultSet rs = DBConnectionManager.executeQuery(sql);
    rs.next();
    return rs.getInt(1);
  }
}
