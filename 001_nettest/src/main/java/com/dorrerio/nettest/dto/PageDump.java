/*
 * Models one node of a parsed page dump tree, with attributes (a), children (c) and the strings n,
 * i, t and T, and searches that tree with a selector string. search tidies the selector, turns it
 * into a nested map through MapParser, and hands that map to searche. searche then matches the
 * keys "a", "n", "n-child" and "c" against this node and recurses into its children. hashCode
 * gives a node a numeric key built from n and the attribute class. The two static flags are shared
 * by every instance rather than held per node.
 */
package com.dorrerio.nettest.dto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * CODE FOR PARSING PAGE_DUMPS.
 */
public class PageDump {

  /**
   * Static, so one value is shared across all trees; this class sets enteredK to true when it
   * handles a "c" key and never reads either flag.
   */
  static boolean nChildCheck = false;
  static boolean enteredK = false;
  private int nChild = 0;
  /**
   * Only children whose t equals "1" are counted when an n-child position is resolved.
   */
  private String t;
  private String T;
  private int lableNumber;
  public boolean visible = true;

  public int getLable() {
    return lableNumber;
  }

  public void setLable(int lnumber) {
    this.lableNumber = lnumber;
  }

  // field names match the page dump keys
  private PageDumpAttributes a;
  private ArrayList<PageDump> c;
  private String n;
  private String i;

  public PageDumpAttributes getA() {

    return this.a;
  }

  public void setA(PageDumpAttributes a) {

    this.a = a;
  }

  public ArrayList<PageDump> getC() {

    return this.c;
  }

  public void setC(ArrayList<PageDump> c) {

    this.c = c;
  }

  public String gett() {

    return this.t;
  }

  public void sett(String t1) {

    this.t = t1;
  }

  public void setT(String T) {

    this.T = T;
  }

  public String getT() {

    return this.T;
  }

  /**
   * Returns null for an empty n as well as a missing one, so callers only have to handle one
   * absent case.
   */
  public String getN() {
    if (this.n != null && this.n.length() > 0) {
      return this.n;
    }
    return null;
  }

  public void setN(String n) {

    this.n = n;
  }

  public String getI() {

    return this.i;
  }

  public void setI(String i) {

    this.i = i;

  }

  public int getCode() {
    return hashCode();
  }

