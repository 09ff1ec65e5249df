/*
 * Sends messages to Android logcat at one of four levels and, on request, appends them to a CSV
 * file under the app's internal files directory. init must run first: it stores the context, reads
 * the app version, fixes csvLogFile and prunes the file once. Each appended entry goes through
 * writeLogInFile, which creates the file with a device header on first use and writes a timestamp,
 * one comma and the message. Pruning keeps header lines and lines stamped with one of the last
 * seven days, then replaces the whole file with that text. All state is static, so one file and
 * one ShowLog switch serve the whole process.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDate;

/**
 * Used through static methods; the single instance only holds appVersion and marks that init has
 * already run.
 */
public class Logger {

    /**
     * Null until the first init; once set, later init calls only refresh myContext.
     */
    public static Logger instance = null;
    /**
     * When false, writeLog returns before both the logcat call and the file write.
     */
    public static boolean ShowLog = true;
    /**
     * Default logcat tag, used whenever a caller passes a null or empty tag.
     */
    public static String TAG = "WorkApp";
    /**
     * Read by getFolderPath and by the prune for the package name, so it must be set before either
     * runs.
     */
    public static Context myContext = null;
    /**
     * Null until init; writeLogInFile calls exists() on it outside any try, so a file write before
     * init throws NullPointerException to the caller.
     */
    public static File csvLogFile = null;
    public static String FOLDER_NAME = "WorkApp";

    // Complete meta data details
    public static String APP_VERSION = "App Version: ";
    /**
     * These prefixes start the header lines and double as prune keys: any line containing one
     * survives pruning, so changing one leaves headers in existing files unmatched.
     */
    public static String ANDROID_VERSION = "Android Version: ";
    public static String MANUFECTURER = "Manufacturer: ";
    public static String MODEL = "Model: ";
    public static String BRAND = "Brand: ";


    /**
     * Holds versionName from the package manager, or a placeholder text when the package lookup
     * fails.
     */
    private String appVersion = null;

    /**
     * Chosen level maps to Log.e, Log.d, Log.w or Log.i in writeLog; it does not change the file
     * entry.
     */
    public enum LogOptions {
        eDEBUG, eINFO, eWARNING, eERROR
    }

    /**
     * The context is replaced on every call, but folder, version, file path and pruning are set up
     * only on the first.
     */
    public static void init(Context context) {
        myContext = context;
        if (instance != null)
            return;

        instance = new Logger();
        // getFolderPath reads myContext, so the assignment above has to come first.
        File mainDirectory = getFolderPath();
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            instance.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            instance.appVersion = "<Package name not found>";
            e.printStackTrace();
        }

        // The same file name is used for every entry and header, so all file logging from any
        // caller lands in one CSV.
        csvLogFile = new File(mainDirectory + File.separator + "WorkAppLog.csv");

