/*
 * Wraps a Selenium WebDriver in keyword-style steps, each named nt_ something. Most steps find an
 * element from a locator kind ("ByXpath", "ByCssSelector" or "ById") and a locator string, do one
 * browser action or check, print a pipe-delimited status record to standard output and return
 * true. When an Exception escapes, most of them print a failure record and rethrow it. Steps pass
 * numbers to each other through the static Float fields: nt_calculation, nt_calculationsc1 and
 * nt_calculation1 store values there, and nt_datacheckelements, nt_datacheckelements1 and
 * nt_dataverifysc1 later compare page numbers against them, so the storing step must run first.
 * Text moves between steps through files: random.properties links nt_copytextforruntime to
 * nt_verifycontenttrim, and link4.properties links nt_copytexte2e to nt_entertext and
 * nt_entertextendtoend.
 */
package com.dorrerio.nettest.migration;

import com.dorrerio.nettest.util.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * An instance holds only the driver and the last loaded Properties. Everything else a step
 * produces goes into the static fields or into files, and those are the only ways steps share
 * results.
 */
public class NTActionmethods
{
	  /**
	   * Results of the latest nt_calculation for the matching LVal name. They stay null until that
	   * step stores them, and DataCrossCheck unboxes them, so a check that runs before any store
	   * throws NullPointerException. Because they are static, every instance and thread shares
	   * them.
	   */
	  public static Float Average;
	  public static Float Minimum;
	  public static Float Maximum;
	  public static Float Last;
	  /**
	   * Numbered slots. CalculationP assigns them and Calculation1 adds to them. DataCrossCheck1
	   * and DataCrossCheck12 read them. Calculation1 and DataCrossCheck1 only handle Variable1 and
	   * Variable2, while CalculationP and DataCrossCheck12 handle all nine.
	   */
	  public static Float Variable2;
	  public static Float Variable1;
	  public static Float Variable3;
	  public static Float Variable4;
	  public static Float Variable5;
	  public static Float Variable6;
	  public static Float Variable7;
	  public static Float Variable8;
	  public static Float Variable9;

	  /**
	   * The browser session every step acts on. Only the constructor sets it, so after
	   * nt_closebrowser quits the session, any later step on this instance fails.
	   */
	  private WebDriver driver;
	  
	  /**
	   * Stores the driver as given, with no check. A null driver shows up only as a
	   * NullPointerException in the first step that uses it.
	   */
	  public NTActionmethods(WebDriver driver)
	  {
		  System.out.println("NTActionmethods constructor is called");
		  this.driver = driver;
	  }

	  /**
	   * Each property read or write below replaces this field, so it holds only the file touched
	   * last. Callers get values from return results, not from this field.
	   */
	  Properties prop;


/**
 * Does no browser work. It only prints a success record and appends testlinkid as an extra
 * pipe-separated field after the status text.
 */
public boolean nt_settestlinkid(String scname,String fnName,String testlinkid)
{
		String Status = "Failed";
		String Msg = "nt_settestlinkid having testlinkid "+testlinkid+"";
		try
		{			
			Status="Passed";
			Msg="nt_settestlinkid executed successfully";
			// Record layout used by the steps: a leading -1, the script name, the function name,
			// two NA fields, eight -1 placeholders, then "Status=...; MSG=...". This method adds
			// one more field holding the test link id.
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+"|"+"" +testlinkid+"");
			return true;
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"failed with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}


/**
 * Clicks the element only when it does not report itself as expanded. An element that is already
 * expanded fails the step instead of being toggled shut.
 */
public boolean nt_expand(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status = "Failed";
		String Msg = "nt_expand failed "+Locator+" = "+LocatorValue+"";
		try
		{	
			WebElement ele;

			// The locator kind must match one of three names exactly and case-sensitively.
			// Anything else, including "byxpath", throws IllegalArgumentException, which the catch
			// logs and rethrows. The lookup does not wait, so the element must already be in the
			// DOM.
			if(Locator.equals("ByXpath"))
				ele = driver.findElement(By.xpath(LocatorValue));
			else if(Locator.equals("ByCssSelector"))
				ele = driver.findElement(By.cssSelector(LocatorValue));
			else if(Locator.equals("ById"))
				ele = driver.findElement(By.id(LocatorValue));
			else
				throw new IllegalArgumentException("Invalid identifier: " + Locator);

			// Boolean.parseBoolean returns true only for "true" in any letter case. A missing
			// aria-expanded attribute (null) or the value "false" therefore counts as collapsed,
			// and the step goes on to the click.
			if(Boolean.parseBoolean(ele.getAttribute("aria-expanded")))
				throw new IllegalStateException("Element is already expanded");
			
			// A single click is assumed to open the element. The step does not re-read
			// aria-expanded afterwards, so it passes even if the click had no visible effect.
			ele.click();
			
			Status="Passed";
			Msg="nt_expand executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch(Exception e)
		{
			// The failure record reuses the Msg set before the try, so it names the locator that
			// failed, followed by the exception's simple class name, such as
			// NoSuchElementException.
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			// Rethrowing e needs no throws clause because the try block can only raise unchecked
			// exceptions. Adding a call that throws a checked exception would make the signature
			// need one.
			throw (e);
		}
}


/**
 * Loads url, then waits up to 20 seconds for document.readyState to become "complete". There is no
 * try block, so a load error or TimeoutException propagates without any failure record being
 * printed.
 */
public boolean nt_browse(String scname,String fnName, String url)
{
	String Status = "Failed";
	String Msg = "nt_browse ";

	driver.get(url);
	
	// Only this readiness poll uses the wait. The driver's own page-load handling inside get has
	// already returned before polling starts.
	WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));

	// WebDriverWait polls this anonymous condition at its default interval until it returns true
	// or the timeout passes. Any other readyState, such as "interactive", keeps it polling.
	wait.until(new ExpectedCondition<Boolean>()
	{
        public Boolean apply(WebDriver driver)
        {
            return ((JavascriptExecutor) driver).executeScript("return document.readyState").equals("complete");
        }
    });

	Status="Passed";
	System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+"executed successfully ");
	return true;
}




/**
 * Waits for the page to finish loading, then for the element to be displayed and enabled, then
 * clicks the element that wait returns. Each until call gets its own full 20 seconds, so the worst
 * case before a TimeoutException is about 40 seconds.
 */
public boolean nt_click(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status = "Failed";
		String Msg = "nt_click failed "+Locator+" = "+LocatorValue+"";
		try
		{			
			// One wait object serves both until calls in the chosen branch. Each call restarts the
			// 20-second timeout.
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
			WebElement ele;

			if(Locator.equals("ByXpath"))
			{
				wait.until(new ExpectedCondition<Boolean>()
				{
			        public Boolean apply(WebDriver driver)
			        {
			            return ((JavascriptExecutor) driver).executeScript("return document.readyState").equals("complete");
			        }
			    });

				// elementToBeClickable returns the element once it is displayed and enabled. It
				// does not check whether another element covers it, so the click can still fail
				// with ElementClickInterceptedException, which is logged and rethrown.
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
				ele.click();
			}

			else if(Locator.equals("ByCssSelector"))
			{
				wait.until(new ExpectedCondition<Boolean>()
				{
			        public Boolean apply(WebDriver driver)
			        {
			            return ((JavascriptExecutor) driver).executeScript("return document.readyState").equals("complete");
			        }
			    });
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
				ele.click();
			}

			else if(Locator.equals("ById"))
			{
				wait.until(new ExpectedCondition<Boolean>()
				{
			        public Boolean apply(WebDriver driver)
			        {
			            return ((JavascriptExecutor) driver).executeScript("return document.readyState").equals("complete");
			        }
			    });
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
				ele.click();
			}

			else
				throw new IllegalArgumentException("Invalid identifier: " + Locator);

			Status="Passed";
			Msg="nt_click executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * Waits only until the element is visible and then discards it; the step just proves visibility.
 * length is in milliseconds, and the ById branch leaves the try normally instead of returning
 * inside it, with the same result.
 */
public boolean nt_waitforvisibility(String scname,String fnName, String Locator, String LocatorValue,long length)
{
		String Status = "Failed";
		String Msg = "nt_waitforvisibility failed "+Locator+" = "+LocatorValue+"";
		try{

		// Integer division truncates to whole seconds. 2500 gives a 2-second wait, 1999 gives 1
		// second, and anything under 1000 gives 0 seconds, so the condition is checked about once
		// before timing out.
		long time=length/1000;
		WebElement ele;
		// The conversion to seconds happens before the locator kind is checked, so a bad kind
		// fails without waiting.
		WebDriverWait wait = new WebDriverWait(driver,Duration.ofSeconds(time));

		if(Locator.equals("ByXpath"))
		{
		ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(LocatorValue)));
		Status="Passed";
		Msg="nt_waitforvisibility executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ByCssSelector"))
		{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(LocatorValue)));
			Status="Passed";
			Msg="nt_waitforvisibility executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ById"))
		{
		// Unlike the two branches above, this one does not return inside the try. It falls through
		// to the final return true with the same outcome.
		ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(LocatorValue)));
		Status="Passed";
		Msg="nt_waitforvisibility executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		}

		else
		throw new IllegalArgumentException("Invalid identifier: " + Locator);

		}catch(Exception e){
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
		}
		// Only the ById path reaches this line. The other branches return earlier, and an unknown
		// kind throws.
		return true;
		}


/**
 * Same millisecond-to-seconds rule as nt_waitforvisibility, but it waits for the element to be
 * displayed and enabled instead of only displayed. The element found is not used afterwards.
 */
public boolean nt_waitforclickability(String scname,String fnName, String Locator, String LocatorValue,long length)
{
		String Status = "Failed";
		String Msg = "nt_waitforclickability failed "+Locator+" = "+LocatorValue+"";
		try{

		// 1500 ms becomes a 1-second timeout, because the fraction is dropped by integer division.
		long time=length/1000;
		WebElement ele;
		WebDriverWait wait = new WebDriverWait(driver,Duration.ofSeconds(time));
		if(Locator.equals("ByXpath"))
		{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
		Status="Passed";
		Msg="nt_waitforclickability executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ByCssSelector"))
		{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
		Status="Passed";
		Msg="nt_waitforclickability executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		return true;
		}

		else if(Locator.equals("ById"))
		{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
		Status="Passed";
		Msg="nt_waitforclickability executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		}

		else
		throw new IllegalArgumentException("Invalid identifier: " + Locator);

		}catch(Exception e){
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
		}
		return true;
		}

/**
 * Replaces a field's content. It waits up to 20 seconds for the element to be clickable, sends
 * Ctrl+A, clears the element and types Text.
 */
public boolean nt_sendkeys(String scname,String fnName, String Locator, String LocatorValue, String Text)
{
		String Status = "Failed";
		String Msg = "nt_sendkeys failed with exception ";
		try{
		WebElement ele;
			WebDriverWait wait = new WebDriverWait (driver, Duration.ofSeconds(20));

	if(Locator.equals("ByXpath"))
	{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
			// Actions.sendKeys with no target goes to whichever element has focus, which need not
			// be ele. The clear() call below empties ele itself before Text is typed.
			new Actions(driver).keyDown(Keys.CONTROL).sendKeys("a").keyUp(Keys.CONTROL).perform();
			// Clearing before typing keeps Text from being added to old content. This holds only
			// for elements clear() supports, such as inputs and textareas.
			ele.clear();
			ele.sendKeys(Text);
			Status="Passed";
			Msg="nt_sendkeys executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
	}

	else if(Locator.equals("ByCssSelector"))
	{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
			new Actions(driver).keyDown(Keys.CONTROL).sendKeys("a").keyUp(Keys.CONTROL).perform();
			ele.clear();
			ele.sendKeys(Text);
			Status="Passed";
			Msg="nt_sendkeys executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
	}

	else if(Locator.equals("ById"))
	{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
			new Actions(driver).keyDown(Keys.CONTROL).sendKeys("a").keyUp(Keys.CONTROL).perform();
			ele.clear();
			ele.sendKeys(Text);
			Status="Passed";
			Msg="nt_sendkeys executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
	}

	else
		throw new IllegalArgumentException("Invalid identifier : " + Locator); 
}
catch(Exception e)
{
	// Msg was built without the locator, so this failure record carries only the exception class
	// name after the fixed text.
	System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
	e.printStackTrace();
	throw (e);
}
	return true;
}

