/*
 * Downloads a range of pagedump files from a remote agent, using one socket session per attempt.
 * run calls downloadFiles, which opens the session (START_SESSION, then a bare DownloadNTFiles:
 * request) and fetches records[start..end) one by one into the local HPD rum directory. It reports
 * progress in batches to the shared NTPagedumpDownloadProgress and ends with a null request. On
 * failure run retries from the failing index, for three attempts in all. The socket and stream
 * fields are set by createSocketAndDoSetup and read by the other methods.
 */
package com.dorrerio.nettest.tool;

import com.dorrerio.cavmon.client.AdminServer;
import com.dorrerio.cavmon.client.AdminServerHelper;
import com.dorrerio.cavmon.client.AdminServerLog;
import com.dorrerio.cavmon.client.ServerInfo;
import com.dorrerio.nettest.util.Config;
import com.dorrerio.nettest.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import monitor.common.CmonUtils;

public class NTPagedumpDownloader implements Runnable {
  public static final String className = "NTPagedumpDownloader";
  AdminServer adminServerObj = null;
  String serverName = null;
  StringBuffer outMsg = new StringBuffer();
  /**
   * Agent port used both for AdminServer and for every new connection.
   */
  int port = 7891;
  boolean isLoggingEnabled = true;
  String ndcServerName = null;
  int ndcPort = -1;
  int timeout = 100000;  // For making socket connection
  AdminServerLog log = null;
  AdminServerHelper adminServerHelper = null;
  ArrayList<String> records;
  /**
   * Half-open index range into records handled by this downloader; run moves start forward after a
   * file fails.
   */
  int start = 0, end = 0;
  private NTPagedumpDownloadProgress ntpdp;
  
  String START_SESSION = "START_SESSION\n";
  String CLOSE_SESSION = "CLOSE_SESSION\n";
  String SESSION_STARTED = "SESSION_STARTED";
  /**
   * Also caps each socket read, so one read never asks for more than 64KB.
   */
  int DOWNLOAD_MAX_BUFF_SIZE = 64 * 1024;  // 64KB
  /**
   * Counts failed attempts across the recursive calls of run; reaching 3 stops retrying.
   */
  int retryCount = 0;
  Socket socket = null;
  DataOutputStream out = null;
  DataInputStream dis= null;
  FileOutputStream fos = null;
  BufferedOutputStream bos = null;;
  
  /**
   * Builds the admin client and the helper that opens connections and sends messages, both given
   * the same outMsg buffer. No socket is opened here.
   */
  public NTPagedumpDownloader(String serverName, ArrayList<String> records, int start, int end, NTPagedumpDownloadProgress ntpdp){
    this.serverName = serverName;
    this.records = records;
    this.start = start;
    this.end = end;
    this.ntpdp = ntpdp;
    ServerInfo serverInfo = new ServerInfo();
    serverInfo.setServerName(serverName);
    adminServerObj = new AdminServer(serverName, port, outMsg, isLoggingEnabled, ndcServerName, ndcPort);
    adminServerObj.setTimeout(timeout);    
    log =  new AdminServerLog("serverAdminDebug.log", "serverAdminError.log",AdminServerHelper.getWorkPath(), isLoggingEnabled);
    adminServerHelper = new AdminServerHelper(log, outMsg);
  }
  
  /**
   * Leaves every field at its default. createSocketAndDoSetup then returns false at once because
   * serverName is null, while readFileAndGetListOfFileNames uses no field.
   */
  public NTPagedumpDownloader(){
  }
  
