/*
 * Exercises the form-mapping and data-set web endpoints against the live database and the files
 * under SYS. The first test seeds three metadata rows and checks which ones formdata lists. It
 * then writes profile files through insertformdata and reads back the release-to-profile map and
 * the merged page data. The other two tests create data sets, attach, change and delete
 * properties, read everything back and remove the sets. Each test clears its own rows by name
 * prefix or id range first, so leftovers from an earlier run do not skew exact answers.
 */
package com.dorrerio.nettest.core;

import static com.dorrerio.nettest.core.RepositoryTest.one;
import static com.dorrerio.nettest.core.RepositoryTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrerio.nettest.RestTestBase;
import com.google.gson.JsonParser;

import java.io.File;

import org.junit.Test;

/**
 * Form mappings per release profile (NTFormData: files under formMapping, the host's form
 * entities in nvdynamicmetadatatable_1) and test data sets (NTDataSet: ntdatasettable_1 and
 * ntdatasetproperty_1 rows, data in testdataset/testdata_<id>.json).
 */
public class FormDataSetTest extends RestTestBase {

  /**
   * The nettest folder under the working directory named by the NS_WDIR environment variable; the
   * form-mapping and data-set files are checked and deleted beneath it.
   */
  static final File SYS = new File(System.getenv("NS_WDIR"), "webapps/sys/nettest");

  @Test
  public void storesFormMappingsPerProfileAndReadsTheHostsForms() throws Exception {
    // Clearing the id range first lets the insert below succeed even if an earlier run left these
    // rows behind.
    sql("delete from nvdynamicmetadatatable_1 where id between 9301 and 9303");
    // Three rows are seeded; the assertion below holds that formdata lists jcform and jcfield by
    // name and leaves jcother out.
    sql("insert into nvdynamicmetadatatable_1 values (9301,301,1,0,'jcform','{}'),(9302,302,1,1,'jcfield','{}'),(9303,303,1,1,'jcother','{}')");
    String forms = get("formdata");
    // The answer itself is the failure message, so a failed check shows the whole listing.
    assertTrue(forms, forms.contains("\"name\":\"jcform\"") && forms.contains("\"name\":\"jcfield\"") && !forms.contains("jcother"));
    // The seeded rows are removed right after the read so the host table keeps none of them.
    sql("delete from nvdynamicmetadatatable_1 where id between 9301 and 9303");
    // Deleting both profile files and releaseMapping.json starts the mapping empty, so the exact
    // map asserted below holds only what this test writes.
    for (String f : new String[] {"jcp1.json", "jcp2.json", "releaseMapping.json"})
      new File(SYS, "formMapping/" + f).delete();
    // A comma-separated release list maps every release in it to the profile: jr1 and jr2 both
    // point at jcp1 in the map read back below.
    assertEquals("true", post("insertformdata", "{\"profilename\":\"jcp1\",\"release\":\"jr1,jr2\",\"data\":{\"home\":{\"f1\":\"A\",\"f2\":\"B\"}}}"));
    assertEquals("true", post("insertformdata", "{\"profilename\":\"jcp2\",\"release\":\"jr3\",\"data\":{\"cart\":{\"q\":\"1\"}}}"));
    assertEquals("{\"jr1\":\"jcp1\",\"jr2\":\"jcp1\",\"jr3\":\"jcp2\"}", get("profileMapping"));
    // saving a profile again merges its pages field by field and moves the release to it
    assertEquals("true", post("insertformdata", "{\"profilename\":\"jcp1\",\"release\":\"jr3\",\"data\":{\"home\":{\"f2\":\"C\"},\"pay\":{\"c\":\"1\"}}}"));
    // jr3 moved from jcp2 to jcp1, and jcp2 no longer holds any release.
    assertEquals("{\"jr1\":\"jcp1\",\"jr2\":\"jcp1\",\"jr3\":\"jcp1\"}", get("profileMapping"));
    // Worked merge: home keeps f1 "A", its f2 "B" is replaced by "C", and the new page pay is
    // added. profileInfo takes the bare profile name as body and answers an object whose data
    // member holds the pages.
    assertEquals("{\"home\":{\"f1\":\"A\",\"f2\":\"C\"},\"pay\":{\"c\":\"1\"}}",
        JsonParser.parseString(post("profileInfo", "jcp1")).getAsJsonObject().get("data").toString());
    // a profile name leaving the folder is refused
    assertEquals("false", post("insertformdata", "{\"profilename\":\"../jcx\",\"release\":\"jr9\",\"data\":{}}"));
    // "../jcx" written from formMapping would land as jcx.json in SYS itself, so its absence shows
    // nothing was written.
    assertFalse(new File(SYS, "jcx.json").exists());
  }

  /**
   * Builds a data-set request body. A null id leaves datasetid out, as an insert needs; a given id
   * is written unquoted as a number for updates. The data is pasted in raw as JSON, so data(null,
   * "jcds3", "{\"a\":[]}") gives {"name":"jcds3","description":"d","data":{"a":[]}}.
   */
  static String data(String id, String name, String data) {
    return "{" + (id == null ? "" : "\"datasetid\":" + id + ",") + "\"name\":\"" + name + "\",\"description\":\"d\",\"data\":" + data + "}";
  }

