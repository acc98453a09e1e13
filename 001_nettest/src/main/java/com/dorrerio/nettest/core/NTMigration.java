/*
 * Converts Excel test-case workbooks into folders of generated Java sources and reports per-script
 * problems as JSON. runMigration accepts one .xlsx file or a directory of entries each holding
 * testcaseStep.xlsx, finds those entries by parsing ls -l output, and calls commonfxn per workbook
 * with one shared NTScriptParser. commonfxn reads the first sheet as a master list and, for each
 * sheet flagged yes, writes six files, turning each keyword row into nsApi or actionmethods calls
 * in flow.java. It swaps the process-wide System.out while writing, so calls must not overlap.
 * fetchPriority separately lists script names and priorities from a workbook's first sheet.
 */
package com.dorrerio.nettest.core;

import com.dorrerio.nettest.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds no instance fields; runMigration is the only instance method and hands all per-workbook
 * work to the static commonfxn, so one instance can serve many calls as long as they do not run at
 * the same time, because commonfxn redirects System.out while it writes.
 */
public class NTMigration {

    /**
     * Passed as the first argument of every Log.debugLog call in this class so log lines can be
     * told apart by origin; the static methods commonfxn and fetchPriority use it the same way.
     */
    public static final String className = "NTMigration";
    