  /**
   * Each call opens a new socket. Several failure paths here return false with the socket still
   * open, so the caller closes the session after any false.
   */
  public boolean createSocketAndDoSetup(){
    Log.tcgLog(className, "createSocketAndDoSetup", "serverName is:" + serverName);
    if (serverName == null) return false;
    try {
      Log.tcgLog(className, "createSocketAndDoSetup", "Connecting to server " + serverName + " ...");
      System.out.println("Connecting to server " + serverName + " ...");
      socket = adminServerHelper.createConnection(serverName, port, timeout, ndcServerName, ndcPort);
      if(socket == null){
        Log.tcgLog(className, "createSocketAndDoSetup", "Error making connection to the server check if cmon is running on client and server both");
        return false;
      }
      out = new DataOutputStream(socket.getOutputStream());
      dis = new DataInputStream(socket.getInputStream());
      String msg = START_SESSION;
      if (!adminServerHelper.sendMessage(out, msg)) {
        closeSession();
        return false;
      }
      // The agent must answer with exactly the SESSION_STARTED line before any file request is
      // sent.
      String response = dis.readLine(); // waiting for ack from agent
      if(response == null) {
        System.out.println("Connection closed by CavMonAgent for msg- Acknowlege Message is not received from server.");
        Log.tcgErrorLog(className, "createSocketAndDoSetup", "Connection closed by CavMonAgent for msg- Acknowlege Message is not received from server.");
        return false;
      }
      if(!response.equals(SESSION_STARTED)){
        System.out.println("ERROR: Session is not started with cmon.Getting msg from cmon: "+response);
        Log.tcgErrorLog(className, "createSocketAndDoSetup", "Acknowlege Message is not received from server.");
        return false;
      }
      Log.tcgLog(className, "createSocketAndDoSetup", "Connection is established with the server sending DownloadNTFiles: request");

      // sending request for download
      if(sendDownloadNTFilesRequest())
        return true;
      else{
        Log.tcgLog(className, "createSocketAndDoSetup", "error in sending DownloadNTFiles: request to server");
        return false;
      }
    } catch (Exception e) {
      Log.tcgStackLog(className, "createSocketAndDoSetup", "Exception in createSocketAndDoSetup", e);
      return false;
    }
  }
  
  /**
   * Sends the bare DownloadNTFiles: command through downloadNTFile. Setup succeeds when the agent
   * answers null, CanNotRead or a size of 0, and a positive size is read as file data.
   */
  public boolean sendDownloadNTFilesRequest(){
    return downloadNTFile("DownloadNTFiles:");
  }
  
