/*
 * Provides a shared base for Selenium-driven checks. The first construction of any subclass
 * configures a log4j logger and loads two property sets from the work path into static fields, and
 * every later instance reuses them. Subclasses then use the helpers to read single values from an
 * env.properties file under the working directory, save a PNG capture of a page, and compare
 * strings with a logged outcome.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.Assert;

public abstract class NTSeleniumBase extends  NTExecutor
{
  public static Properties env = null;
  /**
   * These fields are filled at most once per JVM by initConfig, and log by initLogs, and are then
   * shared by all subclass instances.
   */
  public static Properties config = null;
  public static Properties data   = null;
  public static Logger log = null;
  
  /**
   * The file is re-read on every call and not cached. A missing file, an unreadable file or an
   * absent name all give null, and any exception is only printed.
   */
  protected static String getPropertyValue(final String propertyName)
  {
    FileInputStream fileInput = null;
    Properties properties = null;
    String propertyValue = null;
    
    try
    {
      File file = new File(System.getProperty("user.dir") + File.separator + "config" + File.separator + "env.properties");
      fileInput = new FileInputStream(file);
      properties = new Properties();
      properties.load(fileInput);
      propertyValue = properties.getProperty(propertyName);
    }
    catch(final Exception e)
    {
      System.out.println(e.getMessage());
    }
    
    return propertyValue;
  }
  
  /**
   * Both steps are guarded by null checks under the class lock, so constructions after the first
   * one change nothing.
   */
  protected NTSeleniumBase()
  {
    initLogs();
    initConfig();
  }
  
  private static synchronized void initLogs()
  {
    if (log == null)
    {
      DOMConfigurator.configure(Config.getWorkPath() + "/webapps/sys/nettest/log4j.xml");
      log = Logger.getLogger("dorrerio");
      log.info("Logger is initialized..");
      log.info("user Dir "+ System.getProperty("user.dir"));
    }
  }
  /**
   * If config.properties fails to open, config stays an empty Properties and data stays null. If
   * only data.properties fails, data stays empty. In both cases config is no longer null, so no
   * later construction tries again.
   */
  private static synchronized void initConfig()
  {
    if(config == null)
    {
    try
    {
      config = new Properties();
      String CONFIG_FILE_LOCATION = Config.getWorkPath() + "/webapps/sys/nettest/" + "config.properties";
      FileInputStream fs = new FileInputStream(CONFIG_FILE_LOCATION);
      config.load(fs);
      
      data = new Properties();
      String DATA_FILE_LOCATION = Config.getWorkPath() + "/webapps/sys/nettest/" + "data.properties";
      FileInputStream fd = new FileInputStream(DATA_FILE_LOCATION);
      data.load(fd);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    }
  }
  
  protected String getScreenshotSavePath()
  {
    String tempScreenshotPath = System.getProperty("user.dir") + File.separator + "screenshot" + File.separator ;
    File dirScreenshotPath = new File(tempScreenshotPath);
    dirScreenshotPath.mkdirs();
    return dirScreenshotPath.getAbsolutePath();
  }
  
  protected void getScreenshot(final WebDriver driver)
  {
    // The stamp has seventeen digits, from the year down to milliseconds, so file names sort in
    // time order. A second capture in the same millisecond targets an existing file, which
    // Files.copy refuses, and that surfaces as the RuntimeException below.
    String filename = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    String imageName = getScreenshotSavePath() + File.separator + filename + ".png";
    
    try
    {
      // A driver without screenshot support is skipped with nothing logged.
      if(driver instanceof TakesScreenshot)
      {
        File scrFile = ((TakesScreenshot)driver).getScreenshotAs(OutputType.FILE);
        // kept under the name logged below (the capture is a temporary file)
        java.nio.file.Files.copy(scrFile.toPath(), new File(imageName).toPath());
        log.error("Captured Screenshot for Failure: " + imageName);
      }
    }
    catch (Exception e)
    {   
      throw new RuntimeException(e);
    }
  }
  
  protected void assertStrings(final String actualValue, final String expectedValue)
  {
    try
    {
      Assert.assertEquals(actualValue, expectedValue);
      log.info("Actual string: [ " + actualValue + " ] does match with Expected string: [ " + expectedValue + " ]");
    }
    catch(final AssertionError e)
    {
      // After logging both values, Assert.fail() raises a new AssertionError that does not carry
      // the original comparison message.
      log.error("Actual string: [ " + actualValue + " ] does not match with Expected string: [ " + expectedValue + " ]");
      Assert.fail();
    }
  }
}