        // Pruning happens only at the first init. The rewrite it performs runs on the calling
        // thread.
        erase7DaysOlderDataUpdated();
    }

    /**
     * Overloads without a Context pass writeInFile false, so they reach logcat only; file writes
     * need a Context overload with true, or writeErrorLog.
     */
    public static void errorLog(String initialLog) {
        writeLog(null, "", initialLog, LogOptions.eERROR, false);
    }

    public static void errorLog(String tag, String initialLog) {
        writeLog(null, tag, initialLog, LogOptions.eERROR, false);
    }

    public static void errorLog(Context context, String tag, String initialLog, boolean writeInFile) {
        writeLog(context, tag, initialLog, LogOptions.eERROR, writeInFile);
    }

    public static void errorLog(Context context, String initialLog, boolean writeInFile) {
        writeLog(context, "", initialLog, LogOptions.eERROR, writeInFile);
    }

    /**
     * Always writes to the file as well as logcat, at error level with the default tag.
     */
    public static void writeErrorLog(Context context, String log) {
        writeLog(context, "", log, LogOptions.eERROR, true);
    }

    public static void warningLog(String initialLog) {
        writeLog(null, "", initialLog, LogOptions.eWARNING, false);
    }

    public static void warningLog(String tag, String initialLog) {
        writeLog(null, tag, initialLog, LogOptions.eWARNING, false);
    }

    public static void warningLog(Context context, String tag, String initialLog, boolean writeInFile) {
        writeLog(context, tag, initialLog, LogOptions.eWARNING, writeInFile);
    }

    public static void warningLog(Context context, String initialLog, boolean writeInFile) {
        writeLog(context, "", initialLog, LogOptions.eWARNING, writeInFile);
    }

    public static void debugLog(String initialLog) {
        writeLog(null, "", initialLog, LogOptions.eDEBUG, false);
    }

    public static void debugLog(String tag, String initialLog) {
        writeLog(null, tag, initialLog, LogOptions.eDEBUG, false);
    }

    public static void debugLog(Context context, String tag, String initialLog, boolean writeInFile) {
        writeLog(context, tag, initialLog, LogOptions.eDEBUG, writeInFile);
    }

    public static void debugLog(Context context, String initialLog, boolean writeInFile) {
        writeLog(context, "", initialLog, LogOptions.eDEBUG, writeInFile);
    }

    public static void infoLog(String initialLog) {
        writeLog(null, "", initialLog, LogOptions.eINFO, false);
    }

    public static void infoLog(String tag, String initialLog) {
        writeLog(null, tag, initialLog, LogOptions.eINFO, false);
    }

    public static void infoLog(Context context, String tag, String initialLog, boolean writeInFile) {
        writeLog(context, tag, initialLog, LogOptions.eINFO, writeInFile);
    }

    public static void infoLog(Context context, String initialLog, boolean writeInFile) {
        writeLog(context, "", initialLog, LogOptions.eINFO, writeInFile);
    }

    /**
     * Filters on ShowLog, picks the tag, logs at the chosen level, then optionally appends the
     * untagged text with a timestamp to the CSV file.
     */
    private static void writeLog(Context context, String Tag, String initialLog, LogOptions option, boolean writeInFile) {

        if (!ShowLog)
            return;

        String tag = TAG;
        // An empty string counts as no tag, so writeLog(null, "", ...) logs under TAG.
        if (Tag != null && Tag.length() > 0) {
            tag = Tag;
        }
        switch (option) {
            case eERROR:
                Log.e(tag, initialLog);
                break;
            case eDEBUG:
                Log.d(tag, initialLog);
                break;
            case eWARNING:
                Log.w(tag, initialLog);
                break;
            case eINFO:
                Log.i(tag, initialLog);
                break;
        }


        if (writeInFile) {
            writeLogInFile(initialLog, true);

        }
    }

    /**
     * Writes five undated lines; the two extra newlines after the brand plus the writer's own line
     * break leave two blank lines, rows 6 and 7, before the first entry.
     */
    private static void writeInitialInformation() {
        writeLogInFile(APP_VERSION + instance.appVersion, false);
        writeLogInFile(ANDROID_VERSION + Build.VERSION.SDK_INT, false);
        writeLogInFile(MANUFECTURER + Build.MANUFACTURER, false);
        writeLogInFile(MODEL + Build.MODEL, false);
        writeLogInFile(BRAND + Build.BRAND + "\n\n", false);
    }

    /**
     * Each call opens the file in append mode, writes one line and closes it, so entries survive a
     * process kill between calls.
     */
    private static void writeLogInFile(String text, boolean dateShouldAdd) {
        // Stamp goes to minute precision; the prune builds day keys with the same helper and a
        // pattern that is the leading part of this one, so a contains check matches every entry of
        // that day.
        String myDate = CommonMethods.unixToStringDateTime("yyyy-dd-MM-HH:mm", System.currentTimeMillis());
        // Commas in the text become dashes so each line has exactly one comma, between stamp and
        // message; a message like "a,b" is stored as "a-b".
        String message = text.replace(",", "-");

        if (dateShouldAdd) {
            message = myDate + "," + message;
        }

        // createNewFile runs before writeInitialInformation, so the nested writeLogInFile calls
        // find the file existing and do not try to create it and write the header again; on
        // IOException the header is skipped and the append below still runs.
        if (!csvLogFile.exists()) {
            try {
                csvLogFile.createNewFile();
                writeInitialInformation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            //Here Filewriter is used to write into file
            //So we have to pass second argument as true to enable append mode i.e. if file is already present then new data will be append to the file else we have to create a new file.
            BufferedWriter writer = new BufferedWriter(new FileWriter(csvLogFile, true));
            writer.append(message);
            writer.newLine();   //this ends the entry with a line separator
            writer.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getDateTimeInString(long time, boolean dateOnly) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mma");
        Calendar myCal = Calendar.getInstance();
        TimeZone mTimeZone = myCal.getTimeZone();

        sdf.setTimeZone(mTimeZone);
        Date date = new Date(time);

        String dateInString = sdf.format(date);

        if (dateOnly) {
            String[] str = dateInString.split(" ");
            dateInString = str[0];
        }
        return dateInString;
    }

    // get log directory path
    private static File getFolderPath() {
        File direct;
        // Either branch resolves to a WorkApp folder under getFilesDir; mkdir creates only that
        // last level, which is enough because getFilesDir creates its own directory.
        if (Environment.getExternalStorageState() == null) {
            //create new file directory object
            direct = new File(myContext.getFilesDir() + File.separator + FOLDER_NAME + File.separator);

            /*
             if no directory exists, create new directory
             */
            if (!direct.exists()) {
                direct.mkdir();
            }

        } else if (Environment.getExternalStorageState() != null) {
            direct = new File(myContext.getFilesDir() + "/WorkApp/");

            /*
             if no directory exists, create new directory
             */
            if (!direct.exists()) {
                direct.mkdir();
            }
        } else {
            direct = null;
        }

        return direct;
    }

    /**
     * Reads the file line by line, keeps a line when it contains any key, trims separators left by
     * the previous rewrite, and replaces the file with the kept lines joined by List.toString.
     */
    public static void erase7DaysOlderDataUpdated() {
        List<String> newLogList = new ArrayList<>();
        try {

            // Missing file means nothing to prune; it is created with a header by the next file
            // write.
            if (!csvLogFile.exists()) {
                return;
            }

            // Keys are plain substrings: five header prefixes, the package name and seven day
            // stamps, 13 in all.
            ArrayList<String> daysToKeep = new ArrayList<>();

            daysToKeep.add(APP_VERSION);
            daysToKeep.add(ANDROID_VERSION);
            daysToKeep.add(MANUFECTURER);
            daysToKeep.add(MODEL);
            daysToKeep.add(BRAND);
            daysToKeep.add(myContext.getPackageName());

            // Loop adds today first and ends with six days back; entries older than that lose
            // their day key and are dropped unless they contain another key.
            LocalDate dateFrom = LocalDate.now();
            for (int i = 0; i < 7; i++) {
                daysToKeep.add(CommonMethods.unixToStringDateTime("yyyy-dd-MM", dateFrom.toDate().getTime()));
                dateFrom = dateFrom.minusDays(1);
            }

            // Dumps all 13 keys to logcat under the tag "mLogs" on every prune.
            for (int j = 0; j < daysToKeep.size(); j++) {
                Log.d("mLogs", "daysToKeep : " + daysToKeep.get(j));
            }

            String line = "";
            BufferedReader br = new BufferedReader(new FileReader(csvLogFile));
            int rowNo = 0;
            try {
                while ((line = br.readLine()) != null) {
                    rowNo++;
                    // Blank lines never contain a key and are dropped, so this re-inserts a gap
                    // before row 7, where the header's two blank rows ended.
                    if (rowNo == 7) {
                        newLogList.add("\n\n");
                    }

                    // First matching key wins and the break stops further checks, so a line is
                    // added at most once.
                    for (int i = 0; i < daysToKeep.size(); i++) {
                        if (line.contains(daysToKeep.get(i))) {

                            // The previous rewrite joined lines with ", ", so a line read back
                            // like ", entry" is cut to "entry"; with list ["a\n", "b\n"] the file
                            // holds "[a\n, b\n]", read as "[a", ", b" and "]".
                            while (line.startsWith(", ")) {
                                line = line.substring(2);
                            }
                            while (line.startsWith(" ")) {
                                line = line.substring(1);
                            }
                            // Strips trailing ", " as well, which appears when a line and its
                            // newline were separate list elements in an earlier rewrite.
                            while (line.endsWith(", ")) {
                                line = line.substring(0, line.length() - 2);
                            }
                            newLogList.add(line + "\n");
                            break;
                        }
                    }
                }
            } finally {
                br.close();
            }

            // Removes brackets, including the "[" that List.toString left at the start of the
            // first line, but also any brackets inside message text.
            final List<String> finalNewLogList = new ArrayList<>();
            for (int i = 0; i < newLogList.size(); i++) {
                String str = newLogList.get(i);
                str = str.replace("[", "");
                str = str.replace("]", "");
                finalNewLogList.add(str);
            }

            // The rewrite runs right away on the calling thread, using the list built now.
            writeToFile(finalNewLogList.toString());


        } catch (Exception e) {
            // Any read or rewrite failure is only printed; the file keeps whatever content it had.
            e.printStackTrace();
        }
    }

    /**
     * Same pruning as erase7DaysOlderDataUpdated, and the seven keys use the same day-level stamp
     * format. There is no existence check: a missing file throws, the catch below swallows it, and
     * nothing is rewritten.
     */
    public static void erase7DaysOlderData() {
        List<String> newLogList = new ArrayList<>();
        try {

            // Keys here lack the package name, so only 12 are checked and lines containing just
            // the package name are dropped.
            ArrayList<String> daysToKeep = new ArrayList<>();

            daysToKeep.add(APP_VERSION);
            daysToKeep.add(ANDROID_VERSION);
            daysToKeep.add(MANUFECTURER);
            daysToKeep.add(MODEL);
            daysToKeep.add(BRAND);

            LocalDate dateFrom = LocalDate.now();
            for (int i = 0; i < 7; i++) {
                daysToKeep.add(CommonMethods.unixToStringDateTime("yyyy-dd-MM", dateFrom.toDate().getTime()));
                dateFrom = dateFrom.minusDays(1);
            }

            for (int j = 0; j < daysToKeep.size(); j++) {
            }

            String line = "";
            BufferedReader br = new BufferedReader(new FileReader(csvLogFile));
            int rowNo = 0;
            try {
                while ((line = br.readLine()) != null) {
                    rowNo++;
                    // Gap is inserted before row 6, one row earlier than in
                    // erase7DaysOlderDataUpdated.
                    if (rowNo == 6) {
                        newLogList.add("\n\n");
                    }

                    for (int i = 0; i < daysToKeep.size(); i++) {
                        if (line.contains(daysToKeep.get(i))) {
                            // Line and newline are separate elements, so ["a", "\n"] is written as
                            // "[a, \n]": the kept line reads back as "[a, " with a trailing
                            // separator.
                            newLogList.add(line);
                            newLogList.add("\n");
                            break;
                        }
                    }
                }
            } finally {
                br.close();
            }

            final List<String> finalNewLogList = new ArrayList<>();
            for (int i = 0; i < newLogList.size(); i++) {
                String str = newLogList.get(i);
                str = str.replace("[", "");
                str = str.replace("]", "");
                finalNewLogList.add(str);
            }

            // new Handler() binds to the calling thread's Looper and throws without one, which the
            // outer catch swallows; the rewrite runs 2000 ms later with the list built now, so
            // anything appended in that interval is overwritten.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeToFile(finalNewLogList.toString());
                    } catch (Exception ex) {
                        Log.d(TAG, "run: " + ex.getMessage());
                    }
                }
            }, 2000);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void writeEmpty() {
        try {

            FileOutputStream fOut = new FileOutputStream(csvLogFile, false);
            byte[] index = "".getBytes();
            fOut.write(index);
            fOut.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole file rather than appending. The file stays writable for later appends.
     */
    private static void writeToFile(String data) {
        try {
            csvLogFile.setWritable(true);
            // Opening without the append flag empties the file, so the new text replaces every
            // earlier line.
            FileOutputStream fOut = new FileOutputStream(csvLogFile);
            PrintWriter myOutWriter = new PrintWriter(csvLogFile);
            myOutWriter.write(data);

            myOutWriter.flush();
            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("mLogs", "writeToFile: " + e.getMessage());
        }
    }
}
