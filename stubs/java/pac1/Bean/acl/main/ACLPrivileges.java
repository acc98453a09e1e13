package pac1.Bean.acl.main;

import com.dorrerio.nettest.util.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the host product's access-control sign-in check. Users are "user password" lines
 * in <work>/webapps/sys/nettest/users (none shipped). The answer is the sign-in service's JSON:
 * {"status":"Success"}, or {"status":"Fail","statusCode":113} for an unknown user, or
 * {"status":"Fail"} for a wrong password. The url of the real service is not called.
 */
public class ACLPrivileges {

  public ACLPrivileges(String productKey, String userName) {
  }

  public String getUserValidate(String url, String userName, String password) {
    try {
      for (String line : Files.readAllLines(Paths.get(Config.getWorkPath(), "webapps/sys/nettest/users"))) {
        String[] f = line.trim().split("\\s+", 2);
        if (f.length == 2 && f[0].equals(userName))
          return f[1].equals(password) ? "{\"status\":\"Success\"}" : "{\"status\":\"Fail\"}";
      }
    } catch (IOException e) {
      // no users file: nobody can sign in
    }
    return "{\"status\":\"Fail\",\"statusCode\":113}";
  }
}