/**
 * Pastes instead of typing. It clicks the clickable element to focus it, then presses Ctrl+V, so
 * the entered text is whatever the system clipboard holds. No method in this class writes to the
 * clipboard.
 */
public boolean nt_enterdata(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status = "Failed";
		String Msg = "nt_enterdata failed "+Locator+" = "+LocatorValue+"";
		try
		{
			WebElement ele;
			WebDriverWait wait = new WebDriverWait (driver, Duration.ofSeconds(20));

			if(Locator.equals("ByXpath"))
			{
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
				Actions act = new Actions(driver);
				ele.click();			
				// The paste chord is sent to the focused element through Actions. It works only if
				// the click above actually moved focus into ele.
				act.keyDown(Keys.CONTROL).sendKeys("v").keyUp(Keys.CONTROL).perform();
				Status="Passed";
				Msg="nt_enterdata executed successfully "+Locator+" = "+LocatorValue+"";
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				return true;
			}

			else if(Locator.equals("ByCssSelector"))
			{
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
				Actions act = new Actions(driver);
				ele.click();			
				act.keyDown(Keys.CONTROL).sendKeys("v").keyUp(Keys.CONTROL).perform();
				Status="Passed";
				Msg="nt_enterdata executed successfully "+Locator+" = "+LocatorValue+"";
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				return true;
			}

			else if(Locator.equals("ById"))
			{
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
				ele.click();
				Actions act = new Actions(driver);
				act.keyDown(Keys.CONTROL).sendKeys("v").keyUp(Keys.CONTROL).perform();
				Status="Passed";
				Msg="nt_enterdata executed successfully "+Locator+" = "+LocatorValue+"";
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			}

			else
				throw new IllegalArgumentException("Invalid identifier : " + Locator);
			}
		
			catch(Exception e)
			{
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
				e.printStackTrace();
				throw (e);
			}
	return true;
}


/**
 * Ignores Locator; LocatorValue is the text typed into the open prompt after waiting up to 20
 * seconds for a dialog. The dialog stays open, so a later nt_alertaccept or nt_alertdecline must
 * close it.
 */
