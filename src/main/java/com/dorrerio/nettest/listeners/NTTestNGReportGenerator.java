/*
 * Walks every suite result once TestNG finishes, collects the passed, failed and skipped results
 * of each test context into one text buffer, and writes it to a single file, replacing any earlier
 * one.
 */
package com.dorrerio.nettest.listeners;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.testng.IReporter;
import org.testng.IResultMap;
import org.testng.ISuite;
import org.testng.ISuiteResult;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.xml.XmlSuite;

/**
 * The report listener that NTTestNGExecutor names in each run's testng.xml beside
 * NTTestNGExecutionRuntimeReport (its source was not shipped): one line per test result,
 * "class.method|Passed/Failed/Skipped|milliseconds", in NTTestNGReport.txt of TestNG's output folder.
 */
public class NTTestNGReportGenerator implements IReporter {
  @Override
  public void generateReport(List<XmlSuite> xmlSuites, List<ISuite> suites, String outputDirectory) {
    StringBuilder sb = new StringBuilder();
    for (ISuite s : suites)
      for (ISuiteResult r : s.getResults().values()) {
        ITestContext c = r.getTestContext();
        String[] status = {"Passed", "Failed", "Skipped"};
        // status[i] and maps[i] are paired by index, so the two arrays must stay in the same
        // order.
        IResultMap[] maps = {c.getPassedTests(), c.getFailedTests(), c.getSkippedTests()};
        // Within a context, passed results come first, then failed, then skipped; the duration is
        // end minus start, e.g. start 1000 and end 1250 give 250.
        for (int i = 0; i < maps.length; i++)
          for (ITestResult t : maps[i].getAllResults())
            sb.append(t.getMethod().getQualifiedName()).append('|').append(status[i]).append('|')
                .append(t.getEndMillis() - t.getStartMillis()).append(System.lineSeparator());
      }
    try {
      // createDirectories does nothing when the folder exists; getBytes encodes with the platform
      // charset.
      Files.createDirectories(Paths.get(outputDirectory));
      Files.write(Paths.get(outputDirectory, "NTTestNGReport.txt"), sb.toString().getBytes());
    } catch (IOException e) {
      // A write failure is rethrown unchecked, so it surfaces through TestNG instead of being
      // ignored.
      throw new RuntimeException(e);
    }
  }
}
