/*
 * Pins down behaviour of Config, ExecutionDateTime, CmdExec and NTUtils that other code relies on,
 * using the shipped settings file and the machine's shell.
 */
package com.dorrerio.nettest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;

/** Rules the jobs rest on in the project's own util classes. */
public class UtilRulesTest {

  @Test
  public void settingsComeFromTheShippedFileAndMissingKeysReadEmpty() {
    assertEquals("1", Config.getClientId());
    assertEquals("dorrerio", Config.getValue("pgsql.username"));
    // A missing key reads as an empty string rather than null.
    assertEquals("", Config.getValue("no.such.key"));
    assertEquals("1", Config.getRumClientId());
    assertEquals(Config.getWorkPath() + "/hpd", Config.getHPDRootPath());
    // page dumps of this machine are under the work folder's controller; another host needs the setting
    assertEquals(new File(Config.getWorkPath()).getName(), Config.getPagedumpControllerName("http://127.0.0.1:80"));
    // A value that is not a parseable address yields null.
    assertNull(Config.getPagedumpControllerName("not an address"));
  }

  @Test
  public void datesConvertBothWaysInTheGivenOffset() {
    long t = ExecutionDateTime.convertFormattedDateToMilliscond("01/02/24 10:30:00", "MM/dd/yy HH:mm:ss", "GMT+05:30");
    // Worked example: 10:30 at +05:30 is 05:00 UTC on 2 Jan 2024, which is 1704067200 s + 86400 s
    // + 18000 s = 1704171600 s.
    assertEquals(1704171600000L, t);
    assertEquals("01/02/24 05:00:00", ExecutionDateTime.convertDateTimeStampToFormattedString(t, "MM/dd/yy HH:mm:ss", "UTC+00:00"));
    // The same instant at GMT-05:00 falls at midnight.
    assertEquals("01/02/24 00:00:00", ExecutionDateTime.convertDateTimeStampToFormattedString(t, "MM/dd/yy HH:mm:ss", TimeZone.getTimeZone("GMT-05:00")));
    String local = ExecutionDateTime.getSystemTimeZoneGMTOffset();
    // Formatting and parsing with the system offset must return the same milliseconds.
    assertEquals(t, ExecutionDateTime.convertFormattedDateToMilliscond(
        ExecutionDateTime.convertDateTimeStampToFormattedString(t, "MM/dd/yy HH:mm:ss", local), "MM/dd/yy HH:mm:ss", local));
  }

  @Test
  public void commandOutputLinesAndErrors() throws Exception {
    CmdExec exec = new CmdExec();
    // The output comes back one line per element, without trailing newlines.
    assertEquals(java.util.Arrays.asList("a", "b"), exec.getResultByCommand("printf", "'a\\nb\\n'", 0, "dorrerio", null));
    // a failing command ends with the ERROR line the callers test for
    Vector<String> failed = exec.getResultByCommand("ls", "/no/such/dir", 0, null, "root");
    assertTrue(failed.lastElement(), failed.lastElement().startsWith("ERROR"));
    // mode 1 merges stderr into the lines
    assertTrue(exec.getResultByCommand("echo", "out; echo err 1>&2", 1, null, null).contains("err"));
    File out = File.createTempFile("cmdexec", ".txt");
    // The > in the arguments is carried out as a redirect, so the argument string goes through a
    // shell.
    exec.getResultByCommand("echo", "redirected > " + out, 0, null, null);
    assertEquals("redirected", Files.readAllLines(out.toPath()).get(0));
    out.delete();
  }

  @Test
  public void durationsAndRecordedValues() {
    // Worked example: 1 h = 3600000 ms, 2 min = 120000 ms and 3.5 s = 3500 ms add up to 3723500; a
    // bare number like 75 counts as seconds.
    assertEquals(3723500, NTUtils.ConvertDurarionToMiliSec("01:02:03.5"));
    assertEquals(75000, NTUtils.ConvertDurarionToMiliSec("75"));
    // 3723 s splits into 1 h, 2 min, 3 s.
    assertEquals("01:02:03", NTUtils.calculateTime(3723));
    assertEquals("01:02:03.534", NTUtils.convMilliSecToStr(3723534));
    // Milliseconds survive the round trip through the string form.
    assertEquals(3723534, NTUtils.ConvertDurarionToMiliSec(NTUtils.convMilliSecToStr(3723534)));
    // recorded input values are the reversed text in Base64, standard or URL-safe, padded or not
    assertEquals("secret?", NTUtils.revertString(NTUtils.base64Decode("P3RlcmNlcw")));
    // The padded and unpadded forms decode to the same text.
    assertEquals("secret?", NTUtils.revertString(NTUtils.base64Decode("P3RlcmNlcw==")));
  }
}