    /**
     * Returns a JSON array string; entries are added in the directory branch, one commonfxn
     * response per workbook found. mainDirectoryPath selects the mode: an existing file is treated
     * as one workbook, an existing directory as a set of entries each expected to hold
     * testcaseStep.xlsx. exportDir is the root under which script folders are created, and
     * subProject is passed on to commonfxn as selectedProject. A path that does not exist yields
     * "[]", and any exception yields whatever was collected before it.
     */
    public String runMigration(String mainDirectoryPath, String exportDir, String subProject){
        Log.debugLog(className, "runMigration", "", "", "Method Start");
        Log.debugLog(className, "runMigration", "", "", "mainDirectorypath : " + mainDirectoryPath);
        Log.debugLog(className, "runMigration", "", "", "exportDir : " + exportDir);
        // Collects the JsonObject returned by commonfxn for each workbook converted in the
        // directory branch; toString at the end serialises it, giving "[]" when nothing was added.
        JsonArray jsonArray = new JsonArray();


        // One catch around the whole body means an exception in one workbook, such as a malformed
        // shared-steps range, stops the loop and skips the remaining workbooks, while the
        // responses already added are still returned.
        try {
            // The same parser instance is handed to every commonfxn call, so each existence check
            // through checkScript goes through one object for the whole run.
            NTScriptParser scriptParser = new NTScriptParser();

            // Read only for the debug message below; no path in this method is resolved against
            // it.
            String currentWorkingDirectory = System.getProperty("user.dir");
            if(Log.getDebugLevel() > 3)
            	Log.debugLog(className, "runMigration", "", "", "Current working directory is : " + currentWorkingDirectory);

            // Apache POI refuses to open a zip entry whose compressed-to-uncompressed size ratio
            // falls below a minimum, as a guard against zip bombs; lowering that minimum lets
            // strongly compressed workbooks load. The setting is static, so it stays in force for
            // every later POI read in the same JVM, fetchPriority included.
            ZipSecureFile.setMinInflateRatio(0.0001);

            String ntapi = "status = nsApi.";

            // os.name decides the separator appended to exportDir: only a value equal to "linux",
            // ignoring case, selects "/", and every other system name selects a backslash.
            String osName = System.getProperty("os.name");
            String scrName = "";
            String scrPath = "";

            String osFilePath;
            String file_separator;

            //Os Detection 
            if(osName.equalsIgnoreCase("linux")) {
                // With exportDir "/tmp/out" this gives "/tmp/out/"; commonfxn later appends an
                // entry name and "/" to it in directory mode, e.g. "/tmp/out/Suite/".
                // file_separator is also used below to build the path of each testcaseStep.xlsx.
                osFilePath = exportDir + "/";	//for linux
                file_separator = "/";
            } else {
                osFilePath = exportDir + "\\";	//for windows
                file_separator = "\\";
            }
            // The input path as a File; it is also passed to commonfxn, which checks isDirectory,
            // isFile and the name again to pick the output folder and to decide whether already
            // existing scripts count as errors.
            File maindir = new File(mainDirectoryPath);
            // Reassigned for every workbook opened below; each stream is handed to commonfxn,
            // which builds an XSSFWorkbook from it.
            FileInputStream fs = null;
            File[] dirArr;
            int count = 0;

            // A path that is neither an existing file nor an existing directory skips all work, so
            // the method returns "[]".
            if (maindir.exists() && (maindir.isFile() ||  maindir.isDirectory())) { //check path is of file or of directory

                // Single-workbook mode: mainDirectoryPath names the workbook itself rather than a
                // folder of entries.
                if(maindir.exists() && maindir.isFile()) {							//check path is of file

                    // In this branch the list holds the name of the folder that contains the
                    // workbook, once for each qualifying ls line, and commonfxn uses that entry as
                    // the prefix of every script and folder name it derives.
                    ArrayList<String> xlsxarray = new ArrayList<>();
                    if(Log.getDebugLevel() > 3)
                       Log.debugLog(className, "runMigration", "", "", "Provided path is of file and work for upload.");
                    try {
                        // ls -l on a plain file prints one line for that file, so this normally
                        // adds one entry; if the command cannot be started the IOException is
                        // caught below, the list stays empty and the conversion loop does nothing.
                        Process process = Runtime.getRuntime().exec(new String[]{"ls", "-l", mainDirectoryPath});
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Without a split limit a file name containing spaces yields more than
                            // nine fields; that does not matter here because the field count only
                            // confirms the line describes an entry, and the value added comes from
                            // the path itself.
                            String[] dFp = line.split("\\s+");
                            if (dFp.length > 8) {
                                String xlsWorkspacePath = dFp[8];
                                File mainFile = new File(mainDirectoryPath).getAbsoluteFile();
                                // For "/data/Suite A/testcaseStep.xlsx" this gives "Suite A".
                                // getAbsoluteFile makes a relative input such as "book.xlsx"
                                // resolve against the working directory, so getParentFile does not
                                // return null for it.
                                String parentDirName = mainFile.getParentFile().getName();
                                xlsxarray.add(parentDirName);
                            }
                        }
                        // Printed to standard error rather than through Log, so it appears
                        // regardless of the debug level.
                        System.err.println("subDirectories: " + xlsxarray);

                        // The output is read to the end before waiting; waiting first could stall
                        // if ls filled the pipe buffer and blocked while writing.
                        process.waitFor();
                        reader.close();

                        // exitValue is only valid once the process has ended, which waitFor
                        // guarantees; a non-zero code is reported, but the entries already parsed
                        // are still converted.
                        int exitCode = process.exitValue();
                        if (exitCode != 0) {
                            System.err.println("Command execution failed with exit code: " + exitCode);
                        }

                    } catch (IOException | InterruptedException e) {
                        // A failed listing is printed and processing continues with whatever
                        // entries were parsed before the failure, possibly none.
                        e.printStackTrace();
                    }

                    // Runs once per parsed entry; m tells commonfxn which list element to use as
                    // its name prefix.
                    for (int m = 0; m < xlsxarray.size(); m++) {

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

                        String cName = mainDirectoryPath;
                        // A fresh stream is opened on every pass because POI reads the stream to
                        // its end while building the workbook.
                        fs = new FileInputStream(cName);
                        if(Log.getDebugLevel() > 3)
                           Log.debugLog(className, "runMigration", "", "", "single xlsx case : " + cName);
                        // Because maindir is a file here, commonfxn writes script folders directly
                        // under osFilePath and, when the file name contains ".xlsx", converts
                        // sheets again even if the parser reports their scripts as existing.
                        commonfxn(fs, maindir, osFilePath, xlsxarray, m, scrPath, scriptParser, subProject);
                    }

                } else if (maindir.exists() && maindir.isDirectory()) { 			//check path is of directory
                    // Directory mode: each entry inside mainDirectoryPath is expected to be a
                    // folder holding testcaseStep.xlsx.
                    if(Log.getDebugLevel() > 3)
                       Log.debugLog(className, "runMigration", "", "", "Provided path is of directory and work for git.");
                    // Only its length is used, in the debug message; the entries actually
                    // processed come from the ls listing below, which by default omits names
                    // starting with a dot.
                    dirArr = maindir.listFiles(); //creates a list of directories and files

                    // Holds entry names as ls prints them, in its sort order, and is passed whole
                    // to every commonfxn call together with the index m.
                    ArrayList<String> xlsxarray = new ArrayList<>();

                    if(Log.getDebugLevel() > 3)
                    {
                    	Log.debugLog(className, "runMigration", "", "", "complete directory case.");
                    	Log.debugLog(className, "runMigration", "", "", "dirArr.length. " + dirArr.length);
                    }

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());

                    // Listing and conversion happen only on Linux; on any other system this branch
                    // does nothing and the method returns "[]".
                    if(osName.equalsIgnoreCase("linux")) {
                        try {
                            // Parsing relies on the long listing format: a first "total" line,
                            // then one line per entry with its name as the ninth column.
                            Process process = Runtime.getRuntime().exec(new String[]{"ls", "-l", mainDirectoryPath});
                            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // The limit of 9 keeps a name with spaces whole: "drwxr-xr-x 2 u g
                                // 4096 <month> <day> <time> My Suite" splits into eight metadata
                                // fields and "My Suite". The "total" line has only two fields and
                                // fails the length test.
                                String[] dFp = line.split("\\s+", 9);
                                if (dFp.length > 8) {
                                    String xlsWorkspacePath = dFp[8];
                                    // A symbolic link is listed as "name -> target"; only the part
                                    // before " -> " is kept, so "Suite -> /data/Suite" becomes
                                    // "Suite".
                                    if (xlsWorkspacePath.contains(" -> "))
                                        xlsWorkspacePath = xlsWorkspacePath.substring(0, xlsWorkspacePath.indexOf(" -> "));
                                    // Every qualifying line is added, plain files as well as
                                    // folders; files are filtered out later because no
                                    // testcaseStep.xlsx exists beneath them.
                                    xlsxarray.add(xlsWorkspacePath);
                                }
                            }
                            System.err.println("subDirectories: " + xlsxarray);
                            // Reading to the end before waitFor keeps ls from blocking on a full
                            // output pipe.
                            process.waitFor();
                            reader.close();

                            int exitCode = process.exitValue();

                            if (exitCode != 0) {
                                System.err.println("Command execution failed with exit code: " + exitCode);
                            }

                        } catch (IOException | InterruptedException e) {
                            e.printStackTrace();
                        }

                        // One pass per listed entry; m is both the index into xlsxarray and the
                        // value commonfxn uses to fetch the entry name.
                        for (int m = 0; m < xlsxarray.size(); m++) {
                            System.err.println("subDirectories[" + m + "] = " + xlsxarray.get(m));
                            // For mainDirectoryPath "/data/in" and entry "Suite" on Linux this
                            // yields "/data/in/Suite/testcaseStep.xlsx"; the workbook name inside
                            // each entry is fixed.
                            String cName = mainDirectoryPath + file_separator + xlsxarray.get(m) + file_separator
                                    + "testcaseStep.xlsx";
                            File xlsFile = new File(cName);
                            // Entries without the expected workbook are reported on standard error
                            // and add nothing to the result.
                            if (xlsFile.exists()) {
                                fs = new FileInputStream(xlsFile);

                                // commonfxn reads the stream, writes one script folder per
                                // selected sheet under osFilePath plus the entry name, and returns
                                // its error object; an empty object means no problem was recorded
                                // for this workbook.
                                JsonObject response = commonfxn(fs, maindir, osFilePath, xlsxarray, m, scrPath, scriptParser, subProject);
                                jsonArray.add(response);
                            } else {
                                System.err.println("File not found: " + xlsFile);
                            }
                            // Logged for every entry, found or not, without the debug-level guard
                            // used by the messages above.
                            Log.debugLog(className, "runMigration", "", "", "multiple xlsx case : " + xlsFile);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions from commonfxn, such as failed sheet parsing or an output file that
            // cannot be created, end up here and are only printed.
            e.printStackTrace();
        }
        // Serialised as text, e.g. "[{},{...}]" for two workbooks where only the second recorded
        // an error.
        return jsonArray.toString();
    }

    /**
     * Reads the first sheet of the workbook at filePath and returns
     * {"data":[{"ScriptName":...,"Priority":...},...]}, taking the name from column B (index 1)
     * and the priority from column G (index 6). On an IOException, such as a missing file, it
     * returns an object with only an "error" member holding the message instead of "data".
     */
    public static JsonObject fetchPriority(String filePath) {
        JsonObject response = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        // Both the stream and the workbook are closed when the block exits, normally or by
        // exception; only IOException is caught, so any other exception raised while parsing
        // propagates to the caller.
        try (FileInputStream fis = new FileInputStream(filePath);
             Workbook workbook = new XSSFWorkbook(fis)) {

            // Only the first sheet is read; further sheets in the workbook are ignored.
            Sheet sheet = workbook.getSheetAt(0);
            sheet.getPhysicalNumberOfRows();
            // Iterates the rows that physically exist, in order, starting with the first, so a
            // header row with text in both columns becomes an entry like any other.
            for (Row row : sheet) {
                // A row is skipped when either the name cell or the priority cell is absent; a
                // cell that exists but is blank still passes and yields an empty string.
                if (row == null || row.getCell(1) == null || row.getCell(6) == null) {
                    Log.debugLog(className, "commonfxn", "", "", "Skipping row due to missing data: " + row.getRowNum());
                    continue;
                }
                // Both cells are read as displayed text, so a numeric cell such as 1 gives "1".
                String scriptName = getCellValue(row.getCell(1));
                String priority = getCellValue(row.getCell(6));

                // Each entry keeps the sheet's row order; a row with "Login" in column B and 2 in
                // column G gives {"ScriptName":"Login","Priority":"2"}, the priority staying a
                // string.
                JsonObject obj = new JsonObject();
                obj.addProperty("ScriptName", scriptName);
                obj.addProperty("Priority", priority);

                jsonArray.add(obj);
            }

            // Added only after the loop completes, so the error path never carries a data member.
            response.add("data", jsonArray);
        } catch (IOException e) {
            e.printStackTrace();
            response.addProperty("error", "Failed to read Excel file: " + e.getMessage());
        }

        return response;
    }

    /**
     * Returns an empty string for a missing cell, otherwise the cell's displayed text. A numeric
     * cell comes back as its formatted value.
     */
    private static String getCellValue(Cell cell) {
        if (cell == null) return "";
        // A fresh DataFormatter per call keeps this static helper free of shared state; a formula
        // cell comes back as its formula text rather than a computed result, since no evaluator is
        // supplied.
        return new DataFormatter().formatCellValue(cell);
    }

    // escapes cell text for use inside a Java string literal of the generated script
    private static String javaStringContent(String value) {
        // For the cell text C:\tmp "a" followed by a line break this returns C:\\tmp \"a\" with
        // the break dropped, ready to sit between quotes in generated Java. Backslashes are
        // doubled first; doing it after the quote step would double the backslashes just added for
        // the quotes.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "");
    }

    // numeric cell text is written as a number, anything else as a string literal
    private static String javaNumberArg(String escapedValue) {
        // Trimming means " 15 " is recognised as 15 and written bare; the untrimmed text is used
        // only in the quoted fallback.
        String v = escapedValue.trim();
        // Accepts an optional sign, digits, an optional fraction and one optional Java literal
        // suffix: "5", "-2", "3.5", "10L" and "2.5f" pass unchanged, while "1e3", ".5", "5 s" or
        // an empty string fall through and come back as quoted strings, e.g. "5 s" in quotes or a
        // pair of empty quotes.
        if (v.matches("[-+]?\\d+(\\.\\d+)?[lLfFdD]?")) {
            return v;
        }
        return "\"" + escapedValue + "\"";
    }

    /**
     * Converts one workbook read from fs and returns an error object keyed by script or sheet
     * name, empty when nothing went wrong. subDirectories.get(m) supplies the prefix of every
     * derived name, osFilePath the output root, maindir whether output goes directly under
     * osFilePath (file input) or under a folder named after the entry (directory input), and
     * selectedProject the namespace used for existence checks. scrPath is only logged. It throws
     * on an unreadable workbook, a malformed shared-steps range or an output file that cannot be
     * opened.
     */
    public static JsonObject commonfxn(FileInputStream fs, File maindir, String osFilePath, ArrayList<String> subDirectories, int m, String scrPath, NTScriptParser scriptParser, String selectedProject) throws Exception {
        Log.debugLog(className, "commonfxn", "", "", "Method Start");
        Log.debugLog(className, "commonfxn", "", "", "fs: " + fs + ", maindir: " + maindir + ", exportDir: " + osFilePath + 
                     ", subDirectories: " + subDirectories + ", m: " + m + ", scrPathi: " + scrPath + 
                     ", scriptParser: " + scriptParser + ", subProject: " + selectedProject);

        // A Gson JsonObject keeps one member per name, so a later error under the same key
        // replaces an earlier one; most per-row errors use packageName as key, so each sheet ends
        // up reporting the last problem recorded for it.
        JsonObject errorPayload = new JsonObject();
        // Prefix of every generated status-setting call: nsApi steps are emitted as "status =
        // nsApi." followed by the call, so the generated int status holds the value of the most
        // recent such call.
        String ntapi = "status = nsApi.";
        // Namespace passed to checkScript in front of the script name; without a project it is
        // "/default/default/", and with a project such as "Demo" it becomes the fixed prefix below
        // followed by "Demo/".
        String creator = "/default/default/";

        if(selectedProject != null)
            creator = "/netautomator/" + selectedProject + "/";

        // Loads the whole workbook into memory from fs; sheet index 0 is the master list whose
        // rows name the sheets to convert.
        XSSFWorkbook workbook = new XSSFWorkbook(fs);
        XSSFSheet sheet = workbook.getSheetAt(0);
        // One formatter serves every cell read below; it returns the text a cell displays, "" for
        // a blank or missing cell, and a formula's text rather than its result.
        DataFormatter f = new DataFormatter();
        // Seventeen-digit pattern ending in milliseconds, used in snapshot file names; two rows
        // formatted within the same millisecond would get the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Names of the sheets to convert, exactly as displayed in column B of the master sheet, so
        // the second loop can look each one up as a sheet name.
        ArrayList<String> myList = new ArrayList<String>();

        // Zero-based index of the last row, included by the loop below; an empty sheet gives no
        // iterations.
        int rowCountin = sheet.getLastRowNum();

        String findMethodId = "";
        String findmethodid1 = "";
        // The entry name is normalised for use in identifiers: spaces become underscores, then
        // everything outside A-Z, a-z and 0-9 is removed, underscores included, so "Login Page-1"
        // ends up as "LoginPage1".
        String tempStr = subDirectories.get(m);
        tempStr = tempStr.replace(" ", "_");
        tempStr = tempStr.replaceAll("[^a-zA-Z0-9]", "");

        // Starts at 1, treating row 0 as a header; rows that do not exist are skipped.
        for (int rowCount = 1; rowCount <= rowCountin; rowCount++) {
            if (sheet.getRow(rowCount) == null)
                continue;
            // Column D (index 3) of the master sheet marks a sheet for conversion; the comparison
            // ignores case but not surrounding spaces, so "Yes" and "YES" qualify while "yes " and
            // "y" do not.
            String keyYes = f.formatCellValue(sheet.getRow(rowCount).getCell(3));
            keyYes = keyYes.toLowerCase();
            if (keyYes.equals("yes")) {
                JsonObject errorjson = new JsonObject();
                // Column B holds the sheet name; it gets the same normalisation as the entry name,
                // so "Login Test" becomes "LoginTest".
                String tempString = f.formatCellValue(sheet.getRow(rowCount).getCell(1));
                tempString = tempString.replace(" ", "_");
                tempString = tempString.replaceAll("[^a-zA-Z0-9]", "");

                // Joined as entry_sheet, e.g. "Suite" and "LoginTest" give "Suite_LoginTest", the
                // same form later used for package names.
                tempString = tempStr + "_" + tempString;
                // Asks the parser whether creator plus this name already exists; the reply is read
                // for a boolean "check" and, when that is true, a "tcid" string.
                JsonObject ret = scriptParser.checkScript(creator + tempString);
                if(Log.getDebugLevel() > 3)
                	Log.debugLog(className, "\t", "", "", ret + " for:  " + creator + tempString);

                // An existing script counts as an error only when maindir's name lacks ".xlsx",
                // which is the directory-input case; for a single .xlsx input the sheet is
                // converted again and its files are rewritten.
                if (ret.get("check").getAsBoolean() && !maindir.getName().contains(".xlsx")) {
                    Log.debugLog(className, "commonfxn", "", "", "Script already exist : " + f.formatCellValue(sheet.getRow(rowCount).getCell(1)));

                    // The error is keyed by the raw column B text and carries the test case id
                    // returned by the parser; that sheet is not generated.
                    errorjson.addProperty("scriptName", f.formatCellValue(sheet.getRow(rowCount).getCell(1)));
                    errorjson.addProperty("status", "error");
                    errorjson.addProperty("error", "Script Already Exist, testcase Id :- " + ret.get("tcid").getAsString());

                    errorPayload.add(f.formatCellValue(sheet.getRow(rowCount).getCell(1)), errorjson);
                }else{
                    // Stored with its displayed text, without normalisation, because it must match
                    // a real sheet tab name.
                    myList.add(f.formatCellValue(sheet.getRow(rowCount).getCell(1)));
                }

            }
        }

        // Stays null when maindir is neither a file nor a directory at this point, in which case
        // the output paths built below begin with the text "null".
        String osFilePathWithoutPackage = null;
        String packageName = null;
        // Output paths inside this method always use "/", independent of the separator
        // runMigration appended to osFilePath.
        String file_separator = "/";

        // File input writes script folders directly under osFilePath; directory input adds a
        // folder named after the entry, e.g. "/tmp/out/" plus "Suite" gives "/tmp/out/Suite/".
        // mkdirs creates missing parents and leaves an existing folder as it is.
        if (!maindir.isDirectory()) {
            if (maindir.isFile()) {
                Log.debugLog(className, "commonfxn", "", "", "maindir.isFile() : " + maindir.isFile());
                osFilePathWithoutPackage = osFilePath;
                new File(osFilePathWithoutPackage).mkdirs();
            }
        } else {
            osFilePathWithoutPackage = osFilePath + subDirectories.get(m) + file_separator;
            new File(osFilePathWithoutPackage).mkdirs();
        }

        Log.debugLog(className, "commonfxn", "", "", "Master Sheets : " + myList);

        // One iteration per selected sheet; the loop index also becomes the numeric suffix of that
        // sheet's script folder.
        for (int tempListOfSheets = 0; tempListOfSheets < myList.size(); tempListOfSheets++)
        {
            Log.debugLog(className, "commonfxn", "", "", tempListOfSheets+ ".Master Sheets : " + myList.get(tempListOfSheets));
            // Exact, case-sensitive lookup by the name taken from the master sheet.
            XSSFSheet sheet1 = workbook.getSheet(myList.get(tempListOfSheets));
            if(sheet1 != null)
            {
                Log.debugLog(className, "commonfxn", "", "", " Sheet name : " + sheet1.getSheetName());
                Log.debugLog(className, "commonfxn", "", "", " Sheet rows : " + sheet1.getPhysicalNumberOfRows());
            }else
            {
                Log.debugLog(className, "commonfxn", "", "", "Null Sheet : " + sheet1);
                try
                {
                    // Fallback for tab names with stray spaces, so a tab "Login " is found for the
                    // listed name "Login"; the first match wins, and if none matches sheet1 stays
                    // null and the sheet gets the "Sheet marked with yes not present" error below.
                    String name = myList.get(tempListOfSheets);
                    int numOfSheets = workbook.getNumberOfSheets();
                    // Check if the source name matches any sheet name after trimming
                    for (int i = 0; i < numOfSheets; i++)
                    {
                        String sheetName = workbook.getSheetName(i);
                        if (sheetName.trim().equals(name))
                        {
                            sheet1 = workbook.getSheet(sheetName);
                            break;
                        }
                    }
                }catch(Exception e)
                {
                    System.err.println("Error when checking sheet name  ");
                    e.printStackTrace();
                }
            }
            Log.debugLog(className, "commonfxn", "", "", " subDirectories.get(m) : " + subDirectories.get(m));
            // When the entry name is null no files are written for this sheet and a generic
            // failure is recorded instead.
            if(subDirectories.get(m) != null)
            {
                // Recomputed from the same entry, so it equals the prefix normalised before the
                // first loop.
                tempStr = subDirectories.get(m);
                tempStr = tempStr.replace(" ", "_");
                tempStr = tempStr.replaceAll("[^a-zA-Z0-9]", "");

                // The sheet name is normalised the same way and joined to the prefix, e.g. "Suite"
                // and "Login Test" give "Suite_LoginTest", which becomes both packageName and
                // scrName.
                String myString1 = myList.get(tempListOfSheets);
                myString1 = myString1.replace(" ", "_");
                myString1 = myString1.replaceAll("[^a-zA-Z0-9]", "");

                myString1 = tempStr + "_" + myString1;
                packageName = myString1;

                String folderName = myString1;

                // The folder name gets "__" and the loop index appended, e.g. "Suite_LoginTest__0"
                // for the first selected sheet, so two sheets whose names normalise to the same
                // text still get separate folders.
                myString1 = myString1 + "__" + tempListOfSheets;
                // mkdirs creates the script folder with any missing parents; if it cannot, the
                // failure shows up as a FileNotFoundException when the PrintStreams below try to
                // open their files.
                String path = osFilePathWithoutPackage + myString1;							//script folder
                new File(path).mkdirs();							//creating directory
                // Reset to the parent so each path below is built as parent + script folder + "/"
                // + file name.
                path = osFilePathWithoutPackage;

                String  fileName = file_separator + "flow.java";						//creating flow script.
                String  fileName1 = file_separator + "init_script.java";				//creating init script.
                String  fileName2 = file_separator + "runlogic.java";					//creating run logic script.
                String  fileName3 = file_separator + "exit_script.java";				//creating exit script.
                String  fileName4 = file_separator + "registrations.spec";				//creating registrations script.
                String  fileName5 = file_separator + ".script.type";					//creating script type file.

                // With parent "/tmp/out/Suite/" and folder "Suite_LoginTest__0" this is
                // "/tmp/out/Suite/Suite_LoginTest__0/flow.java"; the other five paths differ only
                // in the file name.
                String  scrFlowPath = path + myString1 + fileName;		
                String  scrInitPath = path + myString1 + fileName1;  
                String  scrRunLogicPath = path + myString1 + fileName2;
                String  scrExitPath = path + myString1 + fileName3;
                String  scrRegiPath = path + myString1 + fileName4;
                String  scrTypePath = path + myString1 + fileName5;

                // The regex below keeps the path segment before the last "/": for
                // "/tmp/out/Suite/" + "Suite_LoginTest" + "/flow.java" it yields
                // "Suite_LoginTest", the value written into every package declaration.
                String scrName = packageName;
                // package name is the folder that holds the flow file
                packageName = (path + scrName + fileName).replaceAll(".*/([^/]+)/[^/]+$", "$1");
                Log.debugLog(className, "commonfxn", "", "", "Package Name of the script is : " + packageName);

                // Each PrintStream creates or truncates its file; opening all six before
                // System.out is swapped means a failure to open one is thrown while the console is
                // still in place.
                PrintStream o = new PrintStream(new File(scrFlowPath));			//flow script 
                PrintStream o1 = new PrintStream(new File(scrInitPath));	//init script
                PrintStream o2 = new PrintStream(new File(scrRunLogicPath));//run logic script
                PrintStream o3 = new PrintStream(new File(scrExitPath));	//exit script
                PrintStream o4 = new PrintStream(new File(scrRegiPath));	//registrations script
                PrintStream o5 = new PrintStream(new File(scrTypePath));	// script type file


                // Store current System.out before assigning a new value
                PrintStream console = System.out;
                // Assign o to output stream
                System.setOut(o);
                // Every System.out write inside this block goes to whichever stream was set last;
                // the finally puts the console back even when a keyword row throws, so later
                // output of the process is not sent to a closed file.
                try {

                // flow script
                System.out.println("package " + packageName + ";\n"
                        + "\n"
                        + "import pacJnvmApi.NSApi;\n"
                        + "import pacJnvmApi.NsFlow;\n"
                        + "import com.dorrerio.nettest.migration.*;\n"
                        + "import org.openqa.selenium.Alert;\n"
                        + "import org.openqa.selenium.By;\n"
                        + "import org.openqa.selenium.JavascriptExecutor;\n"
                        + "import org.openqa.selenium.Keys;\n"
                        + "import org.openqa.selenium.WebDriver;\n"
                        + "import org.openqa.selenium.WebElement;\n"
                        + "import org.openqa.selenium.interactions.Actions;\n"
                        + "import org.openqa.selenium.support.ui.ExpectedCondition;\n"
                        + "import org.openqa.selenium.support.ui.ExpectedConditions;\n"
                        + "import org.openqa.selenium.support.ui.Select;\n"
                        + "import org.openqa.selenium.support.ui.WebDriverWait;\n"
                        + "\n"
                        + "public class flow implements NsFlow {\n"
                        + "    public int execute(NSApi nsApi) throws Exception {\n"
                        + "        int status = 0;\n"
                        + "        boolean result ;\n");

                // A sheet that could not be found still gets the class header and the closing
                // return, with no steps between them, plus an error entry.
                if(sheet1 != null)
                {
                    // Step rows start at 1, skipping the header row; the sheet is not modified, so
                    // getLastRowNum stays constant across passes.
                    for (int rowCount = 1; rowCount <= sheet1.getLastRowNum(); rowCount++)
                    {
                        // row1 and row2 are fetched on every pass but only matter when the current
                        // row is missing.
                        XSSFRow row = sheet1.getRow(rowCount);
                        XSSFRow row1 = sheet1.getRow(1);
                        XSSFRow row2 = sheet1.getRow(2);					
                        // A missing row is skipped as long as row 1 or row 2 of the sheet exists;
                        // only when all of them are missing is "Missing row data" recorded under
                        // packageName.
                        if(row == null)
                        {
                            if (row != null || row1 != null || row2 != null)
                            {
                                continue;
                            }else
                            {
                                JsonObject errorjson = new JsonObject();

                                errorjson.addProperty("scriptName", scrName);
                                errorjson.addProperty("status", "error");
                                errorjson.addProperty("error", "Missing row data");

                                errorPayload.add(packageName, errorjson);
                            }

                        }else
                        {
                            // Column C (index 2) holds the keyword and column B (index 1) the step
                            // name.
                            Cell key = row.getCell(2);
                            Cell sName = row.getCell(1);
                            // A row without a keyword cell is reported as "Missing data in keyword
                            // column" when it has a step-name cell, and skipped when both cells
                            // are absent.
                            if(key == null)
                            {
                                if(key != null || sName != null)
                                {
                                    JsonObject errorjson = new JsonObject();

                                    errorjson.addProperty("scriptName", scrName);
                                    errorjson.addProperty("status", "error");
                                    errorjson.addProperty("error", "Missing data in keyword column");

                                    errorPayload.add(packageName, errorjson);
                                }else
                                {
                                    continue;
                                }

                            }else
                            {
                                // Lowercased and trimmed before matching, so "Click " and "CLICK"
                                // both select the click case.
                                String key1 = f.formatCellValue(key);
                                key1 = key1.toLowerCase();
                                key1 = key1.trim();

                                // locator type column
                                String testCaseId = javaStringContent(f.formatCellValue(sheet1.getRow(rowCount).getCell(3)));
                                // Step name, used by the default case when deciding whether to
                                // report an unknown keyword.
                                XSSFCell ScripName = sheet1.getRow(rowCount).getCell(1);
                                String scriptName = f.formatCellValue(ScripName);
                                // Step name plus row index with spaces and other non-alphanumerics
                                // removed: "Open App" on row 3 gives "OpenApp3", and the same name
                                // on row 7 gives "OpenApp7". It names the transaction and is the
                                // second argument of every actionmethods call.
                                String methodId = (f.formatCellValue(sheet1.getRow(rowCount).getCell(1))+ rowCount).replaceAll(" ", "");
                                methodId = methodId.replaceAll("[^a-zA-Z0-9]", "");

                                // Column F (index 5) holds the step's value: the browserurl for
                                // browse, the numeric argument for wait and sleep steps, the last
                                // argument of most actionmethods calls, and the "sheet,from-to"
                                // spec of a shared-steps row. It is escaped here for use inside a
                                // Java string literal.
                                XSSFCell nsTextCompr = sheet1.getRow(rowCount).getCell(5);
                                String txtCompare = f.formatCellValue(nsTextCompr);
                                txtCompare = javaStringContent(txtCompare);

                                // Column E (index 4) holds the locator; double quotes become
                                // single quotes before escaping, so //a[@id="x"] is emitted as
                                // //a[@id='x'], which keeps XPath and CSS selectors meaningful
                                // without escaped quotes in the generated code.
                                String fdBy = f.formatCellValue(sheet1.getRow(rowCount).getCell(4));
                                fdBy = fdBy.replaceAll("\"", "'");
                                fdBy = javaStringContent(fdBy);

                                // Taken once per row before the switch, so every snapshot name
                                // written for this row, including every step inlined by a
                                // shared-steps row, carries the same timestamp.
                                Date date = new Date(System.currentTimeMillis());
                                String d = formatter.format(date);

                                // Each case prints the generated lines for one keyword; a keyword
                                // matched by no case reaches the default branch.
                                switch (key1)
                                {
                                    // A shared-steps row inlines a row range from another sheet of
                                    // the same workbook; its value column must read
                                    // "SheetName,first-last", e.g. "Common,2-5".
                                    case "sharedsteps":
                                    case "shared steps":
                                    case "sharedSteps":
                                        // Read again from the raw cell rather than the escaped
                                        // txtCompare, so a sheet name containing a backslash or
                                        // quote is looked up as written.
                                        String sn = f.formatCellValue(nsTextCompr);
                                        // Only the whole value is trimmed: in "Common ,2-5" the
                                        // sheet is looked up as "Common " with the space, while
                                        // the range part is trimmed separately below.
                                        String[] parts = sn.trim().split(",");
                                        // When no sheet has that name the else branch records
                                        // "Shared sheet value is not defined" and nothing is
                                        // inlined.
                                        XSSFSheet sharedName = workbook.getSheet(parts[0]);

                                        if(sharedName != null)
                                        {
                                            // "2-5" splits into 2 and 5; a value without a comma,
                                            // a range without "-" or a non-numeric bound throws,
                                            // which leaves commonfxn through the finally block and
                                            // reaches runMigration's catch.
                                            String[] temp2 = parts[1].trim().split("-");

                                            int rowNumber = Integer.parseInt(temp2[0]);
                                            int endNumber = Integer.parseInt(temp2[1]);

                                            // Bounds are zero-based POI row indexes, inclusive at
                                            // both ends, so "2-5" processes indexes 2, 3, 4 and 5,
                                            // which Excel shows as rows 3 to 6; a start above the
                                            // end processes nothing.
                                            for (int i = rowNumber; i <= endNumber; i++)
                                            {
                                                // row4 and row5 are rows 1 and 2 of the shared
                                                // sheet, consulted only when the requested row is
                                                // missing.
                                                XSSFRow row3 = sharedName.getRow(i);
                                                XSSFRow row4 = sharedName.getRow(1);
                                                XSSFRow row5 = sharedName.getRow(2);			
                                                // A missing shared row is skipped unless rows 1 and
                                                // 2 of the shared sheet are missing as well, in
                                                // which case an error naming the shared-steps spec
                                                // is recorded under packageName.
                                                if(row3 == null)
                                                {
                                                    if(row3 == null && row4 == null && row5 == null)
                                                    {
                                                        JsonObject errorjson = new JsonObject();

                                                        errorjson.addProperty("scriptName", scrName);
                                                        errorjson.addProperty("status", "error");
                                                        errorjson.addProperty("error", "Missing row data in Shared sheet : " + sn);

                                                        errorPayload.add(packageName, errorjson);
                                                    }
                                                }else
                                                {
                                                    // The shared sheet uses the same layout as the flow
                                                    // sheet: keyword in column C, step name in column B.
                                                    Cell key2 = row3.getCell(2);
                                                    Cell sheetName = row3.getCell(1);
                                                    // A shared row without a keyword cell is reported
                                                    // under the shared sheet's own name when it has a
                                                    // step name; a row with neither cell produces
                                                    // nothing.
                                                    if(key2 == null)
                                                    {
                                                        if(key2 != null || sheetName != null)
                                                        {
                                                            JsonObject errorjson = new JsonObject();

                                                            errorjson.addProperty("scriptName", sharedName.getSheetName());
                                                            errorjson.addProperty("status", "error");
                                                            errorjson.addProperty("error", "Missing Shared Sheet data in keyword column");

                                                            errorPayload.add(sharedName.getSheetName(), errorjson);
                                                        }

                                                    }else
                                                    {
                                                        // Same lowercase-and-trim normalisation as for flow
                                                        // rows, so shared keywords match the same labels.
                                                        String key3 = f.formatCellValue(key2);
                                                        key3 = key3.toLowerCase();
                                                        key3 = key3.trim();

                                                        // Locator type, locator and value come from the
                                                        // shared row, escaped the same way as for flow rows.
                                                        String testCaseId2 = javaStringContent(f.formatCellValue(sharedName.getRow(i).getCell(3)));

                                                        XSSFCell ScripName2 = sharedName.getRow(i).getCell(1);
                                                        String scriptName2 = f.formatCellValue(ScripName2);

                                                        // Step name plus the flow row index plus the shared
                                                        // row index: "Login" inlined from flow row 4 at
                                                        // shared row 7 gives "Login47", so inlining the same
                                                        // range from two flow rows produces different
                                                        // transaction names.
                                                        String methodId2 = f.formatCellValue(sharedName.getRow(i).getCell(1));
                                                        methodId2 = (methodId2 + rowCount + i).replaceAll(" ", "");
                                                        methodId2 = methodId2.replaceAll("[^a-zA-Z0-9]", "");

                                                        XSSFCell nsTextCompr2 = sharedName.getRow(i).getCell(5);
                                                        String txtCompare2 = f.formatCellValue(nsTextCompr2);
                                                        txtCompare2 = javaStringContent(txtCompare2);

                                                        String fdBy2 = f.formatCellValue(sharedName.getRow(i).getCell(4));
                                                        fdBy2 = fdBy2.replaceAll("\"", "'");
                                                        fdBy2 = javaStringContent(fdBy2);

                                                        // Mirrors the flow-row switch with the shared row's
                                                        // values; it has no sharedsteps case, so a shared
                                                        // range cannot inline another range, and such a row
                                                        // reaches the default branch.
                                                        switch (key3)
                                                        {
                                                            // A browse inside a shared range emits the same
                                                            // driver setup as a flow-row browse, declaring
                                                            // driverInstance, driver and actionmethods inside
                                                            // the generated execute method.
                                                            case "browse":
                                                                System.out.println("\n\n");
                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_browser(\"" + methodId2 + "\",");
                                                                System.out.println("        \"browserurl=" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(7.007);\n");
                                                                Thread.sleep(1);
                                                                System.out.println("        Object driverInstance = nsApi.ns_get_browser_driver();\n"
                                                                        + "        if (driverInstance == null) {\n"
                                                                        + "            System.out.println(\"No driver found\");\n"
                                                                        + "            return status;\n"
                                                                        + "        }\n"
                                                                        + "        WebDriver driver = (WebDriver) driverInstance;\n"
                                                                        + "\n"
                                                                        + "        NTActionmethods actionmethods = new NTActionmethods(driver);");
                                                                break;
                                                            // For package "Suite_Login", step "Check" at shared
                                                            // row 5 inlined from flow row 2, locator ById "msg"
                                                            // and value "Done", this emits result =
                                                            // actionmethods.nt_assert("Suite_Login","Check25","ById","msg",
                                                            // "Done"); between start and end transaction calls.
                                                            case "assert":
                                                                System.out.println("\n\n");
                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_assert(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");

                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            // click, button, edittextarea, keytab and link call
                                                            // nsApi directly instead of actionmethods: a
                                                            // multi-line call whose arguments are "key=value"
                                                            // strings, closed by a Snapshot argument built from
                                                            // d.
                                                            case "click":
                                                            case "clcik":
                                                                System.out.println("\n\n");
                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_span(\"" + methodId2 + "\",");
                                                                System.out.println("        \"Navigation=0\",");
                                                                System.out.println("        \"type=SPAN\",");
                                                                System.out.println("        \"action=click\",");
                                                                System.out.println("        \"content=" + txtCompare2 + "\",");
                                                                // Only ById, ByXpath and ByCssSelector emit a
                                                                // locator argument, mapped to id=, xpath= and
                                                                // csspath=; any other locator type, compared
                                                                // case-sensitively, leaves the call without one.
                                                                switch (testCaseId2)
                                                                {
                                                                    case "ById":
                                                                        System.out.println("        \"id=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByXpath":
                                                                        System.out.println("        \"xpath=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByCssSelector":
                                                                        System.out.println("        \"csspath=" + fdBy2 + "\",");
                                                                        break;
                                                                }

                                                                System.out.println("        \"tagName=SPAN\",");
                                                                System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                                                Thread.sleep(1);	
                                                                break;
                                                            case "button":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_button(\"" + methodId2 + "\",");
                                                                System.out.println("        \"Navigation=0\",");
                                                                System.out.println("        \"action=click\",");
                                                                System.out.println("        \"content=" + txtCompare2 + "\",");
                                                                switch (testCaseId2)
                                                                {
                                                                    case "ById":
                                                                        System.out.println("        \"id=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByXpath":
                                                                        System.out.println("        \"xpath=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByCssSelector":
                                                                        System.out.println("        \"csspath=" + fdBy2 + "\",");
                                                                        break;
                                                                }

                                                                System.out.println("        \"tagName=BUTTON\",");
                                                                System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                                                Thread.sleep(1);	
                                                                break;
                                                            // edittextarea uses action=change and passes the
                                                            // value as value=, whereas click and button pass it
                                                            // as content=.
                                                            case "edittextarea":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_text_area(\"" + methodId2 + "\",");
                                                                System.out.println("        \"Navigation=0\",");
                                                                System.out.println("        \"type=TEXTAREA\",");
                                                                System.out.println("        \"action=change\",");
                                                                switch (testCaseId2)
                                                                {
                                                                    case "ById":
                                                                        System.out.println("        \"id=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByXpath":
                                                                        System.out.println("        \"xpath=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByCssSelector":
                                                                        System.out.println("        \"csspath=" + fdBy2 + "\",");
                                                                        break;
                                                                }

                                                                System.out.println("        \"tagName=TEXTAREA\",");
                                                                System.out.println("        \"value=" + txtCompare2 + "\",");
                                                                System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                                                Thread.sleep(1);	
                                                                break;
                                                            // keytab emits ns_key_event with type TEXT and tag
                                                            // INPUT, carrying the value as value=.
                                                            case "keytab":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_key_event(\"" + methodId2 + "\",");
                                                                System.out.println("        \"Navigation=0\",");
                                                                System.out.println("        \"type=TEXT\",");
                                                                System.out.println("        \"action=click\",");
                                                                switch (testCaseId2)
                                                                {
                                                                    case "ById":
                                                                        System.out.println("        \"id=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByXpath":
                                                                        System.out.println("        \"xpath=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByCssSelector":
                                                                        System.out.println("        \"csspath=" + fdBy2 + "\",");
                                                                        break;
                                                                }

                                                                System.out.println("        \"tagName=INPUT\",");
                                                                System.out.println("        \"value=" + txtCompare2 + "\",");
                                                                System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(7.007);");

                                                                Thread.sleep(1);	
                                                                break;
                                                            case "link":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_link(\"" + methodId2 + "\",");
                                                                System.out.println("        \"Navigation=0\",");
                                                                System.out.println("        \"type=ELEMENT\",");
                                                                System.out.println("        \"action=click\",");
                                                                switch (testCaseId2)
                                                                {
                                                                    case "ById":
                                                                        System.out.println("        \"id=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByXpath":
                                                                        System.out.println("        \"xpath=" + fdBy2 + "\",");
                                                                        break;
                                                                    case "ByCssSelector":
                                                                        System.out.println("        \"csspath=" + fdBy2 + "\",");
                                                                        break;
                                                                }

                                                                System.out.println("        \"tagName=I\",");
                                                                System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                                                Thread.sleep(1);	
                                                                break;
                                                            // This keyword emits no transaction around its call,
                                                            // only the call and a think time.
                                                            case "settestlinktcid":
                                                                System.out.println("\n\n");

                                                                System.out.println("        result = actionmethods.nt_settestlinkid(\"" + packageName + "\",\"" + methodId2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "contentnotpresent":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_contentnotpresent(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "pmthreshold":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_pmthreshold(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "datacheckelements":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_datacheckelements(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "copytextreport":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_copytextreport(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "opencopytab":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                // javaNumberArg decides whether the value is written
                                                                // bare or quoted: "2" yields
                                                                // nt_opencopytab("Suite_Login","Tab27",2), while
                                                                // "second" yields the same call with "second" in
                                                                // quotes.
                                                                System.out.println("        result = actionmethods.nt_opencopytab(\"" + packageName + "\",\"" + methodId2 + "\"," + javaNumberArg(txtCompare2) + ");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "verifycontenttrim":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_verifycontenttrim(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;

                                                            case "UserDefined:timestamp":
                                                            case "userdefined:timestamp":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_UserDefined_timestamp(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;                    
                                                            case "copytextforruntime":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_copytextforruntime(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "entertext":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_entertext(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "calculation":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_calculation(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "copytext":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_copytext(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "gotowindowhandlebyindex":
                                                            case "GoToWindowHandleByIndex":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_gotowindowhandlebyindex(\"" + packageName + "\",\"" + methodId2 + "\"," + javaNumberArg(txtCompare2) + ");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "draganddrop":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_draganddrop(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "reportverifycontent":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_reportverifycontent(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "dataverifysc1":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_dataverifysc1(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;   
                                                            case "datacheckelements1":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_datacheckelements1(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "calculation1":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_calculation1(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "calculationsc1":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_calculationsc1(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;  
                                                            case "entertextendtoend":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_entertextendtoend(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "copytexte2e":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_coptexte2e(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "verifyscoresardpercent":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_verifyscoresardpercent(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "tooltip":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_tooltip(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "expand":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_expand(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "waitforvisibility":
                                                            case "waitforvisiblity":
                                                            case "WaitForVisiblity":
                                                                // txtCompare2 comes from the formatter and so is
                                                                // never null; an empty or blank value is replaced by
                                                                // 5 before javaNumberArg, so an empty column F
                                                                // produces a bare 5 as the last argument.
                                                                if (txtCompare2 == null || txtCompare2.trim().isEmpty()) {
                                                                    txtCompare2 = "5";
                                                                }
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_waitforvisibility(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\"," + javaNumberArg(txtCompare2) + ");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                                                break; 
                                                            case "waitforclickability":
                                                                if (txtCompare2 == null || txtCompare2.trim().isEmpty()) {
                                                                    txtCompare2 = "5";
                                                                }
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                // Same shape as the visibility wait: locator type
                                                                // and locator quoted, the wait value written bare
                                                                // when numeric and 5 when empty.
                                                                System.out.println("        result = actionmethods.nt_waitforclickability(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\"," + javaNumberArg(txtCompare2) + ");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 

                                                            case "enterdata":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_enterdata(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;	

                                                            case "selectfromdropdownbyvisibletext":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_selectfromdropdownbyvisibletext(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 

                                                            case "selectcheckboxorradiobutton":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_selectcheckboxorradiobutton(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "doubleclick":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_doubleclick(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "clear":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_clear(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "mousehover":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_mousehover(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "sleep":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                // sleep also goes through javaNumberArg but has no
                                                                // default, so an empty value is emitted as a pair of
                                                                // empty quotes.
                                                                System.out.println("        result = actionmethods.nt_sleep(\"" + packageName + "\",\"" + methodId2 + "\"," + javaNumberArg(txtCompare2) + ");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "validatetitle":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_validatetitle(\"" + packageName + "\",\"" + methodId2 + "\",\"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "verifycontentonpage":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_verifycontentonpage(\"" + packageName + "\",\"" + methodId2 + "\",\"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "verifydropdown":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_verifydropdown(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "alertsendkeys":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_alertsendkeys(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "sendkeys":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_sendkeys(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break; 
                                                            case "verifycontentforelement":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_verifycontentforelement(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "keypress":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_keypress(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "rightclick":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_rightclick(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "uploadfile":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_uploadfile(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "frameswitch":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_frameswitch(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "navigateto":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_navigateto(\"" + packageName + "\",\"" + methodId2 + "\",\"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "getwindowhandles":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_getwindowhandles(\"" + packageName + "\",\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "getwindowhandlebyindex":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                // The value is always quoted here, unlike
                                                                // gotowindowhandlebyindex, which writes a numeric
                                                                // value bare.
                                                                System.out.println("        result = actionmethods.nt_getwindowhandlebyindex(\"" + packageName + "\",\"" + methodId2 + "\",\"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "selectvaluefromlist":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_selectvaluefromlist(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "selectfromdropdownbyindex":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_selectfromdropdownbyindex(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "dragbypixel":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_dragbypixel(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\", \"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "scrollforelement":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_scrollforelement(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "scrollonpage":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_scrollonpage(\"" + packageName + "\",\"" + methodId2 + "\",\"" + txtCompare2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "alertaccept":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_alertaccept(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "alertdecline":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_alertdecline(\"" + packageName + "\",\"" + methodId2 + "\",\"" + testCaseId2 + "\",\"" + fdBy2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "closebrowser":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_closebrowser(\"" + packageName + "\",\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            case "quitbrowser":
                                                                System.out.println("\n\n");

                                                                System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId2 + "\");");
                                                                System.out.println("        result = actionmethods.nt_quitbrowser(\"" + packageName + "\",\"" + methodId2 + "\");");
                                                                System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId2 + "\", NS_AUTO_STATUS);");
                                                                System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                                                break;
                                                            // A shared keyword matched by no case emits no code;
                                                            // under the conditions below it is recorded as
                                                            // "Keyword not found in Shared Sheet" under
                                                            // packageName.
                                                            default:
                                                            

                                                                if (key3 != null || scriptName2 != null)
                                                                {
                                                                    if (key3 != "" || scriptName2 != "")
                                                                    {
                                                                        JsonObject errorjson = new JsonObject();

                                                                        errorjson.addProperty("scriptName", scrName);
                                                                        errorjson.addProperty("status", "error");
                                                                        errorjson.addProperty("error", "Keyword not found in Shared Sheet : " + key3);

                                                                        errorPayload.add(packageName, errorjson);

                                                                    }
                                                                }
                                                                break;    
                                                        }	
                                                    }
                                                }	
                                            }		

                                        }else
                                        {
                                            // Reached when no sheet has the name given before the
                                            // comma; the row inlines nothing and the error is
                                            // keyed by packageName.
                                            JsonObject errorjson = new JsonObject();

                                            errorjson.addProperty("scriptName", packageName);
                                            errorjson.addProperty("status", "error");
                                            errorjson.addProperty("error", "Shared sheet value is not defined");

                                            errorPayload.add(packageName, errorjson);
                                        }


                                        // Ends the shared-steps case; steps from the range have
                                        // already been written into the flow in place of this row.
                                        break;
                                    // A flow-row browse emits ns_browser with the value as
                                    // browserurl, then fetches the WebDriver and declares
                                    // actionmethods. Steps that call actionmethods need a browse
                                    // earlier in the same flow for the generated code to compile,
                                    // and each flow should have one browse, since a second would
                                    // declare driverInstance again in the same method.
                                    case "browse":
                                        System.out.println("\n\n");
                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_browser(\"" + methodId + "\",");
                                        System.out.println("        \"browserurl=" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(7.007);\n");
                                        // d has millisecond resolution and is read once per row;
                                        // pausing one millisecond makes the next row's d, and so
                                        // its snapshot file name, differ from this row's.
                                        Thread.sleep(1);
                                        // If the runtime returns no driver, the generated flow
                                        // prints a message and returns the current status,
                                        // skipping every later step.
                                        System.out.println("        Object driverInstance = nsApi.ns_get_browser_driver();\n"
                                                + "        if (driverInstance == null) {\n"
                                                + "            System.out.println(\"No driver found\");\n"
                                                + "            return status;\n"
                                                + "        }\n"
                                                + "        WebDriver driver = (WebDriver) driverInstance;\n"
                                                + "\n"
                                                + "        NTActionmethods actionmethods = new NTActionmethods(driver);");
                                        break;
                                    // For step "Save" on row 4, value "OK" and locator ByXpath
                                    // "//span[@class='ok']", this emits ns_span with transaction
                                    // "Save4", "content=OK", "xpath=//span[@class='ok']" and a
                                    // "Snapshot=webpage_" argument ending in d and ".png".
                                    case "click":
                                    case "clcik":
                                        System.out.println("\n\n");
                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_span(\"" + methodId + "\",");
                                        System.out.println("        \"Navigation=0\",");
                                        System.out.println("        \"type=SPAN\",");
                                        System.out.println("        \"action=click\",");
                                        System.out.println("        \"content=" + txtCompare + "\",");
                                        // Compared case-sensitively against the escaped column D
                                        // text, so "byid" or "ById " with a trailing space emit no
                                        // locator line at all.
                                        switch (testCaseId)
                                        {
                                            case "ById":
                                                System.out.println("        \"id=" + fdBy + "\",");
                                                break;
                                            case "ByXpath":
                                                System.out.println("        \"xpath=" + fdBy + "\",");
                                                break;
                                            case "ByCssSelector":
                                                System.out.println("        \"csspath=" + fdBy + "\",");
                                                break;
                                        }

                                        System.out.println("        \"tagName=SPAN\",");
                                        // The Snapshot argument closes the call's argument list,
                                        // so it has to stay the last argument printed for it.
                                        System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                        // The same one-millisecond pause as after browse, keeping
                                        // the next row's snapshot name distinct.
                                        Thread.sleep(1);	
                                        break;
                                    // For keytab the value becomes value= and the locator selects
                                    // an INPUT element; ns_key_event is used instead of an
                                    // actionmethods call.
                                    case "keytab":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_key_event(\"" + methodId + "\",");
                                        System.out.println("        \"Navigation=0\",");
                                        System.out.println("        \"type=TEXT\",");
                                        System.out.println("        \"action=click\",");
                                        switch (testCaseId)
                                        {
                                            case "ById":
                                                System.out.println("        \"id=" + fdBy + "\",");
                                                break;
                                            case "ByXpath":
                                                System.out.println("        \"xpath=" + fdBy + "\",");
                                                break;
                                            case "ByCssSelector":
                                                System.out.println("        \"csspath=" + fdBy + "\",");
                                                break;
                                        }

                                        System.out.println("        \"tagName=INPUT\",");
                                        System.out.println("        \"value=" + txtCompare + "\",");
                                        System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(7.007);");

                                        Thread.sleep(1);	
                                        break;
                                    // edittextarea marks the element as TEXTAREA, uses
                                    // action=change and passes the value as value=.
                                    case "edittextarea":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_text_area(\"" + methodId + "\",");
                                        System.out.println("        \"Navigation=0\",");
                                        System.out.println("        \"type=TEXTAREA\",");
                                        System.out.println("        \"action=change\",");
                                        switch (testCaseId)
                                        {
                                            case "ById":
                                                System.out.println("        \"id=" + fdBy + "\",");
                                                break;
                                            case "ByXpath":
                                                System.out.println("        \"xpath=" + fdBy + "\",");
                                                break;
                                            case "ByCssSelector":
                                                System.out.println("        \"csspath=" + fdBy + "\",");
                                                break;
                                        }

                                        System.out.println("        \"tagName=TEXTAREA\",");
                                        System.out.println("        \"value=" + txtCompare + "\",");
                                        System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                        Thread.sleep(1);	
                                        break;
                                    // button emits no type= line, unlike span and link, and
                                    // carries the value as content=.
                                    case "button":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_button(\"" + methodId + "\",");
                                        System.out.println("        \"Navigation=0\",");
                                        System.out.println("        \"action=click\",");
                                        System.out.println("        \"content=" + txtCompare + "\",");
                                        switch (testCaseId)
                                        {
                                            case "ById":
                                                System.out.println("        \"id=" + fdBy + "\",");
                                                break;
                                            case "ByXpath":
                                                System.out.println("        \"xpath=" + fdBy + "\",");
                                                break;
                                            case "ByCssSelector":
                                                System.out.println("        \"csspath=" + fdBy + "\",");
                                                break;
                                        }

                                        System.out.println("        \"tagName=BUTTON\",");
                                        System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                        Thread.sleep(1);	
                                        break;
                                    // link emits ns_link with type ELEMENT and tag I, and does not
                                    // pass the value column at all.
                                    case "link":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_link(\"" + methodId + "\",");
                                        System.out.println("        \"Navigation=0\",");
                                        System.out.println("        \"type=ELEMENT\",");
                                        System.out.println("        \"action=click\",");
                                        switch (testCaseId)
                                        {
                                            case "ById":
                                                System.out.println("        \"id=" + fdBy + "\",");
                                                break;
                                            case "ByXpath":
                                                System.out.println("        \"xpath=" + fdBy + "\",");
                                                break;
                                            case "ByCssSelector":
                                                System.out.println("        \"csspath=" + fdBy + "\",");
                                                break;
                                        }

                                        System.out.println("        \"tagName=I\",");
                                        System.out.println("        \"Snapshot=webpage_" + d + ".png\");" );

                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(7.007);");
                                        Thread.sleep(1);	
                                        break;

                                    // No transaction surrounds this call; the escaped value column
                                    // is passed as its third argument.
                                    case "settestlinktcid":
                                        System.out.println("\n\n");
                                        System.out.println("        result = actionmethods.nt_settestlinkid(\"" + packageName + "\",\"" + methodId + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;

                                    // From here most keywords share one pattern: start a
                                    // transaction named methodId, assign result from an
                                    // actionmethods call whose first two arguments are packageName
                                    // and methodId, end the transaction with NS_AUTO_STATUS, then
                                    // a 5.007 think time. Because result is declared boolean in
                                    // the header, each called method must return boolean for the
                                    // flow to compile.
                                    case "contentnotpresent":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_contentnotpresent(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;

                                    // pmthreshold passes all three trailing arguments: locator
                                    // type, locator and the value column, each as a quoted string.
                                    case "pmthreshold":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_pmthreshold(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;

                                    // For step "Grid" on row 6, locator ByCssSelector "table.grid"
                                    // and value "3" this emits
                                    // nt_datacheckelements("Suite_Login","Grid6","ByCssSelector","table.grid",
                                    // "3"), the value staying a string.
                                    case "datacheckelements":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_datacheckelements(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // copytextreport passes locator type and locator only;
                                    // whatever column F holds is not used for this keyword.
                                    case "copytextreport":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_copytextreport(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // opencopytab takes only the value, written bare when numeric:
                                    // "1" on step "Open" at row 5 gives
                                    // nt_opencopytab("Suite_Login","Open5",1).
                                    case "opencopytab":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_opencopytab(\"" + packageName + "\",\"" + methodId + "\"," + javaNumberArg(txtCompare) + ");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // verifycontenttrim passes locator type and locator only;
                                    // column F is not used.
                                    case "verifycontenttrim":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_verifycontenttrim(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;

                                    // A keyword reading userdefined:timestamp in any letter case
                                    // reaches here after lowercasing and emits
                                    // nt_UserDefined_timestamp with all three trailing arguments.
                                    case "UserDefined:timestamp":
                                    case "userdefined:timestamp":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_UserDefined_timestamp(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;                    
                                    // copytextforruntime passes locator type and locator; column F
                                    // is not used.
                                    case "copytextforruntime":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_copytextforruntime(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // entertext passes locator type and locator only, so column F
                                    // is not part of the generated call.
                                    case "entertext":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_entertext(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // calculation gets all three trailing arguments; the value is
                                    // quoted even when it looks numeric, because javaNumberArg is
                                    // not applied to it.
                                    case "calculation":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_calculation(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // copytext, like copytextforruntime, passes only locator type
                                    // and locator.
                                    case "copytext":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_copytext(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // Either spelling reaches here after lowercasing; "2" is
                                    // emitted as a bare 2, while an empty value becomes a pair of
                                    // empty quotes since no default applies.
                                    case "gotowindowhandlebyindex":
                                    case "GoToWindowHandleByIndex":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_gotowindowhandlebyindex(\"" + packageName + "\",\"" + methodId + "\"," + javaNumberArg(txtCompare) + ");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // reportverifycontent passes locator type, locator and value,
                                    // all as quoted strings.
                                    case "reportverifycontent":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_reportverifycontent(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;
                                    // draganddrop passes locator type, locator and the value
                                    // column as a quoted fifth argument, e.g.
                                    // nt_draganddrop("Suite_Login","Drag9","ById","src", "dst")
                                    // for step "Drag" on row 9.
                                    case "draganddrop":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_draganddrop(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // datacheckelements1 takes the same five arguments as
                                    // datacheckelements but calls its own method.
                                    case "datacheckelements1":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_datacheckelements1(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // dataverifysc1 passes locator type, locator and value, all
                                    // quoted.
                                    case "dataverifysc1":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_dataverifysc1(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // calculation1 passes the same five arguments as calculation,
                                    // again without javaNumberArg.
                                    case "calculation1":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_calculation1(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // entertextendtoend passes only locator type and locator;
                                    // column F is not used.
                                    case "entertextendtoend":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_entertextendtoend(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // calculationsc1 passes the five-argument form, with the value
                                    // quoted.
                                    case "calculationsc1":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_calculationsc1(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break;  
                                    // The keyword copytexte2e emits a call named nt_coptexte2e, so
                                    // the generated flow compiles only if NTActionmethods has a
                                    // method with that name taking five strings.
                                    case "copytexte2e":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_coptexte2e(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // verifyscoresardpercent passes locator type and locator only.
                                    case "verifyscoresardpercent":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_verifyscoresardpercent(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // tooltip passes locator type, locator and the value column as
                                    // quoted strings.
                                    case "tooltip":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_tooltip(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // expand passes locator type and locator only.
                                    case "expand":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_expand(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");
                                        break; 
                                    // Both spellings, waitforvisibility and waitforvisiblity,
                                    // reach this case after lowercasing.
                                    case "waitforvisibility":
                                    case "waitforvisiblity":
                                    case "WaitForVisiblity":
                                        
                                        // txtCompare is never null here; a blank column F becomes
                                        // 5, so a wait step always has a number to pass.
                                        if (txtCompare == null || txtCompare.trim().isEmpty()) {
                                            txtCompare = "5";
                                        }

                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        // For step "Wait" on row 8, ByXpath "//div" and an empty
                                        // value this emits
                                        // nt_waitforvisibility("Suite_Login","Wait8","ByXpath","//div",5);
                                        // a value such as "10s" would be quoted instead.
                                        System.out.println("        result = actionmethods.nt_waitforvisibility(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\"," + javaNumberArg(txtCompare) + ");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");  
                                        break; 
                                    // waitforclickability applies the same default of 5 and the
                                    // same bare-or-quoted rule to its last argument.
                                    case "waitforclickability":
                                        
                                        if (txtCompare == null || txtCompare.trim().isEmpty()) {
                                            txtCompare = "5";
                                        }

                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_waitforclickability(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\"," + javaNumberArg(txtCompare) + ");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);");  
                                        break; 

                                    // enterdata passes locator type and locator only; column F is
                                    // not used.
                                    case "enterdata":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_enterdata(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;	

                                    // selectcheckboxorradiobutton passes locator type and locator
                                    // only.
                                    case "selectcheckboxorradiobutton":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_selectcheckboxorradiobutton(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 

                                    // The visible text to select comes from column F and is passed
                                    // quoted as the fifth argument.
                                    case "selectfromdropdownbyvisibletext":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_selectfromdropdownbyvisibletext(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 

                                    // doubleclick passes locator type and locator only.
                                    case "doubleclick":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_doubleclick(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // clear passes locator type and locator only.
                                    case "clear":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_clear(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // mousehover passes locator type and locator only.
                                    case "mousehover":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_mousehover(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // A value of "2" on step "Pause" at row 10 gives
                                    // nt_sleep("Suite_Login","Pause10",2); "2s" gives the same
                                    // call with "2s" in quotes.
                                    case "sleep":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_sleep(\"" + packageName + "\",\"" + methodId + "\"," + javaNumberArg(txtCompare) + ");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // validatetitle passes only the value column after packageName
                                    // and methodId; locator columns are ignored.
                                    case "validatetitle":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_validatetitle(\"" + packageName + "\",\"" + methodId + "\",\"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // verifycontentonpage likewise passes only the value column as
                                    // its third argument.
                                    case "verifycontentonpage":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_verifycontentonpage(\"" + packageName + "\",\"" + methodId + "\",\"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // verifydropdown passes locator type, locator and value, all
                                    // quoted.
                                    case "verifydropdown":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_verifydropdown(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // For step "Check" on row 2, ById "msg" and value "Done" this
                                    // emits nt_assert("Suite_Login","Check2","ById","msg",
                                    // "Done").
                                    case "assert":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_assert(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // alertsendkeys passes the value column as the quoted fifth
                                    // argument along with locator type and locator.
                                    case "alertsendkeys":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_alertsendkeys(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break; 
                                    // For step "User" on row 3, ById "user" and value "bob" this
                                    // emits nt_sendkeys("Suite_Login","User3","ById","user",
                                    // "bob").
                                    case "sendkeys":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_sendkeys(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // verifycontentforelement passes locator type, locator and the
                                    // expected value as quoted strings.
                                    case "verifycontentforelement":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_verifycontentforelement(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // keypress passes the value column quoted as its fifth
                                    // argument.
                                    case "keypress":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_keypress(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // rightclick passes locator type and locator only.
                                    case "rightclick":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_rightclick(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // A Windows path in column F such as C:\f.txt is emitted as
                                    // "C:\\f.txt", which the compiled flow reads back as C:\f.txt.
                                    case "uploadfile":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_uploadfile(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // frameswitch passes locator type and locator only.
                                    case "frameswitch":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_frameswitch(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // navigateto passes only the value column after packageName
                                    // and methodId.
                                    case "navigateto":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_navigateto(\"" + packageName + "\",\"" + methodId + "\",\"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // getwindowhandles passes only packageName and methodId; all
                                    // step columns are ignored.
                                    case "getwindowhandles":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_getwindowhandles(\"" + packageName + "\",\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // The value is always quoted here, unlike
                                    // gotowindowhandlebyindex, which writes a numeric value bare.
                                    case "getwindowhandlebyindex":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_getwindowhandlebyindex(\"" + packageName + "\",\"" + methodId + "\",\"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // selectvaluefromlist passes locator type, locator and value
                                    // as quoted strings.
                                    case "selectvaluefromlist":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_selectvaluefromlist(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // The index in column F is passed as a quoted string, so "2"
                                    // arrives as "2", not as a number.
                                    case "selectfromdropdownbyindex":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_selectfromdropdownbyindex(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // dragbypixel passes locator type, locator and the value
                                    // column quoted as its fifth argument.
                                    case "dragbypixel":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_dragbypixel(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\", \"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // scrollforelement passes locator type and locator only.
                                    case "scrollforelement":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_scrollforelement(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // scrollonpage passes only the value column after packageName
                                    // and methodId.
                                    case "scrollonpage":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_scrollonpage(\"" + packageName + "\",\"" + methodId + "\",\"" + txtCompare + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // alertaccept passes locator type and locator only.
                                    case "alertaccept":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_alertaccept(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // alertdecline passes locator type and locator only.
                                    case "alertdecline":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_alertdecline(\"" + packageName + "\",\"" + methodId + "\",\"" + testCaseId + "\",\"" + fdBy + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // closebrowser passes only packageName and methodId.
                                    case "closebrowser":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_closebrowser(\"" + packageName + "\",\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // quitbrowser passes only packageName and methodId.
                                    case "quitbrowser":
                                        System.out.println("\n\n");

                                        System.out.println("        " + ntapi + "ns_start_transaction(\"" + methodId + "\");");
                                        System.out.println("        result = actionmethods.nt_quitbrowser(\"" + packageName + "\",\"" + methodId + "\");");
                                        System.out.println("        " + ntapi + "ns_end_transaction(\"" + methodId + "\", NS_AUTO_STATUS);");  
                                        System.out.println("        " + ntapi + "ns_page_think_time(5.007);"); 
                                        break;
                                    // A flow keyword matched by no case emits no code; under the
                                    // conditions below it is recorded as "Keyword not found" under
                                    // packageName.
                                    default:
                                    

                                        if (key1 != null || scriptName != null)
                                        {
                                            if (key1 != "" || scriptName != "")
                                            {
                                                JsonObject errorjson = new JsonObject();

                                                errorjson.addProperty("scriptName", scrName);
                                                errorjson.addProperty("status", "error");
                                                errorjson.addProperty("error", "Keyword not found : " + key1);

                                                errorPayload.add(packageName, errorjson);

                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }


                }else
                {
                    // Recorded when neither the exact nor the trimmed lookup found the sheet named
                    // in the master list; the flow then contains no steps.
                    JsonObject errorjson = new JsonObject();

                    errorjson.addProperty("scriptName", scrName);
                    errorjson.addProperty("status", "error");
                    errorjson.addProperty("error", "Sheet marked with yes not present");

                    errorPayload.add(packageName, errorjson);
                }

                // Closes execute and the class; written whether or not any step rows were emitted,
                // so flow.java always ends with return status.
                System.out.println("\n        return status;\n" +
                        "\n" +
                        "}\n" +
                        "\n" +
                        "}");                                                                      

                // The init, runlogic and exit files are fixed templates that differ only in the
                // package name.
                System.setOut(o1);													// init script

                System.out.println("package " + packageName + ";\n"
                        + "\n"
                        + "import pacJnvmApi.NSApi;\n"
                        + "import pacJnvmApi.NsFlow;\n"
                        + "\n"
                        + "public class init_script {\n"
                        + "    public static int execute(NSApi nsApi) {\n"
                        + "        return 0;\n"
                        + "    }\n"
                        + "}\n");

                System.setOut(o2);													// run logic script

                // runlogic is declared in the sub-package packageName.runlogic and imports
                // packageName.*, so it can reach flow and init_script; it runs init_script, then
                // the flow, then ends the session, and does not call exit_script.
                System.out.println("package " + packageName + ".runlogic;\n"
                        + "\n"
                        + "import " + packageName + ".*;\n"
                        + "\n"
                        + "import pacJnvmApi.NSApi;\n"
                        + "\n"
                        + "public class runlogic {\n"
                        + "\n"
                        + "    flow flowObj = new flow();\n"
                        + "\n"
                        + "    public void execute(NSApi nsApi) throws Exception {\n"
                        + "        int initStatus = init_script.execute(nsApi);\n"
                        + "        flowObj.execute(nsApi);\n"
                        + "        nsApi.ns_end_session();\n"
                        + "    }\n"
                        + "}\n");

                System.setOut(o3);													// exit script

                // exit_script mirrors init_script and also just returns 0.
                System.out.println("package " + packageName + ";\n"
                        + "\n"
                        + "import pacJnvmApi.NSApi;\n"
                        + "import pacJnvmApi.NsFlow;\n"
                        + "\n"
                        + "public class exit_script {\n"
                        + "    public static int execute(NSApi nsApi) {\n"
                        + "        return 0;\n"
                        + "    }\n"
                        + "}\n");

                System.setOut(o4);													// registrations file is left empty

                // Switching straight from o4 to o5 leaves registrations.spec created but empty.
                System.setOut(o5);													// script type file

                // Written verbatim as the script folder's type marker.
                System.out.println("SCRIPT_TYPE=JAVA\n"
                        + " SCRIPT_SUBTYPE=CLICK_AND_SCRIPT\n");

                } finally {
                // Restores the console before closing, so no System.out write can land on a closed
                // file stream.
                System.setOut(console);
                // Closing flushes each file; until then output may still sit in the stream's
                // buffer.
                o.close();
                o1.close();
                o2.close();
                o3.close();
                o4.close();
                o5.close();
                }
            }else
            {
                // Recorded when the entry name is null; no files are written for this sheet.
                JsonObject errorjson = new JsonObject();

                errorjson.addProperty("scriptName", "");
                errorjson.addProperty("status", "error");
                errorjson.addProperty("error", "Migration failed");

                errorPayload.add("packageName", errorjson);
            }
        }

        // Empty when every selected sheet converted without recorded problems; otherwise one
        // member per key, each holding scriptName, status and error.
        return errorPayload;
    }


}