public boolean nt_alertsendkeys(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status = "Failed";
		String Msg = "nt_alertsendkeys failed with ";
		try
		{
			Alert alert;
			WebDriverWait wait = new WebDriverWait (driver, Duration.ofSeconds(20));
			// alertIsPresent keeps polling until switching to an alert succeeds, and returns that
			// Alert. With no dialog within 20 seconds, a TimeoutException reaches the catch.
			alert=wait.until(ExpectedConditions.alertIsPresent());
			// Typing into a plain alert with no input box makes the driver raise an exception,
			// which is logged and rethrown.
			alert.sendKeys(LocatorValue);
			Status="Passed";
			Msg="nt_alertsendkeys executed successfully ";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * Makes the control selected and never unselects it. The click happens only while isSelected()
 * reports false, so calling it twice leaves a checkbox checked. The lookup does not wait, so the
 * control must already exist.
 */
public boolean nt_selectcheckboxorradiobutton(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status = "Failed"; 
		String Msg = "nt_selectcheckboxorradiobutton failed "+Locator+" = "+LocatorValue+"";
		try
		{
			WebElement ele;
			WebDriverWait wait = new WebDriverWait (driver, Duration.ofSeconds(20));

			if(Locator.equals("ByXpath"))
			{
				ele=driver.findElement(By.xpath(LocatorValue));
				// The empty branch is the already-selected case. Skipping the click there is what
				// stops a checked box from being toggled off.
				if(ele.isSelected())
				{

				}
				else
				ele.click();
				Status="Passed";
			Msg="nt_selectcheckboxorradiobutton executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;	
			
			
			}

			else if(Locator.equals("ByCssSelector"))
			{
				ele=driver.findElement(By.cssSelector(LocatorValue));
				if(ele.isSelected())
				{

				}
				else
				ele.click();
				Status="Passed";
			Msg="nt_selectcheckboxorradiobutton executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;	
			
			
			}

			else if(Locator.equals("ById"))
			{
				ele=driver.findElement(By.id(LocatorValue));
				if(ele.isSelected())
				{

				}
				else
				{
			ele.click();	
				}

				Status="Passed";
				Msg="nt_selectcheckboxorradiobutton executed successfully "+Locator+" = "+LocatorValue+"";
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				}
			else
				throw new IllegalArgumentException("Invalid identifier: " + Locator);
			}
			catch(Exception e)
			{
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
				e.printStackTrace();
				throw (e);
			}
	return true;
}

/**
 * LocatorValue1 locates the select element and LocatorValue2 is the option text to pick. The
 * element is looked up without waiting, and the Msg text mentions only LocatorValue1.
 */
public boolean nt_selectfromdropdownbyvisibletext(String scname,String fnName, String Locator, String LocatorValue1, String LocatorValue2)
{

		String Status = "Failed";
		String Msg = "nt_selectfromdropdownbyvisibletext failed "+Locator+" = "+LocatorValue1+"";
		try{
		WebElement ele1;

		if(Locator.equals("ByXpath"))
		{
			ele1=driver.findElement(By.xpath(LocatorValue1));
			// The Select constructor rejects anything that is not a select tag with
			// UnexpectedTagNameException. selectByVisibleText needs an exact text match and throws
			// NoSuchElementException when none exists.
			new Select(ele1).selectByVisibleText(LocatorValue2);
				Status="Passed";
			Msg="nt_selectfromdropdownbyvisibletext executed successfully "+Locator+" = "+LocatorValue1+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ByCssSelector"))
		{
			ele1=driver.findElement(By.cssSelector(LocatorValue1));
			new Select(ele1).selectByVisibleText(LocatorValue2);
				Status="Passed";
			Msg="nt_selectfromdropdownbyvisibletext executed successfully "+Locator+" = "+LocatorValue1+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ById"))
		{
			ele1=driver.findElement(By.id(LocatorValue1));
			new Select(ele1).selectByVisibleText(LocatorValue2);
				Status="Passed";
			Msg="nt_selectfromdropdownbyvisibletext executed successfully "+Locator+" = "+LocatorValue1+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		}

		else
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
return true;
}


/**
 * Double-clicks through the Actions API. The element is found without waiting, so it must already
 * be present when the step starts.
 */
public boolean nt_doubleclick(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status ="Failed";
		String Msg = "nt_doubleclick failed "+Locator+" = "+LocatorValue+"";
		try{
		WebElement ele;

		if(Locator.equals("ByXpath"))
		{
		ele=driver.findElement(By.xpath(LocatorValue));
		Actions act = new Actions(driver);
		// doubleClick(ele) first moves the pointer to the centre of ele, so the pointer stays over
		// it after the step.
		act.doubleClick(ele).perform();
		Status="Passed";
		Msg="nt_doubleclick executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		return true;
		} 

		else if(Locator.equals("ByCssSelector"))
		{
		ele=driver.findElement(By.cssSelector(LocatorValue));

		Actions act = new Actions(driver);

		act.doubleClick(ele).perform();
		Status="Passed";
		Msg="nt_doubleclick executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ById"))
		{
		ele=driver.findElement(By.id(LocatorValue));

		Actions act = new Actions(driver);

		act.doubleClick(ele).perform();
		Status="Passed";
		Msg="nt_doubleclick executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		}

		else
		throw new IllegalArgumentException("Invalid identifier : " + Locator);
		}catch(Exception e){
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
		}
		return true;
}  




/**
 * Empties an editable element after waiting up to 20 seconds for it to be clickable. Elements that
 * clear() cannot handle make the driver raise InvalidElementStateException, which is logged and
 * rethrown.
 */
public boolean nt_clear(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status = "Failed";
		String Msg = "nt_clear failed "+Locator+" = "+LocatorValue+"";
		try{
		WebElement ele;
		WebDriverWait wait = new WebDriverWait (driver,Duration.ofSeconds(20));

		if(Locator.equals("ByXpath"))
		{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
		// clear() does not type keys, so key handlers on the field may not run. Steps that depend
		// on them need nt_sendkeys instead.
		ele.clear();
		Status="Passed";
		Msg="nt_clear executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ByCssSelector"))
		{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
		ele.clear();
		Status="Passed";
		Msg="nt_clear executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		return true;
		}
		
		
		else if(Locator.equals("ById"))
		{
		ele=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
		ele.clear();
		Status="Passed";
		Msg="nt_clear executed successfully "+Locator+" = "+LocatorValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		}
		
		else
		throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}catch(Exception e){
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
		}
		return true;
		           
}


/**
 * Moves the pointer to the centre of the element once it is clickable and leaves it there. Hover
 * menus opened this way stay open for the next step until the pointer moves again.
 */
public boolean nt_mousehover(String scname,String fnName, String Locator, String LocatorValue)
{
		String Status = "Failed";
		String Msg = "nt_mousehover failed "+Locator+" = "+LocatorValue+"";
		try
		{
			WebElement ele;
			WebDriverWait wait = new WebDriverWait (driver, Duration.ofSeconds(20));

			if(Locator.equals("ByXpath"))
			{
				
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
				Actions act=new Actions(driver);
				// build() plus perform() runs the single move action. The pointer position carries
				// into later Actions sequences on the same driver.
				act.moveToElement(ele).build().perform();
				Status="Passed";
				Msg="nt_mousehover executed successfully "+Locator+" = "+LocatorValue+"";
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				return true;
			}

			else if(Locator.equals("ByCssSelector"))
			{
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
				Actions act=new Actions(driver);
				act.moveToElement(ele).build().perform();
				Status="Passed";
				Msg="nt_mousehover executed successfully "+Locator+" = "+LocatorValue+"";
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
			}

			else if(Locator.equals("ById"))
			{
				ele=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
				Actions act=new Actions(driver);
				act.moveToElement(ele).build().perform();
				Status="Passed";
				Msg="nt_mousehover executed successfully "+Locator+" = "+LocatorValue+"";
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			}

			else
				throw new IllegalArgumentException("Invalid identifier: " + Locator);
			}
			catch(Exception e)
			{
				System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
				e.printStackTrace();
				throw (e);
				}
		return true;
}

/**
 * Pauses the calling thread; it has nothing to do with the page. InterruptedException is declared
 * because Thread.sleep throws it.
 */
public boolean nt_sleep(String scriptName,String fnName,long length) throws InterruptedException
{
	String Status = "Failed";
	String Msg  = "nt_sleep failed with ";
	try{
		// Thread.sleep takes milliseconds, so length 3000 pauses three seconds. A negative length
		// makes sleep throw IllegalArgumentException, which is logged and rethrown.
		Thread.sleep(length);
			Status="Passed";
		Msg="nt_sleep executed successfully with time "+length+"  sec";
		System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		return true;
	}
	catch(Exception e)
	{
		System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
		e.printStackTrace();
		// An interrupt during the pause arrives here as InterruptedException and is rethrown after
		// the failure record.
		throw (e);
	}
}

/**
 * Returns true when the title equals LocatorValue; otherwise it fails.
 */
public boolean nt_validateTitle(String scriptName,String fnName,String LocatorValue)
{
	String Status ="Failed";
	String Msg = "nt_validateTitle failed with ";
	try
	{
		// Exact, case-sensitive comparison with no trimming, so a title of "Home " does not equal
		// "Home". A mismatch throws IllegalStateException carrying both values.
		String Title = driver.getTitle();
		if (!Title.equals(LocatorValue))
			throw new IllegalStateException("Title does not match. Expected: " + LocatorValue + ", but found: " + Title);
			Status="Passed";
			Msg="nt_validateTitle executed successfully ";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
	}
	catch(Exception e)
	{
		System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Returns true when the page source contains LocatorValue; otherwise it fails.
 */
public boolean nt_verifycontentonpage(String scriptName,String fnName, String LocatorValue)
{
	String Status ="Failed";
	String Msg = "nt_verifycontentonpage failed with ";
	try
	{
		// Searches the raw page source, so LocatorValue can match markup, attribute values and
		// hidden text as well as visible content. The match is case-sensitive.
		String s = driver.getPageSource();
		if (!s.contains(LocatorValue))
			throw new IllegalStateException("Content not found on page: " + LocatorValue);
			Status="Passed";
			Msg="nt_verifycontentonpage executed successfully ";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
	}
	catch(Exception e)
	{
		System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * LocatorValue is split on single spaces, and each piece is compared with each option's full text.
 * An option whose text contains a space can never equal a piece. Every piece must equal some
 * option's text, otherwise the verification fails.
 */
public boolean nt_verifydropdown(String scriptName, String fnName,String LocatorType, String Locator, String LocatorValue)
{
		String Status ="Failed";
		String Msg = "nt_verifydropdown failed "+LocatorType+" = "+Locator+"";
		try
		{

		// Splitting on one space gives surprising pieces in some inputs. "Red  Blue" with two
		// spaces yields an empty middle piece, which only an option with empty text can match. A
		// value made only of spaces yields no pieces at all, so nothing is checked.
		String[] LValues = LocatorValue.split(" ");
		WebDriverWait wait = new WebDriverWait (driver, Duration.ofSeconds(20));

		WebElement element;

		if(LocatorType.equals("ByXpath"))
		{
			// The select element must be displayed and enabled within 20 seconds. Select then
			// reads every option under it, including disabled ones.
			element = wait.until(ExpectedConditions.elementToBeClickable(By.xpath(Locator)));
			Select select = new Select(element); 

			List <WebElement> opts=select.getOptions();
			// checkDropdownOptions throws on the first piece that has no equal option. The loop
			// below therefore runs, and only prints, when every piece was found.
			checkDropdownOptions(opts, LValues);

			for(WebElement items:opts)
			{
				// Concatenating the WebElement prints its toString form, not its text. The
				// "Matched" lines are the ones that carry option text.
				System.out.println("items is " +items);

				for(String lval:LValues)
				{
					if(items.getText().equals(lval))
					{
						System.out.println("Matched: " + items.getText());
					}
			
				}
			}
			Status="Passed";
			Msg="nt_verifydropdown executed successfully "+LocatorType+" = "+Locator+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		
		else if(LocatorType.equals("ByCssSelector"))
		{
			element=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(Locator)));
			Select select = new Select(element);
	
			List <WebElement> opts=select.getOptions();
			checkDropdownOptions(opts, LValues);
	
			for(WebElement items:opts)
			{
				System.out.println("items is " +items);
				for(String lval:LValues)
				{
					if(items.getText().equals(lval))
					{
						System.out.println("Matched: " + items.getText());
					}
				}
			}
			Status="Passed";
			Msg="nt_verifydropdown executed successfully "+LocatorType+" = "+Locator+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(LocatorType.equals("ById"))
		{
			element =wait.until(ExpectedConditions.elementToBeClickable(By.id(Locator)));
			Select select = new Select(element);
			
			List <WebElement> opts=select.getOptions();
			checkDropdownOptions(opts, LValues);
			
			for(WebElement items:opts)
			{
			System.out.println("Item is " +items);
			for(String lval:LValues)
			{
			if(items.getText().equals(lval))
			{
			System.out.println("Matched: " + items.getText());
			}
			}
		
			}
			Status="Passed";
			Msg="nt_verifydropdown executed successfully "+LocatorType+" = "+Locator+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				
		}
			
		else
		throw new IllegalArgumentException("Invalid identifier: " + LocatorType);
		}catch(Exception e){
		System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
		}
		return true;
}

/**
 * For each expected piece, scans all options and needs at least one whose getText() equals it
 * exactly. Duplicate pieces are each checked on their own, and an empty array passes without any
 * check.
 */
private void checkDropdownOptions(List<WebElement> opts, String[] LValues)
{
	// Options are re-read through getText() for every piece, so a list with n pieces and m options
	// makes n times m text calls to the driver.
	for(String lval:LValues)
	{
		boolean matched = false;
		for(WebElement items:opts)
		{
			if(items.getText().equals(lval))
				matched = true;
		}
		if(!matched)
			throw new IllegalStateException("Option not found in dropdown: " + lval);
	}
}

/**
 * Compares the element's visible text with assertValue after trimming both ends of each. Inner
 * whitespace must match exactly, so "Total  5" fails against "Total 5".
 */
public boolean nt_assert(String scriptName,String fnName,String locatorType, String locatorValue, String assertValue)
{
		String Status = "Failed";
		String Msg = "nt_assert failed "+locatorType+" = "+locatorValue+"";
		try
		{
			WebElement element;
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
			
			if(locatorType.equals("ByXpath"))
			{
				element = wait.until(ExpectedConditions.elementToBeClickable(By.xpath(locatorValue)));
			}
			else if(locatorType.equals("ByCssSelector"))
			{
				element = wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(locatorValue)));
			}
		
			else if(locatorType.equals("ById"))
			{
				element =wait.until(ExpectedConditions.elementToBeClickable(By.id(locatorValue)));
			}
			else
			{
				throw new IllegalArgumentException("Invalid identifier: " + locatorType);
			}
		
			// The element comes from a clickable wait, so a disabled element times out here even
			// if its text would match.
			String actualValue = element.getText().trim();
			if (!actualValue.equals(assertValue.trim()))
				throw new AssertionError("nt_assert failed - expected '" + assertValue + "', but found '" + actualValue + "'");

			Status = "Passed";
			Msg = "nt_assert executed successfully "+locatorType+" = "+locatorValue+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch (Exception e) 
		{
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}


/**
 * Collapses each whitespace run to one space and trims both sides before an exact comparison. Page
 * text "Net\n  100" therefore matches LVal "Net 100". A mismatch throws a checked Exception, which
 * is why the method declares throws Exception.
 */
public boolean nt_verifycontentforelement(String scriptName, String fnName,String Locator, String LocatorValue,String LVal)
throws Exception
{
		String Status ="Failed";
		String Msg = "nt_verifycontentforelement failed "+Locator+" = "+LocatorValue+"";
		try
		{
			String cont=null;
			WebElement element;
			WebDriverWait wait = new WebDriverWait(driver,Duration.ofSeconds(20));

			if(Locator.equals("ByXpath"))
			{
					element=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
					// Normalize: trim and normalize internal spaces
					cont = element.getText().trim().replaceAll("\\s+", " ");
					// LVal is normalised the same way inside every branch, so the comparison below
					// always sees both strings in the same form.
					LVal = LVal.trim().replaceAll("\\s+", " ");
			}
			else if(Locator.equals("ByCssSelector"))
			{
					element=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
					// Normalize: trim and normalize internal spaces
					cont = element.getText().trim().replaceAll("\\s+", " ");
					LVal = LVal.trim().replaceAll("\\s+", " ");
			}
			else if(Locator.equals("ById"))
			{
					element=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
					// Normalize: trim and normalize internal spaces
					cont = element.getText().trim().replaceAll("\\s+", " ");
					LVal = LVal.trim().replaceAll("\\s+", " ");
			}	
			else
				throw new IllegalArgumentException("Invalid identifier: " + Locator);

			// cont is non-null at this point because every branch either assigns it or throws.
			// Both values are printed before the result is used.
			boolean flag = cont.equals(LVal);
			System.out.println("Expected Content: " + LVal);
		    System.out.println("Actual Content: " + cont);
			
			if (flag)
			{
				Status="Passed";
			Msg="nt_verifycontentforelement executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
			}else{
			// This checked Exception is caught just below, logged with the locator and rethrown to
			// the caller.
			throw new Exception("Content does not match. Expected: " + LVal + ", but found: " + cont);
			}
		}catch(Exception e)
		{
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}


/**
 * Sends one special key to the element after it becomes clickable. KeyType is lower-cased before
 * the lookup, so "Page Down" and "PAGE DOWN" both map to PAGE_DOWN. Only the eight names put below
 * have entries.
 */
public boolean nt_keypress(String scriptName,String fnName,String Locator, String LocatorValue, String KeyType)
{
	WebDriverWait wait;
    WebElement ele;
	String Status ="Failed";
	String Msg = "nt_keypress failed "+Locator+" = "+LocatorValue+"";
	try{
				wait= new WebDriverWait(driver,Duration.ofSeconds(20));
				// A fresh map is built on every call. Adding a supported key name means adding a
				// lower-case entry here.
				Map<String,Keys> keyMapping = new HashMap<>();
					keyMapping.put("enter",Keys.ENTER);
					keyMapping.put("up",Keys.UP);
					keyMapping.put("down",Keys.DOWN);
					keyMapping.put("control",Keys.CONTROL);
					keyMapping.put("page up",Keys.PAGE_UP);
					keyMapping.put("page down",Keys.PAGE_DOWN);
					keyMapping.put("shift",Keys.SHIFT);
					keyMapping.put("tab",Keys.TAB);

				if(Locator.equals("ByXpath"))
				{
					// The key goes to ele directly rather than to the focused element, so no click
					// is needed first.
					ele=wait.until(ExpectedConditions.elementToBeClickable(By.xpath(LocatorValue)));
					ele.sendKeys((CharSequence) keyMapping.get(KeyType.toLowerCase()));
					Status="Passed";
					Msg="nt_keypress executed successfully "+Locator+" = "+LocatorValue+"";
					System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
					return true;
				}
				else if(Locator.equals("ByCssSelector"))
				{
					ele=wait.until(ExpectedConditions.elementToBeClickable(By.cssSelector(LocatorValue)));
					ele.sendKeys(keyMapping.get(KeyType.toLowerCase()));
					Status="Passed";
					Msg="nt_keypress executed successfully "+Locator+" = "+LocatorValue+"";
					System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
					return true;
				}	

				else if(Locator.equals("ById"))
				{
					ele=wait.until(ExpectedConditions.elementToBeClickable(By.id(LocatorValue)));
					ele.sendKeys(keyMapping.get(KeyType.toLowerCase()));
					Status="Passed";
					Msg="nt_keypress executed successfully "+Locator+" = "+LocatorValue+"";
					System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				}
				
				else 

				throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}catch(Exception e)
		{
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
			return true;
	}


/**
 * Opens the element's context menu. The ByXpath branch looks up the element at once, while the CSS
 * and id branches first wait up to 20 seconds for it to be visible.
 */
public boolean nt_rightclick(String scriptName,String fnName,String LocatorType,String Locator)
{
		WebDriverWait wait;
		WebElement ele;
		String Status ="Failed";
		String Msg = "nt_rightclick failed "+LocatorType+" = "+Locator+"";
		try
		{
			wait= new WebDriverWait(driver,Duration.ofSeconds(20));
					
			if(LocatorType.equals("ByXpath"))
			{
				// No wait on this branch, so an element that appears late fails with
				// NoSuchElementException, where the other branches would time out instead.
				ele=driver.findElement(By.xpath(Locator));
				Actions action=new Actions(driver);
				action.contextClick(ele).perform();
				Status="Passed";
				Msg="nt_rightclick executed successfully "+LocatorType+" = "+Locator+"";
				System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				return true;
			}
			else if(LocatorType.equals("ByCssSelector"))
			{
				// visibilityOfElementLocated returns the element once it is displayed, and that
				// element is the one right-clicked.
				ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(Locator)));
				Actions action=new Actions(driver);
				action.contextClick(ele).perform();
				Status="Passed";
				Msg="nt_rightclick executed successfully "+LocatorType+" = "+Locator+"";
				System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				return true;
			}
	
			else if(LocatorType.equals("ById"))
			{
				ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(Locator)));
				Actions action=new Actions(driver);
				action.contextClick(ele).perform();
				Status="Passed";
				Msg="nt_rightclick executed successfully "+LocatorType+" = "+Locator+"";
				System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			}
	
			else
				throw new IllegalArgumentException("Invalid identifier: " + LocatorType);
		}catch(Exception e)
		{
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
	return true;
}


/**
 * Types Value, normally a local file path, into a file input through sendKeys, which sets the file
 * without opening a chooser dialog. The ByXpath branch does not wait; the others wait for
 * visibility, so a hidden file input times out in the CSS and id branches.
 */
public boolean nt_uploadfile(String scriptName,String fnName,String LocatorType,String Locator,String Value)
{

		WebDriverWait wait;
		WebElement ele;
		String Status ="Failed";
		String Msg = "nt_uploadfile failed "+LocatorType+" = "+Locator+"";
		try{
				wait=new WebDriverWait(driver,Duration.ofSeconds(20));
		
				if(LocatorType.equals("ByXpath"))
				{
					// Immediate lookup; the path string is passed through unchanged. Whether it
					// exists is only checked by the browser.
					driver.findElement(By.xpath(Locator)).sendKeys(Value);
					Status="Passed";
					Msg="nt_uploadfile executed successfully "+LocatorType+" = "+Locator+"";
					System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
					return true;
				}
		
				else if(LocatorType.equals("ByCssSelector"))
				{
					ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(Locator)));
					ele.sendKeys(Value);
					Status="Passed";
					Msg="nt_uploadfile executed successfully "+LocatorType+" = "+Locator+"";
					System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
					return true;
				}
				else if(LocatorType.equals("ById"))
				{
					ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(Locator)));
					ele.sendKeys(Value);
					Status="Passed";
					Msg="nt_uploadfile executed successfully "+LocatorType+" = "+Locator+"";
					System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
				}
				else
					
					throw new IllegalArgumentException("Invalid identifier: " + LocatorType);
		}catch(Exception e)
		{
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
		return true;
}


/**
 * Moves the driver's focus into an iframe, and every later lookup runs inside it. No method in
 * this class switches back to the top document. The XPath branch switches at once, while the CSS
 * and id branches wait up to 20 seconds for the frame and switch in the same call.
 */
public boolean nt_frameswitch(String scriptName,String fnName, String Locator, String LocatorValue)
{
	WebDriverWait wait;
	WebElement ele;
	String Status ="Failed";
	String Msg = "nt_frameswitch failed "+Locator+" = "+LocatorValue+"";
	try
	{
		wait=new WebDriverWait(driver,Duration.ofSeconds(20));
		if(Locator.equals("ByXpath"))
		{
			ele=driver.findElement(By.xpath(LocatorValue));
			// Switching by element requires the XPath to match the frame or iframe element itself.
			// Any other element makes the switch fail.
			driver.switchTo().frame(ele);
			Status="Passed";
			Msg="nt_frameswitch executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		else if(Locator.equals("ByCssSelector"))
		{
			// frameToBeAvailableAndSwitchToIt switches as a side effect of succeeding, so no
			// separate switchTo call follows.
			wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(By.cssSelector(LocatorValue)));
			Status="Passed";
			Msg="nt_frameswitch executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}

		else if(Locator.equals("ById"))
		{
			wait.until(ExpectedConditions.frameToBeAvailableAndSwitchToIt(By.id(LocatorValue)));
			Status="Passed";
			Msg="nt_frameswitch executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		}
		
		else
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
	}catch(Exception e)
	{
		System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
	return true;
}


/**
 * Navigates without the document.readyState poll that nt_browse adds, and relies only on the
 * driver's own page-load handling. Unlike nt_browse, a failure here prints a failure record.
 */
public boolean nt_navigateto(String scname,String fnName, String URL)
{
	WebDriverWait wait;
	String Status ="Failed";
	String Msg = "nt_navigateto failed with ";
	try
	{
		wait=new WebDriverWait(driver,Duration.ofSeconds(20));
		// navigate().to keeps browser history, so a later browser back returns to the previous
		// page.
		driver.navigate().to(URL);
		Status="Passed";
		Msg="nt_navigateto executed successfully ";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
	}catch(Exception e)
	{
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Visits every open window in the handle set's iteration order, printing each handle and title. It
 * leaves focus on the window visited last; with one window it ends where it started.
 */
public boolean nt_getwindowhandles(String scname,String fnName) {
    String Status = "Failed";
    String Msg = "nt_getwindowhandles failed with ";
    try {
        WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));

        // The handle set is taken once at the start, so windows opened during the loop are not
        // visited.
        Set<String> handles = driver.getWindowHandles();
        for (String handle : handles)
        {
            // Each switch changes the window later steps act on. The step's lasting effect is this
            // final focus change.
            driver.switchTo().window(handle);
            System.out.println("Switched to window with handle: " + handle);
            System.out.println("Current window title: " + driver.getTitle());
        }

        Status = "Passed";
        Msg = "nt_getwindowhandles executed successfully ";
        System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + "");
        return true;
    } catch (Exception e) {
        System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
        e.printStackTrace();
        throw (e);
	}
          		 
}

/**
 * LocatorValue is a zero-based index into the handle set's iteration order. "1" with two windows
 * selects the second handle, "2" throws IllegalArgumentException and "x" throws
 * NumberFormatException. Both catches log the same record and rethrow.
 */
public boolean nt_getwindowhandlebyindex(String scname, String fnName, String LocatorValue) 
{
		String Status = "Failed";
		String Msg = "nt_getwindowhandlebyindex failed with ";
		try
		{
			int i = Integer.parseInt(LocatorValue);
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
			// toArray fixes an index order for the set. Which window sits at which index depends
			// on the order the driver returns.
			Object[] windowHandles = driver.getWindowHandles().toArray();
			// Both bounds are checked, so negative numbers such as "-1" are rejected like
			// too-large ones.
			if (i >= 0 && i < windowHandles.length)
			{
				driver.switchTo().window((String) windowHandles[i]);
				System.out.println("Current window title: " + driver.getTitle());
			}
			else
				throw new IllegalArgumentException("Index is out of range");

			Status = "Passed";
			Msg = "nt_getwindowhandlebyindex executed successfully ";
			System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + "");
			return true;
		} catch (NumberFormatException e) {
			System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		} 
		catch (Exception e) 
		{
			System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * Waits for all elements matching the locator to be visible, then clicks the first whose text
 * contains valueToSelect. The match is a case-sensitive substring, so "Pear" also matches "Pearl"
 * if that comes first.
 */
public boolean nt_selectvaluefromlist(String scriptName,String fnName, String locator,String locatorValue,String valueToSelect)
{
		String Status = "Failed";
		String Msg = "nt_selectvaluefromlist failed "+locator+" = "+locatorValue+"";
		try
		{			
			WebElement elem;
			WebDriverWait wait = new WebDriverWait (driver, Duration.ofSeconds(20));
			List<WebElement> elements=new ArrayList<>();
			if(locator.equals("ByXpath"))
			{ 
				// The wait covers every matched element. One element that stays hidden makes the
				// whole step time out even if the wanted entry is visible.
				elements = wait.until(ExpectedConditions.visibilityOfAllElementsLocatedBy(By.xpath(locatorValue)));
			} 
			
			else if(locator.equals("ById"))
			{
				elements = wait.until(ExpectedConditions.visibilityOfAllElementsLocatedBy(By.id(locatorValue)));
			}
			else if(locator.equals("ByCssSelector"))
			{
				elements = wait.until(ExpectedConditions.visibilityOfAllElementsLocatedBy(By.cssSelector(locatorValue)));
			}
			else
				throw new IllegalArgumentException("Invalid identifier: " + locator);		
				boolean found = false;
				for(WebElement el : elements)
				{
					// break stops at the first hit, so at most one element is clicked.
					if(el.getText().contains(valueToSelect))
					{
						elem = el;
						found = true;
						elem.click();
						break;
					}
				}
				if (found)
				{
					Status="Passed";
					Msg="nt_selectvaluefromlist executed successfully "+locator+" = "+locatorValue+"";
					System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
							return true;
				}
				else
				{
					// No element's text contained the value. The catch logs this and rethrows it
					// as the step's failure.
					throw new IllegalArgumentException("No Element matched");
				}
			}catch(Exception e)
			{
				System.out.println("-1"+"|"+  scriptName+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
				e.printStackTrace();
				throw (e);
			}
}

/**
 * Waits for the select element to be visible, then selects the option at the zero-based index in
 * LocatorValue. An index past the last option makes selectByIndex throw NoSuchElementException.
 */
public boolean nt_selectfromdropdownbyindex(String scname,String fnName, String LocatorType, String Locator, String LocatorValue)
{
		String Status = "Failed";
		String Msg = "nt_selectfromdropdownbyindex failed "+LocatorType+" = "+Locator+"";	
		try
		{
		WebElement ele;
		WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));

		if(LocatorType.equals("ByXpath"))
		{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(Locator)));
		}
		
		else if(LocatorType.equals("ById"))
		{
		ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(Locator)));
		}
		else if(LocatorType.equals("ByCssSelector"))
		{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(Locator)));
		}	
		else
			throw new IllegalArgumentException("Invalid identifier: " + LocatorType);
		Select s=new Select(ele);
		// The index is parsed only after the wait, so a non-numeric LocatorValue fails after up to
		// 20 seconds of waiting. The NumberFormatException catch logs it the same way as the
		// general one.
		int i = Integer.parseInt(LocatorValue);
		s.selectByIndex(i);
		Status="Passed";
		Msg="nt_selectfromdropdownbyindex executed successfully "+LocatorType+" = "+Locator+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}catch(NumberFormatException e)
		{
			System.out.println("-1"+"|" + scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e); 
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
		
}


/**
 * LocatorValue2 holds "x,y" pixel offsets from the element's current position: "150,-20" drags 150
 * right and 20 up. The element must be visible within 20 seconds.
 */
public boolean nt_dragbypixel(String scname, String fnName, String Locator,String LocatorValue,String LocatorValue2)
{
		String Status = "Failed";
		String Msg = "nt_dragbypixel failed "+Locator+" = "+LocatorValue+"";
		try
		{
			WebElement ele;
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));

			// Offsets are parsed before the lookup. A missing comma
			// (ArrayIndexOutOfBoundsException) or a space as in "150, -20" (NumberFormatException,
			// since parseInt does not trim) fails before the page is touched.
			int x = Integer.parseInt(LocatorValue2.split(",")[0]);
			int y = Integer.parseInt(LocatorValue2.split(",")[1]);
			if(Locator.equals("ByXpath"))
			{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(LocatorValue)));
			}
			
			else if(Locator.equals("ById"))
			{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(LocatorValue)));
			}
			else if(Locator.equals("ByCssSelector"))
			{
				ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(LocatorValue)));
			}	
			else
				throw new IllegalArgumentException("Invalid identifier: " + Locator);
		
			
			Actions actionBuilder = new Actions(driver);
			// dragAndDropBy presses on the element's centre, moves by the offsets and releases,
			// all in one performed sequence.
			actionBuilder.dragAndDropBy(ele, x, y).build().perform();
			Status="Passed";
			Msg="nt_dragbypixel executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * Waits for visibility, then scrolls the element into view through JavaScript. The element must
 * already be displayed, so this cannot reveal content that is rendered only after scrolling.
 */
