package pac1.Bean;

import com.dorrerio.nettest.util.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the host product's test-asset utility: the work profile a user has active, the
 * <profile> in workspace/<user>/<profile>/ paths. Profiles are "user profile" lines in
 * <work>/webapps/sys/nettest/workprofiles; a user without a line has the profile "system", the
 * name the code itself uses in fixed workspace paths (workspace/admin/system/...).
 */
public class TestAssetUtility {

  public static String getActiveWorkProfile(String userName) {
    try {
      for (String line : Files.readAllLines(Paths.get(Config.getWorkPath(), "webapps/sys/nettest/workprofiles"))) {
        String[] f = line.trim().split("\\s+");
        if (f.length == 2 && f[0].equals(userName))
          return f[1];
      }
    } catch (IOException e) {
      // no profile file: every user has the default profile
    }
    return "system";
  }
}