  /**
   * Requests one file and streams exactly the announced number of bytes from the socket into a
   * local .gz file; the socket stays open for the next request. Returns true at once for a size of
   * 0, and false when the request yields the error value 1 or an exception occurs.
   */
  public boolean downloadNTFile(String requestMsg){
    if(socket == null) {
      Log.tcgLog(className, "downloadNTFile", "socket is null. Returning ...");
      return false;
    }
    
    int bytesRead = 0;
    long size = -1;
    if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "downloadNTFile", "Msg request for download file - " + requestMsg);
    size = sendAndAckNTFilesDownloadRequest(out, dis, requestMsg + "\n");
    if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "downloadNTFile", "File size - " +  size);
    if(size == 0)
      return true;
    else if(size == 1){
      Log.tcgLog(className, "downloadNTFile", "Exception in sending request or reading response in from server");
      return false;
    }

    // the file goes to the same place below hpd/rum of the local HPD root (the product's
    // /home/<user>/<controller>/hpd, where replacing the controller element of the path led)
    String fileto = Config.getHPDRootPath() + "/rum/" + requestMsg.substring(requestMsg.indexOf("/hpd/rum/") + 9) + ".gz";
    if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "downloadNTFile", "destination File path:" + fileto);
    // The parent directory is created first. A request ending in /hpd/rum/a/b.dat lands at <HPD
    // root>/rum/a/b.dat.gz, and the offset 9 is the length of /hpd/rum/.
    File f = new File(fileto.substring(0, fileto.lastIndexOf("/")));
    f.mkdirs();
    try{           
      fos = new FileOutputStream(fileto);
      bos = new BufferedOutputStream(fos);
      byte[] aByte = null;
      // The buffer is never larger than the file: 100000 bytes use a 65536-byte buffer, 300 bytes
      // a 300-byte one.
      if(size > DOWNLOAD_MAX_BUFF_SIZE) aByte = new byte[DOWNLOAD_MAX_BUFF_SIZE];
      else aByte = new byte[(int) size];
      long remainFileSize = size;
      // Reads are capped at the remaining size so bytes of the agent's next reply are not
      // consumed. For example, 100000 bytes take reads of up to 65536 and then up to 34464, with
      // more reads if some return short.
      while(remainFileSize > 0){
        if(remainFileSize > DOWNLOAD_MAX_BUFF_SIZE) bytesRead = dis.read(aByte, 0 , DOWNLOAD_MAX_BUFF_SIZE);
        else bytesRead = dis.read(aByte, 0 , (int) remainFileSize);
        bos.write(aByte, 0 , bytesRead);
        bos.flush();
        remainFileSize -= bytesRead;
        if(Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "downloadNTFile", "Read Bytes data = [" + bytesRead+ "], Remain Bytes = " + remainFileSize);
      }

      if(dis.read() == -1){
        Log.tcgLog(className, "downloadNTFile", "Complete file(" + requestMsg + ") read from server ");
        return false;
      }
    }catch(Exception ex){
      Log.tcgStackLog(className, "downloadNTFile", "Exception in downloading file:" + requestMsg , ex);
      return false;
    }finally{
      // Closing the buffered stream also closes the file stream under it.
      try{
        if(bos != null) bos.close();
        else if(fos != null) fos.close();
      }catch(IOException e){
        Log.tcgStackLog(className, "downloadNTFile", "Exception in closing file:" + fileto, e);
      }
    }
    return true;
  }
  
  /**
   * Sends the null request, then reads replies in 32-byte chunks until the connection ends or a
   * chunk holds the success text. The socket and streams are closed in every case.
   */
  public void sendNullRequestAndEndSocket(){
    if (!adminServerHelper.sendMessage(out, "null\n")) {
      Log.tcgLog(className, "sendNullRequestAndEndSocket", "error in sending last null request to server");
    }
    byte[] availRead = new byte[32];
    try{
      while(true){
        if(dis.read(availRead) == -1)break;
        if(new String(availRead).contains("Command executed successfully")){
          Log.tcgLog(className, "sendNullRequestAndEndSocket", "Command executed successfully message recieved.");
          break;
        }
      }
    }catch(IOException ex){
      Log.tcgStackLog(className, "sendNullRequestAndEndSocket", "Error in recieving message Command executed successfully", ex);
    }finally{
      closeSession();
    }
  }
  
  // returns the file size, 0 when the file is to be skipped, 1 on error
  private long sendAndAckNTFilesDownloadRequest(DataOutputStream out, DataInputStream dis, String upMsg){
    // Only one line is read. null or CanNotRead mean the file is skipped, and File_Found:<size>
    // gives the size; for example, File_Found:2048 returns 2048. A closed connection, an unknown
    // reply, a timeout or any other exception all give 1.
    try {
      long retSize = -1;
      if (!adminServerHelper.sendMessage(out, upMsg)) {
        return 1;
      } else {
        try{
          String response = dis.readLine();
          if(response == null) {   // Connection closed by the agent
            Log.tcgLog(className, "sendAndAckNTFilesDownloadRequest", "Connection closed by CavMonAgent.");
            Log.tcgErrorLog(className, "sendAndAckNTFilesDownloadRequest", "Connection closed by CavMonAgent from msg - " + upMsg);
            return 1;
          }
          if(response.equals("null")) { // file not found
            if (Log.getTcgDebugLevel() > 3) Log.tcgLog(className, "sendAndAckNTFilesDownloadRequest", "File: " + upMsg + " Not found on server");
            return 0;
          }
          if(response.equals("CanNotRead")) { // CanNotRead 
            if (Log.getTcgDebugLevel() >  3)  Log.tcgLog(className, "sendAndAckNTFilesDownloadRequest", "File: " + upMsg + " Don't have read permission on server");
            return 0;
          }
          if (!response.startsWith("File_Found:")) {
            Log.tcgLog(className, "sendAndAckNTFilesDownloadRequest", "Acknowledge Message should start with File_Found: , but it is:"+ response);
            return 1;
          } else {
            retSize = Long.parseLong(response.split(":")[1]);
          }
        }catch (SocketTimeoutException ste) {
          Log.tcgStackLog(className, "sendAndAckNTFilesDownloadRequest", "Connection time out(100 Secs) is over. File_Found Ack not recieved ", ste);
          return 1;
        }
      }
      return retSize;
    } catch (Exception e) {
      Log.tcgStackLog(className, "sendAndAckNTFilesDownloadRequest", "Caught exception in sendAndAckUploadRequest to server - ", e);
      return 1;
    }
  }
  
  /**
   * Setting socket to null makes a later downloadNTFile call return false at once instead of using
   * a closed socket; the streams are closed through CmonUtils.
   */
  public void closeSession() {
    try {
      Log.tcgLog(className, "closeSession", "method called for closing socket = "+socket); 
      if (socket != null){
        socket.close();
        socket = null;
      }
    } catch (IOException e) {
      System.out.println("ERROR: Exception in close session.Exception is: "+e.getMessage());
      Log.tcgStackLog(className, "closeSession", "Caught exception in close Session - ", e);
    }
    
    CmonUtils.closeResource(fos, bos, dis, out);
  }

  public static void main(String[] args) {
  
  }
  
  // returns -2 when all files are downloaded, -1 when no session could be set up, otherwise the failing index
  private int downloadFiles(){
    int val = 0;
    if(createSocketAndDoSetup()){
      int processedPgdmps = 0;
      System.out.println("connection created successfully. "+ System.lineSeparator() + "Downloading Pagedumps ...");
      Log.tcgLog(className, "downloadFiles", "connection created successfully. "+ System.lineSeparator() + "Downloading Pagedumps ...");
      // Progress is added in batches of ten and at the last index. Example with start 0, end 25
      // and a failure at 13: 10 is added after index 9, then 3 for indexes 10-12 (the failing file
      // is not counted), and 13 is returned so the retry starts with that file.
      for(int i = start; i < end; i++){
        boolean isComplete = downloadNTFile(records.get(i));
        processedPgdmps++;
        if(!isComplete){
          closeSession();
          System.out.println("some error in " + i + "th pagedump file:" + records.get(i) + " returning ");
          Log.tcgLog(className, "downloadFiles", "some error in " + i + "th pagedump file:" + records.get(i) + " returning ");
          ntpdp.incrementCounter(processedPgdmps - 1);
          return i;
        }
        if(processedPgdmps == 10 || i == (end - 1)){
          ntpdp.incrementCounter(processedPgdmps);
          processedPgdmps = 0;
        }   
      }
      // sending null request
      sendNullRequestAndEndSocket();
      System.out.println("Connection closed");
      Log.tcgLog(className, "downloadFiles", "Connection closed");
      val = -2;
    }else {
      System.out.println("Unable to create socket connection and initiate pagedump download to server. Please check cmon is running on server and accepting connections.");
      Log.tcgLog(className, "downloadFiles", "Unable to create socket connection and initiate pagedump download to server. Please check cmon is running on server and accepting connections.");
      // Closes whatever part of the session the setup left open, before any retry opens a new one.
      closeSession();
      val = -1;
    }
    return val;
  }
  
  /**
   * Every line is trimmed and kept, blank ones as empty strings; on a read error the names read so
   * far are returned.
   */
  public ArrayList<String> readFileAndGetListOfFileNames(String fileName){
    ArrayList<String> listOfFileNames = new ArrayList<String>();
    BufferedReader br = null;
    
    try{
      String sCurrentLine;
 
      br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
 
      while ((sCurrentLine = br.readLine()) != null){
        sCurrentLine = sCurrentLine.trim();
        listOfFileNames.add(sCurrentLine); 
      }
    }catch(Exception e){
      Log.tcgStackLog(className, "readFileAndGetListOfFileNames", "Caught exception in readFileAndGetListOfFileNames - ", e);
    }finally{
      try{
        if(br != null) br.close();
      } catch(IOException e) {
        e.printStackTrace();
      }
    }
    return listOfFileNames;
  }

  /**
   * Retries by calling itself. A setup failure keeps start, a file failure moves start to the
   * failing index, and each failure adds one to retryCount, so downloadFiles runs at most three
   * times.
   */
  @Override
  public void run() {
    if(retryCount > 0) Log.tcgLog(className, "run", "retryCount is:" + retryCount);
    //return if create socket connection retry count limit over
    if(retryCount == 3) {
      Log.tcgLog(className, "run", "All pagedumps in thread " + Thread.currentThread().getId() + " are not downloaded. Already tried three times. Returning now ...");
      return;
    }
    // An empty range, such as the 300-300 range the manager can hand out, ends here without
    // opening a connection.
    if(records == null || records.size() <= 0 || start == end){
      Log.tcgLog(className, "run", "records list is empty or No pagedumps to downlaod. Returning ...");
      return;
    }
    int val = downloadFiles();
    if(val == -2){
      Log.tcgLog(className, "run", "All pagedumps downloaded successfully for thread: " + Thread.currentThread().getId());
      return;
    }
    if(val == -1){
      Log.tcgLog(className, "run", "processed no pagedumps for thread:" + Thread.currentThread().getId() + " Retrying ...");
      retryCount++;
      run();
    }
    else{
      Log.tcgLog(className, "run", "processed pagedumps till index:" + val + " for thread:" + Thread.currentThread().getId() + " Retrying ...");
      start = val;
      retryCount++;
      run();
    }
  }
  
}
