/*
 * TestNG tests on NTSeleniumBase sharing one headless Chromium driver, which is made when the
 * instance is built and quit after the class. They read the title of page.html from the working
 * folder, fail a comparison on purpose, and take a screenshot.
 */
package ntimport;

import java.io.File;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.annotations.AfterClass;
import org.testng.annotations.Test;

import com.dorrerio.nettest.core.NTSeleniumBase;

/** A test on the tool's base class (ntDB.jar, patched into the pom on import); run from a test plan only. */
public class BaseChecks extends NTSeleniumBase {
  /**
   * The driver starts when the instance is constructed, so the chromedriver and chromium paths
   * must exist before any test runs.
   */
  ChromeDriver d = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(),
      new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking"));

  @Test
  public void readsTitle() {
    d.get(new File("page.html").getAbsoluteFile().toURI().toString());
    assertStrings(d.getTitle(), "NetTest demo");
  }

  @Test
  public void mismatchesOnPurpose() {
    // This comparison is meant to fail, so the run records a mismatch.
    assertStrings("actual", "expected");
  }

  @Test
  public void takesScreenshot() {
    d.get(new File("page.html").getAbsoluteFile().toURI().toString());
    getScreenshot(d);
  }

  @AfterClass
  public void quit() {
    // Quits the one shared browser after all tests of the class.
    d.quit();
  }
}
