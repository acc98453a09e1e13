package com.sun.org.apache.xalan.internal.xsltc.cmdline.getopt;

/**
 * Stands for the JDK-internal command-line option parser of the same name, which JDK 17 no
 * longer ships. Only what the tools use: options are single letters after "-"; a letter followed
 * by ':' in optString takes an argument, attached ("-pX") or as the next word. Parsing stops at
 * the first word that is not an option (or after "--"). Unknown options and missing arguments
 * throw IllegalArgumentException.
 */
public class GetOpt {
  private final String[] args;
  private final String optString;
  private int index = 0;
  private String optionArg;

  public GetOpt(String[] args, String optString) {
    this.args = args;
    this.optString = optString;
  }

  /** The next option letter, or -1 when there are no more options. */
  public int getNextOption() {
    optionArg = null;
    if (index >= args.length || !args[index].startsWith("-") || args[index].length() < 2)
      return -1;
    String word = args[index++];
    if (word.equals("--"))
      return -1;
    char c = word.charAt(1);
    int pos = optString.indexOf(c);
    if (c == ':' || pos < 0)
      throw new IllegalArgumentException("unknown option " + word);
    if (pos + 1 < optString.length() && optString.charAt(pos + 1) == ':') {
      // Letters after the option letter are read here as its argument; the JDK's GetOpt reads
      // "-ab" as the stacked options a and b instead.
      if (word.length() > 2)
        optionArg = word.substring(2);
      else if (index < args.length)
        optionArg = args[index++];
      else
        throw new IllegalArgumentException("option " + word + " needs an argument");
    } else if (word.length() > 2) {
      throw new IllegalArgumentException("option -" + c + " takes no argument: " + word);
    }
    return c;
  }

  /** The argument of the option last returned by getNextOption, or null. */
  public String getOptionArg() {
    return optionArg;
  }
}