public boolean nt_scrollforelement(String scname,String fnName, String identifier,String IdenValue)
{
		String Status = "Failed";
		String Msg = "nt_scrollforelement failed "+identifier+" = "+IdenValue+"";
		try
		{
			WebElement ele;
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));

			if(identifier.equals("ByXpath"))
			{
			// The wait result is the element passed as arguments[0] to the script.
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(IdenValue)));
		}

		else if(identifier.equals("ById"))
		{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(IdenValue)));
		}
		else if(identifier.equals("ByCssSelector"))
		{
		ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(IdenValue)));
		}	
		else
			throw new IllegalArgumentException("Invalid identifier: " + identifier);
	
		((JavascriptExecutor) driver).executeScript("arguments[0].scrollIntoView();", ele);
		Status="Passed";
		Msg="nt_scrollforelement executed successfully "+identifier+" = "+IdenValue+"";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
		return true;
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e); 
		}
}

/**
 * Only LocatorValue2 drives the scroll; Locator and Locatorvalue appear only in the log text.
 * window.scrollTo uses absolute document coordinates, so "0,800" goes to 800 pixels from the top
 * wherever the page was before.
 */
public boolean nt_scrollonpage(String scname,String fnName, String Locator,String Locatorvalue,String LocatorValue2)
{
		String Status = "Failed";
		String Msg = "nt_scrollonpage failed "+Locator+" = "+Locatorvalue+"";
		try
		{
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));

			// Same "x,y" parsing rules as nt_dragbypixel: exactly comma-separated integers with no
			// spaces.
			int x = Integer.parseInt(LocatorValue2.split(",")[0]);
			int y = Integer.parseInt(LocatorValue2.split(",")[1]);
			((JavascriptExecutor) driver).executeScript("window.scrollTo(arguments[0], arguments[1]);", x, y);
			Status="Passed";
			Msg="nt_scrollonpage executed successfully "+Locator+" = "+Locatorvalue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch(Exception e)
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e); 
		}
	          
}

