package com.dorrerio.nettest.tool;

import com.dorrerio.nettest.dto.NTClusterSlaveInfo;
import com.dorrerio.nettest.util.Log;
import com.dorrerio.nettest.util.NTQueryUtils;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the slave id packed into a cluster id and reads slave details from the per-cluster
 * table in the controller's database.
 */
public class NTPagedumpDownloadClusterResolver {

    private static final String className = "NTPagedumpDownloadClusterResolver";

    static final String slaveIdMaskNumber = "14680064";
    static final String slaveIdMaskNumber1 = "33030144";
    static BigInteger clusterIdMask = new BigInteger(slaveIdMaskNumber);
    static BigInteger clusterIdMask1 = new BigInteger(slaveIdMaskNumber1);

    static final String versionMaskNumber = "2147483648";
    static BigInteger versionIdMask = new BigInteger(versionMaskNumber);

    public NTPagedumpDownloadClusterResolver() {

    }

    /**
     * A string that is not a decimal number throws here from the BigInteger constructor, before
     * the fallback to 0 in the overload below.
     */
    public static int getSlaveId(String clusterIdStr) {
        BigInteger clusterId = new BigInteger(clusterIdStr);

        return getSlaveId(clusterId);
    }

    // Bit 31 selects the id layout: version 1 keeps the slave id at bit 19, otherwise at bit 21
    public static int getSlaveId(BigInteger clusterId) {
        // Stays 0 when extraction fails, so callers get 0 instead of an exception.
        int slaveId = 0;
        try {
            if(Integer.parseInt(clusterId.and(versionIdMask).shiftRight(31).toString()) == 1) {
                slaveId = Integer.parseInt(clusterId.and(clusterIdMask1).shiftRight(19).toString());
            } else {
                slaveId = Integer.parseInt(clusterId.and(clusterIdMask).shiftRight(21).toString());
            }
        } catch (Exception e) {
            Log.tcgStackLog(className, "getSlaveId", "Exception:", e);
        }

        return slaveId;
    }

    /*
     *This method is used to get slave id and its details
     *and return as a Map @nvClusterSlaveMp here
     */
    public static Map<Integer,NTClusterSlaveInfo> getSlaveIdDetail(String clusterName, String controllerHost) {
        // The map is empty for an invalid name, a failed query or an empty table. Otherwise it
        // holds only the first row, keyed by collectorid, so it has at most one entry.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        //Will contain collector id as key and slave details as value
        Map<Integer,NTClusterSlaveInfo> nvClusterSlaveMp = new HashMap<Integer,NTClusterSlaveInfo>();
        // the cluster name becomes part of a table name, so only word characters are allowed
        if (!String.valueOf(clusterName).matches("\\w+")) {
            Log.tcgLog(className, "getSlaveIdDetail", "invalid cluster name:" + clusterName);
            return nvClusterSlaveMp;
        }
        //check whether controller host is null or not if it is null then pass localhost ip

        try {
            // create a database connection
            connection = DriverManager.getConnection("jdbc:postgresql://"+(controllerHost != null?controllerHost:"127.0.0.1")+":5432/test?user=DB_USER&password=DB_PASSWORD");
            // preparing query
            String query = "select * from nvclustertable_" + clusterName;
            // The name is concatenated rather than bound because it is part of the table name. The
            // \w+ check above keeps it to a single identifier.
            Log.tcgLog(className, "getSlaveIdDetail", "query is:" + query);

            // Creating prepared statement
            statement = connection.prepareStatement(query);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                String ctrName = null;
                try {
                    ctrName = resultSet.getString("controller_name") == null ? "work" : resultSet.getString("controller_name");//if controller name if null pass work by default
                } catch (Exception e) {
                    ctrName = "work";//if controller name if null pass work by default
                    Log.tcgStackLog(className, "getSlaveIdDetail", "", e);
                }
                nvClusterSlaveMp.put(resultSet.getInt("collectorid"), new NTClusterSlaveInfo(resultSet.getString("tomcat_ip"), ctrName));
            }
        } catch (Exception e) {
            Log.tcgStackLog(className, "getSlaveIdDetail", "", e);
            return nvClusterSlaveMp;
        } finally {
            // Runs on every path through the try, including the return from the catch.
            NTQueryUtils.closeDBResources(connection, statement, resultSet);
        }
        return nvClusterSlaveMp;
    }
}
