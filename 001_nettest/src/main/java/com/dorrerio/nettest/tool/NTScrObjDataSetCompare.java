/*
 * Picks, for each key of a script JSON object, the best-matching entry from a keyed dataset of
 * JSON arrays. parseDataSetJson merges the top-level entries of every dataset file into one
 * object, which can be passed to findMatch along with the script text. findMatch scores each array
 * element by how many of five fields equal the script's values, and collects the chosen elements
 * under the same keys. Both methods share one JsonParser.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.core.NTDataSet;
import com.dorrerio.nettest.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

public class NTScrObjDataSetCompare {

    private final String className = "NTScrObjDataSetCompare";
    JsonObject scriptob = new JsonObject();
    JsonObject dataset = new JsonObject();
    JsonParser parser = new JsonParser();
    Gson gson = new Gson();

    /**
     * Returns one chosen element per script key that is found in dataSetObject; keys absent there,
     * or whose array is empty, are left out. The script string is parsed before the try block, so
     * malformed text throws to the caller. A failure inside the loop, such as a value that is not
     * an object or array, is logged, and the keys gathered so far are returned.
     */
    public JsonObject findMatch(JsonObject dataSetObject, String scriptObject) {
        Log.debugLog(className, "findMatch", "", "", "method started");

        JsonObject scriptOb = (JsonObject) parser.parse(scriptObject);
        JsonObject Op = new JsonObject();
        try {

            for (Map.Entry<String, JsonElement> objTmp : scriptOb.entrySet()) {
                // val holds the best score so far and idx its position; both restart at 0 for each
                // key.
                int val = 0, idx = 0;
                int res = 0;
                String key = objTmp.getKey();
                JsonObject scrpObtmp = (JsonObject) objTmp.getValue();

                if (dataSetObject.get(key) == null) {
                    Log.debugLog("", "", "", "", "key : " + key + " is not found in dataset");
                    continue;
                }
                JsonArray ja = (JsonArray) dataSetObject.get(key);

                // Pick the dataset entry matching the most fields; fall back to the last entry
                for (int itr = 0; itr < ja.size(); itr++) {
                    JsonObject jO = (JsonObject) ja.get(itr);
                    res = 0;
                    if (scrpObtmp.get("numberOfItems") != null && scrpObtmp.get("numberOfItems").equals(jO.get("numberOfItems"))) {
                        res++;
                    }
                    if (scrpObtmp.get("isKohlsCash") != null && scrpObtmp.get("isKohlsCash").equals(jO.get("isKohlsCash"))) {
                        res++;
                    }
                    if (scrpObtmp.get("storeid") != null && scrpObtmp.get("storeid").equals(jO.get("storeid"))) {
                        res++;
                    }
                    if (scrpObtmp.get("cartItems") != null && scrpObtmp.get("cartItems").equals(jO.get("cartItems"))) {
                        res++;
                    }
                    if (scrpObtmp.get("yes2youRewards") != null && scrpObtmp.get("yes2youRewards").equals(jO.get("yes2youRewards"))) {
                        res++;
                    }


                    // The strict comparison keeps the earliest element among ties: scores 1, 2, 2
                    // give idx 1.
                    if (res > val) {
                        val = res;
                        idx = itr;
                    }
                    // The choice is made only on the last element. A key where every score is 0
                    // gets the array's last element.
                    if (itr == ja.size() - 1) {
                        if (val == 0) {
                            Op.add(key, ja.get(ja.size() - 1));
                            Log.debugLog("", "", "", "", "no value matched");
                        } else {
                            Op.add(key, ja.get(idx));
                        }
                    }

                }
            }
            Log.debugLog(className, "", "", "", "output is :" + Op + " for scriptobject :" + scriptObject);
        } catch (Exception e) {
            Log.stackTraceLog(className, "findMatch", "", "", "Exception:", e);
        }
        return Op;
    }

    /**
     * Builds one object from the top-level entries of every dataset file. A key repeated in a
     * later file replaces the earlier value, since JsonObject.add overwrites. An exception stops
     * the merge and returns what was merged so far.
     */
    public JsonObject parseDataSetJson() {
        Log.debugLog(className, "parseDataSetJson", "", "", "Method start:");
        JsonObject jO = new JsonObject();
        try {
            ArrayList<NTDataSet.NTDataSetList> list = new NTDataSet().getDataSetList();
            for (int i = 0; i < list.size(); i++) {
                JsonObject scriptObj = (JsonObject) parser.parse(list.get(i).filedata);

                for (Map.Entry<String, JsonElement> objTmp : scriptObj.entrySet()) {

                    Log.debugLog(className, "parseDataSetJson", "", "", "objTmp.getKey():--- " + objTmp.getKey());
                    jO.add(objTmp.getKey(), objTmp.getValue());
                }
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "parseDataSetJson", "", "", "Exception:", e);
        }
        return jO;
    } 
}