/**
 * Waits up to 20 seconds for a JavaScript alert, confirm or prompt and accepts it. The locator
 * arguments appear only in the messages.
 */
public boolean nt_alertaccept(String scname,String fnName, String Locator,String LocatorValue) 
{
		String Status = "Failed";
		String Msg = "nt_alertaccept failed "+Locator+" = "+LocatorValue+"";
		try 
		{
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
			// The Alert returned by the wait is already the driver's current alert, so accept acts
			// on it without another switch.
			Alert a=wait.until(ExpectedConditions.alertIsPresent());
			a.accept();
			Status="Passed";
			Msg="nt_alertaccept executed successfully "+Locator+" = "+LocatorValue+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch (Exception e) 
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e); 
		}
	             
}

/**
 * Two waits run in order: the element must become visible before the dialog wait starts, and each
 * gets a full 20 seconds. The element is never clicked, so something else must have opened the
 * dialog.
 */
public boolean nt_alertdecline(String scname,String fnName, String LocatorType,String Locator) 
{

		String Status = "Failed";
		String Msg = "nt_alertdecline failed "+LocatorType+" = "+Locator+"";
		try 
		{
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
			WebElement ele;
			if(LocatorType.equals("ByXpath"))
			{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(Locator)));
			}

			else if(LocatorType.equals("ById"))
			{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(Locator)));
			}
			else if(LocatorType.equals("ByCssSelector"))
			{
			ele=wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(Locator)));
			}	
			else
			throw new IllegalArgumentException("Invalid identifier: " + LocatorType);

			// dismiss is the cancel choice for confirm and prompt dialogs. For a plain alert it
			// simply closes it.
			Alert a=wait.until(ExpectedConditions.alertIsPresent());
			a.dismiss();
			Status="Passed";
			Msg="nt_alertdecline executed successfully "+LocatorType+" = "+Locator+"";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch (Exception e) 
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+" with "+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e); 
		}

}

/**
 * WebDriver.close ends only the window that has focus while the session keeps running. Later steps
 * need to switch to another window before acting.
 */