  @Test
  public void storesListsChangesAndRemovesDataSets() throws Exception {
    // Properties go first because they are found through their data set's name; once the data-set
    // rows are deleted they can no longer be reached this way.
    sql("delete from ntdatasetproperty_1 where datasetid in (select datasetid from ntdatasettable_1 where name like 'jcds%')");
    sql("delete from ntdatasettable_1 where name like 'jcds%'");
    assertEquals("true", post("insertdataset", data(null, "jcds1", "{\"users\":[{\"name\":\"x\",\"addr\":{\"city\":\"c\"}}]}")));
    assertEquals("true", post("insertdataset", data(null, "jcds2", "{\"cards\":[{\"no\":\"1\"}]}")));
    // insertdataset answers only "true", so the new ids are read back by name.
    String d1 = one("select datasetid from ntdatasettable_1 where name = 'jcds1'"), d2 = one("select datasetid from ntdatasettable_1 where name = 'jcds2'");
    // Each string closes the objectstate value and adds operator and objectvalue members, so the
    // body becomes {"datasetid":<d1>,"objectstate":"s1","operator":"=","objectvalue":"v1"}.
    for (String p : new String[] {"s1\",\"operator\":\"=\",\"objectvalue\":\"v1", "s2\",\"operator\":\"!=\",\"objectvalue\":\"v2"})
      assertEquals("true", post("insertdatasetproperty", "{\"datasetid\":" + d1 + ",\"objectstate\":\"" + p + "\"}"));
    String list = get("getdataset");
    // The listing gives each data set with its property array and the file contents as an escaped
    // JSON string in filedata.
    assertTrue(list, list.contains("\"name\":\"jcds1\",\"description\":\"d\",\"property\":[{\"id\":") && list.contains("\"objectstate\":\"s2\",\"operator\":\"!=\"")
        && list.contains("\"filedata\":\"{\\\"cards\\\":[{\\\"no\\\":\\\"1\\\"}]}\""));
    // Keys are flattened into dotted paths through arrays and nested objects across all data sets:
    // users[0].addr.city becomes users.addr.city.
    String keys = get("getJsonKeysName");
    assertTrue(keys, keys.contains("\"cards.no\"") && keys.contains("\"users.name\"") && keys.contains("\"users.addr.city\""));
    // min and max id tell the two properties apart; the later check that "s2" is gone treats p2 as
    // the s2 row.
    String p1 = one("select min(id) from ntdatasetproperty_1 where datasetid = " + d1), p2 = one("select max(id) from ntdatasetproperty_1 where datasetid = " + d1);
    assertEquals("true", post("updatesub", "{\"id\":" + p1 + ",\"objectstate\":\"s1b\",\"operator\":\">\",\"objectvalue\":\"v1b\"}"));
    assertEquals("s1b > v1b", one("select objectstate || ' ' || operator || objectvalue from ntdatasetproperty_1 where id = " + p1));
    assertEquals("true", get("deletesub", "id", p2));
    // Updating with d1 renames the set and replaces its file contents in one call.
    assertEquals("true", post("updatedatasetdata", data(d1, "jcds1b", "{\"users\":[{\"name\":\"y\"}]}")));
    list = get("getdataset");
    assertTrue(list, list.contains("\"datasetid\":" + d1 + ",\"name\":\"jcds1b\"") && list.contains("{\\\"users\\\":[{\\\"name\\\":\\\"y\\\"}]}")
        && !list.contains("\"s2\""));
    assertEquals("true", get("deletedataset", "id", d2));
    assertEquals("true", get("deletedataset", "id", d1));
    assertFalse(get("getdataset").contains("jcds"));
    // Deleting a data set also removes its testdata_<id>.json file.
    assertFalse(new File(SYS, "testdataset/testdata_" + d1 + ".json").exists());
  }

  @Test
  public void dataSetRules() throws Exception {
    // Only data-set rows are cleared here; jcds3 gets no properties, so its listing shows an empty
    // property array.
    sql("delete from ntdatasettable_1 where name like 'jcds%'");
    assertEquals("true", post("insertdataset", data(null, "jcds3", "{\"a\":[]}")));
    String d = one("select datasetid from ntdatasettable_1 where name = 'jcds3'");
    // a data set without its file, and properties or data sets that do not exist
    new File(SYS, "testdataset/testdata_" + d + ".json").delete();
    assertTrue(get("getdataset").contains("\"name\":\"jcds3\",\"description\":\"d\",\"property\":[],\"filedata\":\"File Not Found\""));
    // Id -5 never exists. Updating or deleting such a property answers "false", but deleting a
    // missing data set still answers "true".
    assertEquals("false", post("updatesub", "{\"id\":-5,\"objectstate\":\"s\",\"operator\":\"=\",\"objectvalue\":\"v\"}"));
    assertEquals("false", get("deletesub", "id", "-5"));
    assertEquals("true", get("deletedataset", "id", "-5"));
    assertEquals("true", get("deletedataset", "id", d));
  }
}
