/*
 * Three TestNG checks with set outcomes: an arithmetic check that passes, one that always fails,
 * and one that opens page.html in headless Chromium and checks its title and the text of the
 * element with id greeting.
 */
package ntimport;

import java.io.File;

import org.openqa.selenium.By;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.Assert;
import org.testng.annotations.Test;

/** Run from a test plan only (its name keeps it out of surefire's default includes). */
public class DemoChecks {

  @Test
  public void adds() {
    Assert.assertEquals(2 + 2, 4);
  }

  @Test
  public void failsOnPurpose() {
    Assert.assertEquals("actual", "expected", "fails on purpose");
  }

  @Test
  public void readsLocalPage() {
    // Chromium and chromedriver are taken from fixed /usr/bin paths, so this check needs both
    // installed there.
    ChromeOptions o = new ChromeOptions().setBinary("/usr/bin/chromium")
        .addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking");
    ChromeDriver d = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), o);
    try {
      // page.html is resolved against the JVM's working directory, so the run must start in the
      // folder that holds it.
      d.get(new File("page.html").getAbsoluteFile().toURI().toString());
      Assert.assertEquals(d.getTitle(), "NetTest demo");
      Assert.assertEquals(d.findElement(By.id("greeting")).getText(), "Hello");
    } finally {
      // quit runs in finally, so the browser and driver processes end even when an assertion above
      // throws.
      d.quit();
    }
  }
}