public boolean nt_quitbrowser(String scname,String fnName) 
{
		String Status = "Failed";
		String Msg = "nt_quitbrowser failed with ";
		try
		{
			// After close the driver has no current window, so a step that does not switch first
			// fails with NoSuchWindowException.
			driver.close();
			Status="Passed";
			Msg="nt_quitbrowser executed successfully ";
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
		}
		catch (Exception e) 
		{
			System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * WebDriver.quit ends the whole session and closes every window. Any later step on this instance
 * fails because the driver is gone.
 */
public boolean nt_closebrowser(String scname,String fnName) 
{
	String Status = "Failed";
	String Msg = "nt_closebrowser failed with ";
	try 
	{
		// quit is the call that releases the driver process, so it is the one to run at the end of
		// a script.
		driver.quit();
		Status="Passed";
		Msg="nt_closebrowser executed successfully ";
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+"");
			return true;
	}
	catch (Exception e) 
	{
		System.out.println("-1"+"|"+  scname+"|"+fnName+"|"+"NA"+"|"+"NA"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"-1"+"|"+"Status="+Status+"; MSG="+Msg+""+e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Passes only when the element exists and its trimmed text differs from trimmed LVal. findElement
 * throws instead of returning null, so an absent element fails the step through the catch.
 */
public boolean nt_contentnotpresent(String scriptName, String fnName, String Locator, String LocatorValue, String LVal) 
{
	String Status = "Failed";
	String Msg = "nt_contentnotpresent failed " + Locator + " = " + LocatorValue + "";
	try 
	{
		boolean flag = false;
		WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
		WebElement ele;

		if (Locator.equals("ByXpath")) {
			ele = driver.findElement(By.xpath(LocatorValue));

		} else if (Locator.equals("ByCssSelector")) {
			ele = driver.findElement(By.cssSelector(LocatorValue));

		} else if (Locator.equals("ById")) {
			ele = driver.findElement(By.id(LocatorValue));
		} else {
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		// The ele != null test is always true here because every branch either assigns a found
		// element or throws.
		if (ele != null && ele.getText().trim().equals(LVal.trim())) 
		{
			flag = true;
		}
		if (flag)
		{
			// Like the other AssertionError throws in this class, this one is not caught below and
			// prints no failure record.
			throw new AssertionError(
					"Content was found when it should not be present for " + Locator + " = " + LocatorValue);
		} else {
			Status = "Passed";
			Msg = "nt_contentnotpresent executed successfully " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
					+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"
					+ "Status=" + Status + "; MSG=" + Msg + "");
			return true;
		}

	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"
				+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
				+ Status + "; MSG=" + Msg + " with " + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Positions a keyboard-driven element. After a click, it presses Down a fixed number of times and
 * then Up LValue times, so the end point is always counted from the same lower end.
 */
public boolean nt_pmthreshold(String scriptName, String fnName, String Locator, String LocatorValue, String LValue)
{
	String Status = "Failed";
	String Msg = "nt_pmthreshold failed " + Locator + " = " + LocatorValue + "";
	try 
	{
		int payCount = 0;
		WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
		WebElement ele;

		if (Locator.equals("ByXpath"))
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		}
		else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		} 
		else if (Locator.equals("ById"))
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		// The click runs before LValue is parsed, so a non-numeric LValue fails with
		// NumberFormatException after the element has already been clicked.
		ele.click();
		int keynum = Integer.parseInt(LValue);

		// Eighty Down presses, each a separate sendKeys call to ele.
		for (int i = 0; i < 80; i++)
		{
			ele.sendKeys(Keys.ARROW_DOWN);
		}
		// LValue 5 sends five Up presses. Zero or a negative number sends none, leaving the
		// element where the Down presses left it.
		for(int i=1;i<=keynum;i++)
		{
		ele.sendKeys(Keys.ARROW_UP);
		}

		Status = "Passed";
		Msg = "nt_pmthreshold executed successfully " + Locator + " = " + LocatorValue + "";
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"
				+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
				+ Status + "; MSG=" + Msg + "");
		return true;
	} 
	catch (Exception e)
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"
				+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
				+ Status + "; MSG=" + Msg + " with " + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Reads a URL from the first line of link.properties, opens an extra browser window or tab, and
 * waits a fixed four seconds. It then switches to the handle at index Locator and navigates that
 * window to the URL.
 */
public boolean nt_opencopytab(String scname, String fnName, String Locator) throws Exception
{
		String Status = "Failed";
		String Msg = "nt_opencopytab failed with exception: ";
		try 
		{
			// A relative path is resolved against the directory the JVM started in, not against
			// Config.getWorkPath() as the other file helpers use.
			File file = new File(
					"../framework/reports/link.properties");

			if (!file.exists())
			{
				throw new Exception("link.properties file does not exist at the specified path: " + file.getPath());
			}

            String url = null;
            try (BufferedReader br = new BufferedReader(new FileReader(file)))
            {
                // Read the first line of the file (assuming the URL is on the first line)
                url = br.readLine();
                // Only null or a zero-length first line is rejected. A line of spaces passes and
                // is handed to navigate unchanged.
                if (url == null || url.isEmpty())
                {
                    throw new Exception("link.properties file is empty or contains an invalid URL.");
                }
            }

			((JavascriptExecutor) driver).executeScript("window.open('about:blank', '-blank');");
			WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
			// A fixed pause with no condition. If the new window registers later than four
			// seconds, the handle list below does not include it.
			Thread.sleep(4000);

			// Copying the set into a list gives it index order, which follows the set's iteration
			// order. Which index holds the new window depends on the driver.
			List<String> tabs = new ArrayList<>(driver.getWindowHandles());
			int index;
			try
			{
			    index = Integer.parseInt(Locator);
			}
			catch (NumberFormatException e)
			{
			    throw new Exception("Invalid tab index provided: " + Locator, e);
			}

			// Index checks come after the window is opened, so a bad Locator still leaves the
			// extra window open.
			if (index >= 0 && index < tabs.size())
			{
			    driver.switchTo().window(tabs.get(index));
			}
			else
			{
			    throw new Exception("Tab index out of range. Total tabs: " + tabs.size());
			}

			// Navigation happens in whichever window was selected by index, which is not
			// necessarily the one just opened.
			driver.navigate().to(url);
			// Log the success message
			Status = "Passed";
            Msg = "nt_opencopytab successful to URL: " + url;
            System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|"
                    + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
                    + Status + "; MSG=" + Msg);
			return true;
		}
		catch (Exception e) 
		{
			System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1"
					+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg
					+ e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * Captures the element's value attribute, which suits form fields, right-clicks the element, and
 * appends the value as one line to output.txt in the working directory. A null or empty value
 * throws AssertionError, which is not caught below.
 */
public boolean nt_copytextreport(String scname, String fnName, String Locator, String LocatorValue, String LValue) 
{
	String Status = "Failed";
	String Msg = "nt_copytextreport failed with exception: ";
	try 
	{
		boolean flag = false;
		WebElement ele;
		if (Locator.equals("ByXpath")) {
			ele = driver.findElement(By.xpath(LocatorValue));
		} else if (Locator.equals("ByCssSelector")) {
			ele = driver.findElement(By.cssSelector(LocatorValue));
		} else if (Locator.equals("ById")) {
			ele = driver.findElement(By.id(LocatorValue));
		} else {
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		// The value is read before the context click, so any change the click causes is not
		// captured.
		String copiedText = ele.getAttribute("value");
		// Perform the context click (right-click) action on the element
		Actions actions = new Actions(driver);
		actions.contextClick(ele).build().perform();
		// Empty strings are rejected here as well as null, unlike nt_copytext, which accepts an
		// empty value.
		if (copiedText != null && !copiedText.isEmpty())
		{
			// copy_data_to_file prints and absorbs write errors, so the step passes whether or not
			// the append worked.
			copy_data_to_file(copiedText);
			flag = true;
		}
		String curUrl1 = driver.getCurrentUrl();
		if (flag) {
			Status = "Passed";
			Msg = "nt_copytextreport successful to URL: " + curUrl1;
			System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|"
					+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="+ Status + "; MSG=" + Msg + "");
			return flag;
		} else {
			throw new AssertionError(
					"Content was found when it should not be present for " + Locator + " = " + LocatorValue);
		}
	} catch (Exception e) {
		System.out.println("-1" + "|" + scname + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
				+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Opens output.txt in append mode, relative to the working directory, and writes the text plus a
 * line separator, so repeated copies build up one per line. Try-with-resources flushes and closes
 * the writer; exceptions are only printed.
 */
private void copy_data_to_file(String copiedText)
{
    // The true flag means append: earlier lines stay, and the file is created if absent.
    try (BufferedWriter writer = new BufferedWriter(
            new FileWriter("output.txt", true)))
    {
        writer.write(copiedText);
        writer.newLine();
    } 
    catch (Exception e)
    {
        e.printStackTrace();
    }
}

/**
 * Stores the element's textContent, with every whitespace character removed, under the key "Text"
 * in random.properties, where nt_verifycontenttrim reads it back. For example, " 1 250\n" is
 * stored as "1250". The context click happens first and does not change what is read.
 */
public boolean nt_copytextforruntime(String scriptName,String fnName,String Locator, String LocatorValue) 
{
	String Status = "Failed";
	String Msg = "nt_copytextforruntime failed with exception: ";
	int LVal = 0;
	try 
	{
		WebElement ele;
		if (Locator.equals("ByXpath"))
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		} 
		else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		}
		else if (Locator.equals("ById"))
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}

		Actions actions = new Actions(driver);
		actions.contextClick(ele).build().perform();
		boolean flag = ele.getAttribute("textContent") != null;
		// textContent includes hidden descendants' text, unlike getText(), and the "\\s+" pattern
		// removes tabs and newlines as well as spaces.
		String value = ele.getAttribute("textContent").trim().replaceAll("\\s+", "");

		if (flag) 
		{
			// WritePropertiesFile rewrites the whole file, so any other keys random.properties
			// held are lost.
			WritePropertiesFile("Text",value);
			Status = "Passed";
			Msg = "nt_copytextforruntime successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		} 
		else
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);
		}
	} catch (Exception e) {
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
				+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"
				+ "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Loads run.properties from a path built on Config.getWorkPath() and returns the value for params,
 * or null when the key is absent. A read failure is printed and ignored, leaving an empty
 * Properties, so it also returns null.
 */
public String get_value_from_property_file(String params) 
{
	 // A new Properties each call means the values are reread from disk every time. Nothing is
	 // cached between calls.
	 prop = new Properties();
	  try(InputStream is =  new FileInputStream(Config.getWorkPath() + "../webapps/sys/run.properties"))
	 	{
		      prop.load(is);
		    } 
		    catch(Exception e)
		    {
		      e.printStackTrace();
		    }
		    // getProperty returns null for an unknown key and never a default.
		    return prop.getProperty(params);
}

/**
 * Same as get_value_from_property_file but reads random.properties, the file WritePropertiesFile
 * writes. nt_verifycontenttrim uses it for the "Text" key.
 */
public String get_value_from_property_file1(String params) 
{
	 prop = new Properties();
	  try(InputStream is =  new FileInputStream(Config.getWorkPath() + "../webapps/sys/random.properties"))
	 	{
		      prop.load(is);
		   } 
		    catch(Exception e)
		    {
		      e.printStackTrace();
		    }
		    return prop.getProperty(params);
}


/**
 * FileOutputStream without append empties the file, and the new Properties holds only this pair.
 * After the call, random.properties contains the timestamp comment that store writes, plus
 * key=value and nothing else. Errors are printed and ignored.
 */
public void WritePropertiesFile(String key, String value) 
{
    // The stream opens before Properties is filled, so even a failing store leaves the file
    // already emptied.
    try(OutputStream os =  new FileOutputStream(Config.getWorkPath() + "../webapps/sys/random.properties"))
    	{
    		prop = new Properties();
    		prop.setProperty(key,value);
    		prop.store(os,null);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
}

/**
 * Types the first line of link4.properties, the file copy_data_to_file4 writes, into the element
 * after right-clicking it. sendKeys does not clear the field first, so the text is added to what
 * it already holds. An empty file types nothing.
 */
public boolean nt_entertext(String scriptName,String fnName,String Locator, String LocatorValue)
{
	String Status = "Failed";
	String Msg = "nt_entertext failed with exception: ";
	String LVal = null;
	try 
	{
		File file = new File(Config.getWorkPath() + "../webapps/sys/link4.properties");
		// readFirstLineFromFile returns "" for an empty file and never null. Read errors arrive as
		// RuntimeException, which the catch logs and rethrows.
		LVal = readFirstLineFromFile(file).toString();	
		WebElement ele;
		if (Locator.equals("ByXpath")) 
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		} 
		else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		} 
		else if (Locator.equals("ById")) 
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		Actions actions = new Actions(driver);
		actions.contextClick(ele).build().perform();
		// The context menu opened above may still be showing; the keys go to ele, not to the menu.
		ele.sendKeys(LVal);
		Status = "Passed";
		Msg = "nt_entertext successful " + Locator + " = " + LocatorValue + "";
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status=" + Status + "; MSG=" + Msg + "");
		return true;
	} 
	catch (Exception e)
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
				+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
				+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Returns the first line decoded as UTF-8, or "" when the file has no lines. A missing or
 * unreadable file becomes a RuntimeException carrying the IOException as its cause.
 */
public String readFirstLineFromFile(File file) 
{
    try 
    {
        // Files.lines reads lazily, so findFirst reads only as far as the first line break.
        Stream<String> lines = Files.lines(Paths.get(file.toURI()), StandardCharsets.UTF_8);
        return lines.findFirst().orElse("");
    } 
    catch (IOException e) 
    {
        e.printStackTrace();
        throw new RuntimeException("Error reading the file", e);
    }
}

/**
 * Counterpart of nt_copytextforruntime. It removes all whitespace from the visible element text
 * and compares it exactly with the "Text" value in random.properties. If the key or the file is
 * missing, the stored value is null, equals returns false and the step throws AssertionError.
 */
public boolean nt_verifycontenttrim(String scriptName, String fnName, String Locator, String LocatorValue, String LVal) 
{
	String Status = "Failed";
	String Msg = "nt_verifycontenttrim failed with exception: ";
	try 
	{
		boolean flag = false;
		WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(20));
		String value = null;
		WebElement ele;

		// Read before the element lookup, so the comparison uses whatever the last
		// WritePropertiesFile call stored, even from an earlier run.
		value = get_value_from_property_file1("Text");

		if (Locator.equals("ByXpath")) 
		{
			ele = (WebElement) wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(LocatorValue)));
			// getText() returns only rendered text, while the stored value came from textContent.
			// Hidden text in the element makes the two differ.
			if (ele.getText().trim().replaceAll("\\s+", "").equals(value)) 
			{
				flag = true;
			}
		} 
		else if (Locator.equals("ByCssSelector"))
		{
			ele = (WebElement) wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector(LocatorValue)));
			if (ele.getText().trim().replaceAll("\\s+", "").equals(value)) 
			{
				flag = true;
			}
		} 
		else if (Locator.equals("ById")) 
		{
			ele = (WebElement) wait.until(ExpectedConditions.visibilityOfElementLocated(By.id(LocatorValue)));
			if (ele.getText().trim().replaceAll("\\s+", "").equals(value)) 
			{
				flag = true;
			}
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_verifycontenttrim successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
					+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"
					+ "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		} 
		else 
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = " + LocatorValue);
		}

	} catch (Exception e)
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"
				+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
				+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Collects the text of every element matching the locator and hands it to Calculation.
 * findElements returns an empty list instead of throwing. The step passes only if Calculation
 * reports true, and the computed value lands in a static field for a later nt_datacheckelements
 * with the same LVal.
 */
public Boolean nt_calculation(String scriptName, String fnName,String Locator, String LocatorValue, String LVal)
{
    String Status = "Failed";
    String Msg = "nt_calculation failed with exception: ";
    boolean flag = false;
    try 
    {
    	// A switch on a String throws NullPointerException for a null Locator before any case is
    	// tried.
    	switch (Locator)
    	{
    	case "ByXpath": 
    		// No wait here, so elements that render later than the current DOM are not included in
    		// the calculation.
    		flag = Calculation(LVal,driver.findElements(By.xpath(LocatorValue)));
            break;
        case "ById": 
        	flag = Calculation(LVal,driver.findElements(By.id(LocatorValue)));
            break;
        case "ByCssSelector": 
        	flag = Calculation(LVal,driver.findElements(By.cssSelector(LocatorValue)));
            break;
		default:
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
    	}
        if (flag) 
        {
            Status = "Passed";
            Msg = "nt_calculation successful " + Locator + " = " + LocatorValue + "";
            System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + "");
            return flag;
        } 
        else 
        {
            throw new AssertionError("Content was found when it should not be present for " + Locator + " = " + LocatorValue);
        }
	} 
    catch (Exception e)
    {
        System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
        e.printStackTrace();
        throw e; // Rethrow the original exception
    }
}

/**
 * Turns element texts into floats and dispatches on LVal to one aggregate. An unknown LVal returns
 * false after parsing, which the caller turns into an AssertionError.
 */
public Boolean Calculation(String LVal, List<WebElement> foundElements)
{
    List<String> calarry = new ArrayList<>();
    List<String> collectText = new ArrayList<>();

    for (WebElement el : foundElements)
    {
        // getText() of hidden elements is empty, and such empties are dropped below.
        collectText.add(el.getText());
    }

    List<String> removeList = new ArrayList<>();
    removeList.add("-");
    // Only entries exactly equal to "-" are removed here, before any trimming.
    collectText.removeAll(removeList);

    for (String str : collectText) 
    {
        // Thousands separators are stripped and blank entries skipped: "1,234.50" becomes 1234.5
        // and "" is ignored. Other non-numeric text, such as "12%", makes parseFloat below throw
        // NumberFormatException.
        String cleanedStr = str.replaceAll(",", "").trim();
        if (!cleanedStr.isEmpty())
        {
        	calarry.add(cleanedStr);
        }
    }

    // Every entry is parsed even when LVal names no aggregate, so bad text fails the step whatever
    // LVal is.
    List<Float> list = calarry.stream().map(Float::parseFloat).collect(Collectors.toList());

    boolean flag = false;
    // LVal must match one of the four names exactly, with the same capitalisation.
    switch (LVal) 
    {
        case "Average":
            flag = calculateAverage(list);
            break;
        case "Minimum":
             flag = calculateMinimum(list);
            break;
        case "Maximum":
            flag = calculateMaximum(list);
            break;
        case "Last":
            flag = calculateLast(list);
            break;
        default:
        break;
    }

    return flag;
}

/**
 * An empty list divides 0 by 0, which in float arithmetic gives NaN. This still returns true. The
 * result is printed and stored in Average.
 */
private boolean calculateAverage(List<Float> list)
{
    float sum = 0;
    for (float j : list)
    {
        sum += j;
    }
    // Float division: a sum of 30 over 4 entries gives 7.5.
    float averege = (sum / list.size());
    Average = averege;
    System.out.println("Average: " + averege);
    return true;
}

/**
 * Empty list returns false. The minimum is printed and stored in Minimum.
 */
private boolean calculateMinimum(List<Float> list)
{
    if (list.isEmpty())
    {
        return false;
    }
    // Collections.min uses Float's natural order. An entry parsed from "NaN", which parseFloat
    // accepts, ranks above every number, so it is never returned here.
    float minimum = Collections.min(list);
    Minimum = minimum;
    System.out.println("Minimum: " + minimum);
    return true;
}

/**
 * Empty list returns false. The maximum is printed and stored in Maximum.
 */
private boolean calculateMaximum(List<Float> list)
{
    if (list.isEmpty())
    {
        return false;
    }
    // A "NaN" entry ranks as the largest Float in natural order and would be returned here.
    float maximum = Collections.max(list);
    Maximum = maximum;
    System.out.println("Maximum: " + maximum);
    return true;
}

/**
 * Prints the entry at index 0, the first element in page order, and stores it in Last.
 */
private boolean calculateLast(List<Float> list)
{
    if (list.isEmpty())
    {
        return false;
    }

    float last = list.get(0);
    Last = last;
    System.out.println("Last: " + last);

    return true;
}


/**
 * Reads one element's number and checks it against the aggregate nt_calculation stored under the
 * same LVal name. It must run after that step in the same JVM, since the fields are static and
 * start as null.
 */
public boolean nt_datacheckelements(String scriptName, String fnName,String Locator, String LocatorValue,String LVal)
{
	String Status = "Failed";
	String Msg = "nt_datacheckelemments failed with exception: ";
	Boolean flag = false;
	try 
	{
		switch (Locator)
		{
		case "ByXpath":
			// findElement does not wait, and a missing element throws NoSuchElementException into
			// the catch.
			flag = DataCrossCheck(LVal, driver.findElement(By.xpath(LocatorValue)));
			break;
		case "ByCssSelector":
			flag = DataCrossCheck(LVal, driver.findElement(By.cssSelector(LocatorValue)));
			break;
		case "ById":
			flag = DataCrossCheck(LVal, driver.findElement(By.id(LocatorValue)));
			break;
		default:
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_datacheckelemments successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		} 
		else 
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);
		}
		} 
		catch (Exception e)
		{
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * Average and Last pass within one percent either side, inclusive; Minimum and Maximum need exact
 * equality. For example, Average 250 gives 247.5 to 252.5, so page text "251" passes and "253"
 * fails.
 */
public Boolean DataCrossCheck(String LVal, WebElement foundElement)
{
	String valueString = foundElement.getText().replaceAll(",", "");
	// Only commas are stripped. Float.parseFloat trims surrounding whitespace, but text like
	// "1,200 pts" still throws NumberFormatException.
	float value = Float.parseFloat(valueString);
	float average, last;

	switch (LVal)
	{
	case "Average":
		// Unboxing a null Average throws NullPointerException here when no nt_calculation with
		// "Average" ran before.
		average = Average - (Average * 0.01F);
		float maxAverage = Average + (Average * 0.01F);
		if (average <= value && maxAverage >= value) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	case "Minimum":
		// Comparing a Float with a float unboxes it, so this is numeric equality, not object
		// identity. A null Minimum throws NullPointerException.
		if (Minimum == value)
		{
			return true;
		} 
		else 
		{
			return false;
		}
	case "Maximum":
		if (Maximum == value)
		{
			return true;
		} 
		else 
		{
			return false;
		}
	case "Last":
		// Same one-percent band as Average, built from Last: Last 80 allows 79.2 to 80.8.
		last = Last - (Last * 0.01F);
		float maxLast = Last + (Last * 0.01F);
		if (last <= value && maxLast >= value)
		{
			return true;
		} 
		else 
		{
			return false;
		}
	default:
		break;
	}
	return false; // Default return value if no condition matches
}

/**
 * Does no browser work. It writes a success record with Locator2 appended as an extra field, and
 * Locator and LocatorValue are not used.
 */
public boolean nt_UserDefined_timestamp(String scriptName, String fnName,String Locator, String LocatorValue, String Locator2)
{
	String Status = "Failed";
	String Msg = "nt_UserDefined_timestamp failed with ";
	try 
	{
		Status = "Passed";
		Msg = "nt_UserDefined_timestamp executed successfully";
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status=" + Status + "; MSG=" + Msg + ""+"|" +Locator2+"");
		return true;
	} catch (Exception e) {
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
				+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
				+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Like nt_copytextreport, but any non-null value attribute passes, including an empty one, and the
 * value is read after the right-click. An element whose value attribute is null fails with
 * AssertionError.
 */
public boolean nt_copytext(String scriptName, String fnName, String Locator,String LocatorValue) throws IOException 
{
	String Status = "Failed";
	String Msg = "nt_copytext failed with exception: ";
	try 
	{
		boolean flag = false;
		WebElement ele;

		if (Locator.equals("ByXpath")) 
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		} 
		else if (Locator.equals("ByCssSelector")) 
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		} 
		else if (Locator.equals("ById")) 
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		// Perform the context click (right-click) action on the element
		Actions actions = new Actions(driver);
		actions.contextClick(ele).build().perform();

		// getAttribute runs twice: once for the check and once for the value written.
		if (ele.getAttribute("value") != null) 
		{
			copy_data_to_file(ele.getAttribute("value"));
			flag = true;
		}
		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_copytext successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		} 
		else 
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = " + LocatorValue);
		}
	} 
	catch (Exception e)
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1"
				+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Takes the index as an int and indexes the handle array directly. An index outside the array
 * raises ArrayIndexOutOfBoundsException, which is logged and rethrown. The order follows the set's
 * iteration order.
 */
public boolean nt_gotowindowhandlebyindex(String scriptName, String fnName, int index)
{
	String Status = "Failed";
	String Msg = "nt_gotowindowhandlebyindex failed with exception: ";
	try 
	{
		// The cast is safe because getWindowHandles holds Strings. toArray only loses the generic
		// type.
		String windowHandle = (String) driver.getWindowHandles().toArray()[index];
		driver.switchTo().window(windowHandle);
		Status = "Passed";
		Msg = "nt_gotowindowhandlebyindex successful havaing index : " + index;
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|"
				+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + "");
		return true;
	} 
	catch (Exception e)
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|"
				+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * LocatorValue finds the source and Locator2 the target, both with the same locator kind, and
 * neither lookup waits.
 */
public boolean nt_draganddrop(String scriptName, String fnName, String Locator,String LocatorValue, String Locator2) 
{

	String Status = "Failed";
	String Msg = "nt_draganddrop failed with exception: ";
	try 
	{
		WebElement source, target;
		if (Locator.equals("ByXpath")) 
		{
			source = driver.findElement(By.xpath(LocatorValue));
			target = driver.findElement(By.xpath(Locator2));
		} 
		else if (Locator.equals("ByCssSelector")) 
		{
			source = driver.findElement(By.cssSelector(LocatorValue));
			target = driver.findElement(By.cssSelector(Locator2));
		} 
		else if (Locator.equals("ById")) 
		{
			source = driver.findElement(By.id(LocatorValue));
			target = driver.findElement(By.id(Locator2));
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		Actions action = new Actions(driver);
		// dragAndDrop presses on the source centre, moves to the target centre and releases there,
		// in one performed sequence.
		action.dragAndDrop(source, target).build().perform();
		Status = "Passed";
		Msg = "nt_draganddrop successful successful " + Locator + " = " + LocatorValue + "";
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + "");
		return true;
	} 
	catch (Exception e)
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1"
				+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Compares after removing all whitespace from both sides. Only LVal also loses non-ASCII
 * characters; the page text keeps them. For example, LVal "Total : 1 200" and page text
 * "Total:\n1200" both become "Total:1200" and pass.
 */
public boolean nt_reportverifycontent(String scriptName, String fnName, String Locator, String LocatorValue, String LVal) 
{
	String Status = "Failed";
	String Msg = "nt_reportverifycontent failed with exception: ";
	try 
	{
		boolean flag = false;
		// Here actual is built from the expected LVal, and expected below from the page. The names
		// do not change the comparison, which is symmetric.
		String actual = LVal.trim().replaceAll("[^\\p{ASCII}]", "").replaceAll("\\s+", "");
		String expected = null;
		WebElement ele;
		if (Locator.equals("ByXpath")) 
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		} 
		else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		}
		else if (Locator.equals("ById")) 
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else {
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		// The "\\s+" pass already removes newlines, tabs and carriage returns, so the "\n" removal
		// before it changes nothing extra.
		expected = ele.getText().toString().trim().replaceAll("\n", "").replaceAll("\\s+", "");
		flag = expected.equals(actual);
		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_reportverifycontent successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
					+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"
					+ "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		} 
		else 
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);

		}
	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"
				+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="
				+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Checks one element's number against Variable1 or Variable2 through DataCrossCheck1. Any other
 * LVal returns false and the step throws AssertionError.
 */
public boolean nt_datacheckelements1(String scriptName, String fnName,String Locator, String LocatorValue, String LVal)
{
	String Status = "Failed";
	String Msg = "nt_datacheckelements1 failed with exception: ";
	Boolean flag = false;
	try 
	{
		WebElement ele;
		if (Locator.equals("ByXpath")) 
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		} 
		else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		} 
		else if (Locator.equals("ById"))
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		// The cast is a no-op because DataCrossCheck1 already returns Boolean.
		flag = (Boolean) DataCrossCheck1(LVal, ele);
		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_datacheckelements1 successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
					+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"
					+ "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		}
		else 
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);
		}
		} 
		catch (Exception e) 
		{
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1"
					+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
			e.printStackTrace();
			throw (e);
		}
}