  /**
   * Builds the key as n followed by the attribute class when both are present, otherwise n alone,
   * then folds it as h = 31*h + ch. Truncating to int gives the same value as String.hashCode. For
   * example, n="ab" with no class gives 31*97+98 = 3105, and a null or empty n gives 0.
   */
  @Override
  public int hashCode() {
    String s;
    if ((this.n != null && this.n.length() > 0) && (this.getA() != null && this.getA().getClazz() != null)) {
      s = this.n+this.getA().getClazz();
    }
    else {
      s = this.n;
    }
    long h = 0;
    if (s != null && s.length() > 0) {
      final char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        h = 31 * h + chars[i];
      }

    }
    return (int) h;
  }

  /**
   * A node with children prints its full form with nested children, a leaf with a non-empty n
   * prints "{n}", and any other node gives null.
   */
  @Override
  public String toString() {
    String returnString = null;
    if (this.getC() != null) {
      returnString = "{ i: " + this.i + ", n :" + this.n + ", T: " + this.T + ", class: " + this.a.toString() + ", c:" + "\n {" + this.getC() + "} }";
    }
    else if (this.n != null && this.n.length() > 0) {
      returnString = "{" + this.n + "}";
    }
    return returnString;
  }

  /**
   * Spaces around each '>' are trimmed, so "div > span" becomes "div>span" before parsing. If
   * MapParser returns no map, the search returns null.
   */
  public PageDump search(String xPath) {

    MapParser mp = new MapParser();
    String f;

    if (xPath.indexOf(">") != -1) {
      f = removeSpaces(xPath);
    } else {
      f = xPath;
    }
    Map<String, Object> m = mp.parser(f);
    if (m == null) {
      return null;
    } else {
      return searche(m, false); // searching recursively

    }
  }

  /**
   * String.split drops trailing empty pieces, so "a>b>" comes back as "a>b".
   */
  private String removeSpaces(String xPath) {
    String[] s = xPath.split(">");
    String changedString = s[0].trim();
    for (int i = 1; i < s.length; i++) {
      changedString = changedString + ">" + s[i].trim();
    }
    return changedString;
  }

  /**
   * Entries are checked in the map's iteration order, and the first failing entry ends the loop
   * through the found check at its top. A break inside the switch only leaves the switch. A node
   * whose entries all match returns itself. When nChildPresent is true, the positioned child must
   * match on its own, and the search does not descend further.
   */
  PageDump searche(Map<String, Object> m, boolean nChildPresent) {
    PageDump ret = null;
    boolean found = true;
    boolean flag = false;
    int k = 0;
    if (m != null) {
      for (Map.Entry<String, Object> entry : m.entrySet()) {
        if (!found) {
          break;
        }
        switch (entry.getKey()) {
          // Attribute matching is delegated to PageDumpAttributes.search, and a node with no
          // attributes fails the check.
          case "a":
            if (this.a != null) {
              found = this.a.search((Map<String, String>) entry.getValue());
            } else {
              found = false;
            }
            break;

          // Counts the children whose t is "1" and searches the n-th one with the same map,
          // passing nChildPresent=true so this entry is skipped there. For example, children with
          // t = "1","0","1" and n-child "2" select the third child. The entry is ignored when
          // nChildPresent is already true.
          case "n-child":
            int n = Integer.parseInt((String) entry.getValue());
            int count = 0;
            if (!nChildPresent) {
              if (this.c != null) {
                for (PageDump pd : this.c) { // to compare the position of children
                  if (pd.t.equals("1")) {
                    count++;
                  }
                  if (count == n) {
                    ret = pd.searche(m, true);
                    break;
                  }
                }
              }
              if (ret == null) {
                flag = false;
                found = false;
                break;
              } else {
                return ret;
              }

            }
            break;
          // The value is a nested map that describes a child. If it has its own n-child, only that
          // positioned child is searched. Otherwise each child is tried in order and the first
          // non-null result wins. Either way the method returns here, so entries after "c" are
          // never checked.
          case "c":
            enteredK = true;
            if (((Map<String, String>) entry.getValue()).containsKey("n-child") && this.c != null) { //if containes n-child inside c then set nChildPresent to true
              nChildPresent = true;
              int n1 = Integer.parseInt((String) ((Map<String, String>) entry.getValue()).get("n-child"));
              int count1 = 0;

              for (PageDump pd1 : this.c) { //to compare the position of children
                if (pd1.t.equals("1")) {
                  count1++;
                }
                if (count1 == n1) {
                  ret = pd1.searche((Map<String, Object>) entry.getValue(), nChildPresent); // nChildPresent is true here
                  break;
                }
              }
              return ret;
            }

            if (this.c != null) {
              for (PageDump pd : this.c) {
                ret = pd.searche((Map<String, Object>) entry.getValue(), flag);
                if (ret != null) {
                  break;
                }
              }
            }

            return ret;
          // Only this node's n is lowercased before the comparison, so a selector value containing
          // upper-case letters never matches.
          case "n":
            if (this.n != null) {
              if (!this.n.toLowerCase().equals(entry.getValue())) {
                found = false;
                break;
              }
            } else {
              found = false;
              break;
            }
            break;
        }
      } // for loop ends
      // On a failed match, unless a position was fixed, the same map is retried on each child in
      // order. The result is the first match in depth-first pre-order.
      if (found) {
        if (k == 0) {
          return this;
        } else {
          return ret;
        }
      } else {
        if (!nChildPresent && this.c != null) {
          for (PageDump pd : this.c) {
            ret = pd.searche(m, flag);
            if (ret != null) {
              break;
            }
          }
        }
        return ret;
      }
    }
    // A null map matches any node, so the node itself is returned.
    return this;

  }

}
