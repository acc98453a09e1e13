/*
 * Resolves installation paths from system properties with an environment fallback, and reads three
 * kinds of data: the settings file (cached per path), the keyword file (reread on every call) and
 * the epoch difference (cached for the life of the JVM). It also picks this machine's IPv4 address
 * and decides which controller directory holds the pagedumps. The two caches are guarded by the
 * class lock through the synchronized methods.
 */
package com.dorrerio.nettest.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.Collections;
import java.util.Properties;

/**
 * Settings and paths of the installation. The work directory (NS_WDIR) holds the settings file
 * webapps/sys/nettest/nettest.properties and hpd/rum/.cav_epoch.diff; the HPD root holds the
 * keyword file rum/config/rum.conf ("KEYWORD value" lines).
 */
public class Config {
  /**
   * settings and settingsPath together form getValue's cache and are always written together under
   * the class lock.
   */
  private static Properties settings;
  private static String settingsPath;
  /**
   * A Long rather than a long, so that null can mean not yet read; once set, it is never read
   * again.
   */
  private static Long cavEpochDiff;

  // Child JVMs get -DNS_WDIR=..., the web application gets the environment variable.
  public static String getWorkPath() {
    // A system property wins over the environment variable; with neither set the result is null,
    // and derived paths such as getHPDRootPath then begin with "null".
    String path = System.getProperty("NS_WDIR");
    return path != null ? path : System.getenv("NS_WDIR");
  }

  public static String getWorkEnvPath() {
    return getWorkPath();
  }

  public static String getHPDRootPath() {
    String path = System.getProperty("HPD_ROOT");
    return path != null ? path : getWorkPath() + "/hpd";
  }

  /** The value of key in the settings file, "" when the key or the file is absent. */
  public static synchronized String getValue(String key) {
    String path = getWorkPath() + "/webapps/sys/nettest/nettest.properties";
    // The file is loaded once and reloaded only when the work path changes, so edits to it are not
    // seen until then; a missing file is cached too, as an empty Properties.
    if (settings == null || !path.equals(settingsPath)) {
      Properties p = new Properties();
      try (InputStream in = new FileInputStream(path)) {
        p.load(in);
      } catch (IOException e) {
        // no settings file: every key reads as ""
      }
      settings = p;
      settingsPath = path;
    }
    // Trimming also drops trailing blanks after the value, e.g. "2 " reads as "2".
    return settings.getProperty(key, "").trim();
  }

  public static String getClientId() {
    return getValue("nt.clientid");
  }

  public static String getRumClientId() {
    return getHPDKeywordValue("RUM_CLIENT_ID");
  }

  /** The rest of the first "KEYWORD value" line for key in the HPD keyword file, else "". */
  public static String getHPDKeywordValue(String key) {
    try (BufferedReader br = new BufferedReader(new FileReader(getHPDRootPath() + "/rum/config/rum.conf"))) {
      String line;
      while ((line = br.readLine()) != null) {
        // Splitting into at most two parts keeps spaces inside the value: "RUM_CLIENT_ID  12 34"
        // gives the key RUM_CLIENT_ID and the value "12 34"; the first matching line wins, and a
        // blank line never matches a real key.
        String[] kv = line.trim().split("\\s+", 2);
        if (kv[0].equals(key))
          return kv.length > 1 ? kv[1].trim() : "";
      }
    } catch (IOException e) {
      // no keyword file: no keyword is set
    }
    return "";
  }

  /**
   * Seconds between the Unix epoch and the product epoch in which the RUM data is stored, read
   * once from NS_WDIR/hpd/rum/.cav_epoch.diff (the file TemplateAssignment reads too); 0 when
   * that file is absent or holds no number.
   */
  public static synchronized long getCavEpochDiff() {
    if (cavEpochDiff == null) {
      long diff = 0;
      try (BufferedReader br = new BufferedReader(new FileReader(getWorkPath() + "/hpd/rum/.cav_epoch.diff"))) {
        String line = br.readLine();
        // An empty file gives "" here, which fails parsing and falls back to 0 like a missing
        // file; that fallback is cached as well, so the file is read at most once.
        diff = Long.parseLong(line == null ? "" : line.trim());
      } catch (IOException | NumberFormatException e) {
        Log.errorLog("Config", "getCavEpochDiff", "", "", "cannot read the epoch difference, using 0: " + e);
      }
      cavEpochDiff = diff;
    }
    return cavEpochDiff;
  }

  /** The first IPv4 address of an interface that is up and not loopback, else 127.0.0.1. */
  public static String getCurrentMachineIp() {
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        // Interfaces are visited in the order the operating system reports them, so with several
        // active interfaces that order decides the result.
        if (!ni.isUp() || ni.isLoopback())
          continue;
        // A 4-byte raw address identifies IPv4; 16-byte IPv6 addresses are skipped.
        for (InetAddress a : Collections.list(ni.getInetAddresses()))
          if (a.getAddress().length == 4)
            return a.getHostAddress();
      }
    } catch (IOException e) {
      Log.errorLog("Config", "getCurrentMachineIp", "", "", "Exception: " + e);
    }
    return "127.0.0.1";
  }

  public static long getPidOfProcess(Process process) {
    return process.pid();
  }

  public static String getPagedumpControllerName(String fullRemoteAddress) {
    return getPagedumpControllerName(fullRemoteAddress, null);
  }

  /**
   * The controller is the installation directory that holds the pagedumps
   * (/home/<user>/<controller>/hpd/rum). fullRemoteAddress is the data source's
   * protocol://host:port. On this machine it is the last element of the work path; for another
   * machine it is the setting nt.pagedump.controller. null when the address has no host or the
   * setting is empty. productKey names the user, not the controller, so it is not used.
   */
  public static String getPagedumpControllerName(String fullRemoteAddress, String productKey) {
    try {
      String host = new URI(fullRemoteAddress).getHost();
      if (host == null)
        return null;
      // getByName may resolve the name through DNS; an unknown host lands in the catch and gives
      // null.
      InetAddress a = InetAddress.getByName(host);
      // An address counts as this machine when it is loopback, the wildcard or bound to one of its
      // interfaces; the controller is then the last name of the work path, e.g. /home/u/ctrl1
      // gives ctrl1.
      if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null)
        return new File(getWorkPath()).getName();
    } catch (Exception e) {
      Log.errorLog("Config", "getPagedumpControllerName", "", "", "address " + fullRemoteAddress + ": " + e);
      return null;
    }
    // Any other host falls through to the setting, where "" (absent) becomes null.
    String name = getValue("nt.pagedump.controller");
    return name.equals("") ? null : name;
  }
}