/**
 * The page number is truncated toward zero before the one-percent check: "1,234.9" becomes 1234.
 * With Variable1 at 1240 the band is 1227.6 to 1252.4, so 1234 passes.
 */
public Boolean DataCrossCheck1(String LVal, WebElement foundElement)
{
	String valueStr = foundElement.getText().replaceAll(",", "");
	// The int cast drops the fraction, so 99.99 becomes 99 and fails against a stored 100.5, whose
	// band starts at 99.495.
	float val = (int) Float.parseFloat(valueStr);
	float miniScore, maxiScore;

	if ("Variable1".equals(LVal)) 
	{
		miniScore = Variable1 - (Variable1 * 0.01F);
		maxiScore = Variable1 + (Variable1 * 0.01F);

		if (miniScore <= val && maxiScore >= val) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	} 
	else if ("Variable2".equals(LVal))
	{
		miniScore = Variable2 - (Variable2 * 0.01F);
		maxiScore = Variable2 + (Variable2 * 0.01F);

		if (miniScore <= val && maxiScore >= val) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	} 
	else
	{
		return false;
	}
}

/**
 * Like nt_datacheckelements1, but DataCrossCheck12 rounds the page number first and accepts all
 * nine Variable slots.
 */
public boolean nt_dataverifysc1(String scriptName, String fnName,String Locator, String LocatorValue, String LVal)
{
	String Status = "Failed";
	String Msg = "nt_dataverifysc1 failed with exception: ";
	Boolean flag = false;
	try 
	{
		WebElement ele;
		if (Locator.equals("ByXpath"))
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		}
		else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		}
		else if (Locator.equals("ById"))
		{
			ele = driver.findElement(By.id(LocatorValue));
		}
		else
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
			// The cast is a no-op; DataCrossCheck12 returns Boolean.
			flag = (Boolean) DataCrossCheck12(LVal, ele);
		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_dataverifysc1 successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		}
		else
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);
		}
	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Rounds the page number before the one-percent comparison. From 999 up, it rounds to hundreds and
 * goes up only when the remainder mod 100 exceeds 50: 12,351 gives 12400, while 12,350 gives
 * 12300. Below 999, Math.round is used, so 998.5 gives 999.
 */
public Boolean DataCrossCheck12(String LVal, WebElement foundElement)
{
	String valueString = foundElement.getText().replaceAll(",", "");
	float actualValue = Float.parseFloat(valueString);
	int WholeNum = (int) actualValue;
	// The remainder uses the full float, so fractions count. 12350.4 has remainder 50.4, which
	// exceeds 50, so it rounds up to 12400 even though 12350 rounds down.
	float remainingFlo = actualValue % 100;
	float rUndVal = 0;
	if (WholeNum >= 999) 
	{
		if (remainingFlo > 50) 
		{
			int wholeNum2 = (WholeNum / 100) * 100 + 100;
			rUndVal = wholeNum2;
		} 
		else 
		{
			int wholeNum2 = (WholeNum / 100) * 100;
			rUndVal = wholeNum2;
		}
	} 
	else 
	{
		// Math.round rounds halves upward: 41.5 becomes 42 and -41.5 becomes -41.
		rUndVal = Math.round(actualValue);
	}

	float targetValue = 0.0f;

	// Determine the target value based on LVal
	switch (LVal) 
	{
	// Unboxing a slot that no earlier CalculationP or Calculation1 call filled throws
	// NullPointerException here.
	case "Variable1":
		targetValue = Variable1;
		break;
	case "Variable2":
		targetValue = Variable2;
		break;
	case "Variable3":
		targetValue = Variable3;
		break;
	case "Variable4":
		targetValue = Variable4;
		break;
	case "Variable5":
		targetValue = Variable5;
		break;
	case "Variable6":
		targetValue = Variable6;
		break;
	case "Variable7":
		targetValue = Variable7;
		break;
	case "Variable8":
		targetValue = Variable8;
		break;
	case "Variable9":
		targetValue = Variable9;
		break;
	default:
		return false;
	}

	// Calculate the acceptable range
	float minVal = targetValue - (targetValue * 0.01F);
	// With targetValue 12400 the band is 12276 to 12524, so a rounded 12400 passes and 12600
	// fails.
	float maxVal = targetValue + (targetValue * 0.01F);

	// Perform range check
	return minVal <= rUndVal && maxVal >= rUndVal;
}

/**
 * Takes the part of the element text after the first colon as an integer and adds it to Variable1
 * or Variable2: "Orders: 42" adds 42. Text without a colon fails with
 * ArrayIndexOutOfBoundsException, and a decimal such as "4.5" with NumberFormatException.
 */
public Boolean nt_calculation1(String scriptName, String fnName,String Locator, String LocatorValue, String LVal)
{
	String Status = "Failed";
	String Msg = "nt_calculation1 failed with exception: ";
	Boolean flag = false;
	try 
	{
		String value = null;
		WebElement ele;
		if (Locator.equals("ByXpath"))
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		} else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		} 
		else if (Locator.equals("ById"))
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		// split(":")[1] takes only the segment between the first and second colon, so "a: 7: b"
		// yields 7.
		flag = Calculation1(LVal,Integer.parseInt(ele.getText().split(":")[1].trim()));
		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_calculation1 successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		} 
		else
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);
		}
	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Adds rather than assigns, so the slot must already hold a number from CalculationP. Two calls
 * with 42 raise Variable1 from 100 to 184, and a null slot makes += throw NullPointerException.
 */
public Boolean Calculation1(String LVal, int foundElement)
{
	if ("Variable1".equals(LVal))
	{
		Variable1 += foundElement;
		return true;
	} 
	else if ("Variable2".equals(LVal)) 
	{
		Variable2 += foundElement;
		return true;
	} 
	else 
	{
		return false;
	}
}

/**
 * Types the first line of link4.properties into the element after right-clicking it, like
 * nt_entertext. A read failure becomes an IllegalArgumentException without the original cause.
 */
