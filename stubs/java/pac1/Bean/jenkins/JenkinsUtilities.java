package pac1.Bean.jenkins;

/**
 * Stand-in for the host product's Jenkins plugin helper; only its JSON keys are used. The values
 * are the keys of the plugin's request JSON (the field names of dto.JenkinsParameterDTO).
 */
public class JenkinsUtilities {

  public enum JSONKeys {
    PASSWORD("password"),
    PROJECT("project"),
    SUBPROJECT("subproject"),
    TESTMODE("testmode"),
    URLCONNECTION("URLConnectionString"),
    USERNAME("username");

    private final String value;

    JSONKeys(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