public boolean nt_entertextendtoend(String scriptName, String fnName, String Locator, String LocatorValue)
{
	String Status = "Failed";
	String Msg = "nt_entertextendtoend failed with exception: ";
	File file = null;
	String content = null;
	
	try 
	{
		WebElement ele;
		file = new File(Config.getWorkPath() + "../webapps/sys/link4.properties");
		Actions actions = new Actions(driver);
		try
		{
			// Read the first line of the file
			Stream<String> lines = Files.lines(Paths.get(file.toURI()), StandardCharsets.UTF_8);
			content = lines.findFirst().orElse("");
		}
		catch(Exception e)
		{
			// Any read problem, including a missing file, ends up here. The outer catch then logs
			// it and rethrows it.
			throw new IllegalArgumentException("File error: " + content);
		}
		if (Locator.equals("ByXpath"))
		{
			ele = driver.findElement(By.xpath(LocatorValue));
			// Perform the context click (right-click) action on the element
			actions.contextClick(ele).build().perform();
			// sendKeys adds to the field's current content; nothing clears it first.
			ele.sendKeys(content);
		} 
		else if (Locator.equals("ById")) 
		{
			ele = driver.findElement(By.id(LocatorValue));
			// Perform the context click (right-click) action on the element
			actions.contextClick(ele).build().perform();
			ele.sendKeys(content);
		} 
		else if (Locator.equals("ByCssSelector")) 
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
			// Perform the context click (right-click) action on the element
			actions.contextClick(ele).build().perform();
			ele.sendKeys(content);
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		Status = "Passed";
		Msg = "nt_entertextendtoend successful " + Locator + " = " + LocatorValue + "";
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status=" + Status + "; MSG=" + Msg + "");
		return true;
	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|"
				+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"
				+ "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Only the ByXpath kind is supported. It reads the element's text, takes the part after "e:" when
 * present, parses it as MM/dd/yyyy HH:mm:ss and shifts it by LVal minutes. It then overwrites
 * link4.properties with "shifted ~ original".
 */
public boolean nt_copytexte2e(String scriptName, String fnName, String Locator, String LocatorValue,String LVal) 
{
	String Status = "Failed";
	String Msg = "nt_copytexte2e failed with exception: ";
	WebElement ele = null;
	Actions actions = new Actions(driver);

	try
	{
		String timestampString = null;
		if (Locator.equals("ByXpath")) 
		{
			ele = driver.findElement(By.xpath(LocatorValue));
			// This first text read is not used later; the parse works on text1, read after the
			// right-click.
			timestampString = ele.getText();
			actions.contextClick(ele).build().perform();

			String text1 = ele.getText();
			String timestampString1;

			if (text1.contains("e:")) 
			{
				// split keeps the segment between the first and second "e:", so text with two
				// occurrences keeps only the middle part. trim then removes the spaces around it.
				timestampString1 = text1.split("e:")[1].trim();
			} 
			else 
			{
				timestampString1 = ele.getText();
			}

			try 
			{
				// SimpleDateFormat parses from the start and ignores trailing text. A string that
				// does not begin with the pattern throws ParseException, which is turned into
				// IllegalArgumentException below.
				Date date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(timestampString1);

				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// LVal is whole minutes and may be negative: "30" moves the time forward half an
				// hour and "-90" back an hour and a half, with Calendar carrying into hours and
				// days.
				calendar.add(Calendar.MINUTE, Integer.parseInt(LVal));

				String updatedTimestampString = formatter.format(calendar.getTime());

				// The shifted time comes first and the original second. nt_entertext and
				// nt_entertextendtoend type this whole line, separator included.
				copy_data_to_file4(updatedTimestampString + " ~ " + timestampString1);
			}
			catch (Exception e)
			{
				throw new IllegalArgumentException("Failed to parse date: " + e.getMessage());
			}
		} 
		else
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
		Status = "Passed";
		Msg = "nt_copytexte2e successful " + Locator + " = " + LocatorValue + "";
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="+ Status + "; MSG=" + Msg + "");
		return true;
	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}

}

/**
 * Overwrites link4.properties with the given text and no trailing newline, so the file always
 * holds one line for readFirstLineFromFile and nt_entertextendtoend to read back.
 */
public void copy_data_to_file4(String time) throws IOException 
{
		File file = null;
		String str = time;
		file = new File(Config.getWorkPath() + "../webapps/sys/link4.properties");
		// The result of createNewFile does not matter, because FileWriter below creates or empties
		// the file anyway.
		boolean bln = file.createNewFile();
		try (FileWriter fr = new FileWriter(Config.getWorkPath() + "../webapps/sys/link4.properties");
				BufferedWriter br = new BufferedWriter(fr);) 
		{
			br.write(str);
		} catch (IOException e) 
		{
			throw e;
		}
}

/**
 * Parses a number from the element text, scaled by 1000 where noted below, and stores it into the
 * Variable slot named by LVal through CalculationP, replacing the previous value.
 */
public Boolean nt_calculationsc1(String scriptName, String fnName,String Locator, String LocatorValue, String LVal)
{
	String Status = "Failed";
	String Msg = "nt_calculationsc1 failed with exception: ";
	Boolean flag = false;
	try 
	{
		WebElement ele;
		if (Locator.equals("ByXpath"))
		{
			ele = driver.findElement(By.xpath(LocatorValue));
		} 
		else if (Locator.equals("ByCssSelector"))
		{
			ele = driver.findElement(By.cssSelector(LocatorValue));
		} 
		else if (Locator.equals("ById")) 
		{
			ele = driver.findElement(By.id(LocatorValue));
		} 
		else 
		{
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}

		// Number parsing depends on the text shape, and the colon test runs before the "k" test.
		String text = ele.getText();
		if (text.contains(":"))
		{
			// Text with a colon has "k)" removed, and the part after the first colon is parsed and
			// always multiplied by 1000, so "Score: 12.5k)" stores 12500.
			flag = (Boolean) CalculationP(LVal,Float.parseFloat(text.replace("k)","").split(":")[1].trim())*1000);
		} 
		else if (text.contains("k"))
		{
			// Without a colon, every "k" is removed and the result is scaled: "3.2k" stores 3200.
			flag = (Boolean) CalculationP(LVal,Float.parseFloat(text.replace("k",""))*1000);
		} 
		else 
		{
			// Plain numbers are stored unscaled: "870" stores 870. A comma such as "1,200" throws
			// NumberFormatException here.
			flag = (Boolean) CalculationP(LVal,Float.parseFloat(text));

		}

		if (flag) 
		{
			Status = "Passed";
			Msg = "nt_calculationsc1 successful " + Locator + " = " + LocatorValue + "";
			System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status=" + Status + "; MSG=" + Msg + "");
			return flag;
		} 
		else 
		{
			throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);
		}
	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status="+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Assigns value to the named slot, since the constant it is added to is zero, overwriting any
 * earlier content. Names outside Variable1 to Variable9 return false.
 */
public Boolean CalculationP(String LVal,float value)
{
	float actualValue = 0.0f;

	switch (LVal) {
	case "Variable1":
		Variable1 = actualValue + value;
		return true;
	case "Variable2":
		Variable2 = actualValue + value;
		return true;
	case "Variable3":
		Variable3 = actualValue + value;
		return true;
	case "Variable4":
		Variable4 = actualValue + value;
		return true;
	case "Variable5":
		Variable5 = actualValue + value;
		return true;
	case "Variable6":
		Variable6 = actualValue + value;
		return true;
	case "Variable7":
		Variable7 = actualValue + value;
		return true;
	case "Variable8":
		Variable8 = actualValue + value;
		return true;
	case "Variable9":
		Variable9 = actualValue + value;
		return true;
	default:
		return false;
	}
}

/**
 * Checks that a displayed percentage matches the ratio of two other displayed numbers within one
 * percentage point. LocatorValue packs three XPaths, and only the ByXpath kind is accepted.
 */
public boolean nt_verifyscoresardpercent(String scriptName, String fnName, String Locator,String LocatorValue) 
{

	String Status = "Failed";
	String Msg = "nt_verifyscoresardpercent failed with exception: ";

	try 
	{
		float score, rDSc, value;
		String collectText;

		switch (Locator) 
		{
		case "ByXpath":
			// Every occurrence of "and" splits, so none of the three XPaths may contain that
			// substring, whether as an XPath operator or inside a word like "brand". Fewer than
			// three pieces throws ArrayIndexOutOfBoundsException.
			String[] stringArr = LocatorValue.split("and");
			// First XPath: the number after the colon, with "k)" removed, times 1000. "Total: 5k)"
			// gives 5000.
			collectText = driver.findElement(By.xpath(stringArr[0])).getText().replace("k)", "").split(":")[1].trim();
			score = Float.parseFloat(collectText)*1000;

			collectText = driver.findElement(By.xpath(stringArr[1])).getText();
			if (collectText.contains("k"))
			{
				// Second XPath: a "k" suffix scales by 1000, so "1.2k" gives 1200, while "950"
				// stays 950.
				rDSc = Float.parseFloat(collectText.replace("k", "")) * 1000;
			} 
			else 
			{
				rDSc = Float.parseFloat(collectText);
			}

			// Example: score 5000 and a second value of 1200 give 24.0 percent.
			value = (rDSc / score) * 100;

			collectText = driver.findElement(By.xpath(stringArr[2])).getText();
			float scoreAsar = Float.parseFloat(collectText.replace("%", ""));

			// The third text "24.5%" becomes 24.5, and the band 23.5 to 25.5 includes 24.0, so the
			// step passes. The bounds are inclusive.
			if (((scoreAsar - 1 <= value) && (scoreAsar + 1 >= value)))
			{
				Status = "Passed";
				Msg = "nt_verifyscoresardpercent successful " + Locator + " = " + LocatorValue + "";
				System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+"Status=" + Status + "; MSG=" + Msg + "");
				return true;
			} 
			else 
			{
				throw new AssertionError("Content was found when it should not be present for " + Locator + " = "+ LocatorValue);
			}
		// Any kind other than ByXpath, including ById and ByCssSelector, is rejected.
		default:
			throw new IllegalArgumentException("Invalid identifier: " + Locator);
		}
	} 
	catch (Exception e) 
	{
		System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1"+ "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|"+ "Status="+ Status + "; MSG=" + Msg + e.getClass().getSimpleName());
		e.printStackTrace();
		throw (e);
	}
}

/**
 * Passes when the element's visible text contains LValue as a case-sensitive substring. The
 * element is not hovered first, so the tooltip must already be rendered, for example by an earlier
 * nt_mousehover.
 */
public boolean nt_tooltip(String scriptName, String fnName, String Locator,String LocatorValue,String LValue) 
{
		 String Status = "Failed"; 
	     String Msg = "nt_tooltip failed with exception: "; 
	        try 
	        { 
	            boolean flag = false; 
	            WebElement ele; 
	            if (Locator.equals("ByXpath")) 
	            { 
	                ele = driver.findElement(By.xpath(LocatorValue)); 
	            } 
	            else if (Locator.equals("ByCssSelector")) 
	            { 
	                ele = driver.findElement(By.cssSelector(LocatorValue)); 
	            } 
	            else if (Locator.equals("ById")) 
	            { 
	                ele = driver.findElement(By.id(LocatorValue)); 
	            }
	            else 
	            { 
	                throw new IllegalArgumentException("Invalid identifier: " + Locator); 
	            }
	            // The lookup does not wait, and getText() returns only rendered text, so a tooltip
	            // element that exists but is hidden yields "" and fails unless LValue is empty.
	            if(ele.getText().contains(LValue))
	            {
		            Status = "Passed"; 
		            Msg = "nt_tooltip successful " + Locator + " = " + LocatorValue + ""; 
		            System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" 
	            	+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + ""); 
		            return true;
	            }
	            else 
	            {
                throw new AssertionError("Content not matched "+ Locator + " = " + LocatorValue);
	            }
	        }
	        catch (Exception e) 
	        { 
	            System.out.println("-1" + "|" + scriptName + "|" + fnName + "|" + "NA" + "|" + "NA" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" + "-1" + "|" 
	            	+ "-1" + "|" + "-1" + "|" + "-1" + "|" + "Status=" + Status + "; MSG=" + Msg + e.getClass().getSimpleName()); 
	            e.printStackTrace(); 
	            throw (e); 
	        } 
}
}
