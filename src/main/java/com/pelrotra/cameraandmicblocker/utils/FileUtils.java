/*
 * Persists three line-per-value text files in app-private storage: a 16-line state file, a 4-line
 * password-and-rating file and a 13-line time file. Each file has a create method that writes
 * defaults, a read method that fills a fixed-size array with one line per slot, and an update
 * method that rewrites the whole file from an array. The parsed contents live in the public static
 * arrays, which the init methods and createAndCheckFiles replace, and callers index them by line
 * number. createAndCheckFiles creates any missing file, so reads made after it find all three
 * files present.
 */
package com.pelrotra.cameraandmicblocker.utils;

import android.content.Context;

import com.pelrotra.cameraandmicblocker.services.CameraDisableService;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

    public static final String stateTxtFile = "StateFile.txt";
    public static final String passwordTxtFile = "encFile.txt";
    public static final String timeTxtFile = "TimeFile.txt";
    public static final String noPassword = "NoPasswordForMeToday";

    /**
     * Public and static, so every class reads and writes the same arrays; each is replaced by the
     * array a read method returns, which can be null when the read fails.
     */
    public static String[] appState = new String[16];
    public static String[] passAndRate = new String[4];
    public static String[] daytimeState = new String[13];
    private static String isPurchased = "0";

    private static FileUtils fileUtils;
    /**
     * Captured once at class load from the starting array sizes (16, 4 and 13), so reassigning the
     * arrays later does not change how many lines each read takes.
     */
    private static int EXPECTED_LINES_APPSTATE_FILE = appState.length;
    private static int EXPECTED_LINES_PASS_AND_RATE_FILE = passAndRate.length;
    private static int EXPECTED_LINES_DAYTIME_FILE = daytimeState.length;

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        if (fileUtils == null) {
            fileUtils = new FileUtils();
        }
        return fileUtils;
    }

    public Object[] createAndCheckFiles(Context context) {

        // Stays {null, null} when the password file had to be created; otherwise args[0] is false
        // and args[1] holds the updated rating.
        Object[] args = new Object[2];

        if (!(context.getFileStreamPath(stateTxtFile).exists())) {
            createStateTxtFile(context);
        }

        if (!(context.getFileStreamPath(timeTxtFile).exists())) {
            createTimeTxtFile(context);
        }

        int rating = 0;
        if (!(context.getFileStreamPath(passwordTxtFile).exists())) {
            createPasswordTxtFile(context);
        } else {
            args[0] = false;

            // Lines past the file's end come back null, which the two checks below fill in and
            // write back; if the read throws, passAndRate becomes null and the first index below
            // throws NullPointerException.
            passAndRate = getPasswordFromTxtFile(context, passwordTxtFile);

            if (passAndRate[2] == null) {
                passAndRate[2] = "5";
                updatePasswordTxtFile(context, passAndRate);
            }

            if (passAndRate[3] == null) {
                passAndRate[3] = "0";
                updatePasswordTxtFile(context, passAndRate);
            }

            rating = Integer.parseInt((passAndRate[1]));

            // Counts up by one per call and stops at 5: a stored "2" becomes 3 and is written
            // back, while a stored "5" is returned unchanged without a write.
            if (rating < 5) {
                rating++;
                passAndRate[1] = Integer.toString(rating);
                updatePasswordTxtFile(context, passAndRate);
            }

            args[1] = rating;
        }

        return args;
    }

    public void initState(Context context) {
        appState = getStateFromTxtFile(context, stateTxtFile);
        // A null result means the read threw, for instance because the file was missing, so
        // defaults are written and read again.
        if (appState == null) {
            createStateTxtFile(context);
            appState = getStateFromTxtFile(context, stateTxtFile);
        }
    }

    /**
     * Initialize passwords. Can be used for manual reloading files.
     */
    public void initPassword(Context context) {
        passAndRate = getPasswordFromTxtFile(context, passwordTxtFile);
    }

    public void initDayTime(Context context) {
        daytimeState = getTimeFromTxtFile(context, timeTxtFile);
    }

    /**
     * Writes sixteen default lines, indices 0 to 15 as marked, with no newline after the last one;
     * index 6 takes the isPurchased value.
     */
    public void createStateTxtFile(Context context) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(stateTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write("0");
            osw.write("\n"); //0
            osw.write("0");
            osw.write("\n"); //1
            osw.write("33.812104");
            osw.write("\n"); //2
            osw.write("-117.918962");
            osw.write("\n"); //3
            osw.write("1000");
            osw.write("\n"); //4
            osw.write("0");
            osw.write("\n"); //5
            osw.write(isPurchased);
            osw.write("\n"); //6
            osw.write("1000");
            osw.write("\n"); //7
            osw.write("500");
            osw.write("\n"); //8
            osw.write("1");
            osw.write("\n"); //9
            osw.write("1");
            osw.write("\n");//10
            osw.write("20");
            osw.write("\n"); //11
            osw.write("5000");
            osw.write("\n");//12
            osw.write("30");
            osw.write("\n"); //13
            osw.write("30000");
            osw.write("\n"); //14
            osw.write("random"); //15
            osw.flush();
            osw.close();

        } catch (IOException e) {
            // Write errors are ignored
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Always reads 16 lines whatever the filename; slots past the file's end stay null because
     * readLine returns null at end of stream. Returns null when opening or reading throws an
     * IOException, which includes a missing file.
     */
    public String[] getStateFromTxtFile(Context context, String filename) {
        String temp;
        StringBuffer stringBuffer;
        String[] lines = null;
        try {
            stringBuffer = new StringBuffer();
            lines = new String[EXPECTED_LINES_APPSTATE_FILE];

            FileInputStream fis = null;
            fis = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(isr);
            for (int i = 0; i < EXPECTED_LINES_APPSTATE_FILE; i++) {
                temp = reader.readLine();
                Logger.e("simplecameradisable:-->" + temp);
                stringBuffer.append(temp);
                stringBuffer.append("\n");
                lines[i] = temp;
            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getLocalizedMessage());
            lines = null;
        }

        return lines;
    }

    /**
     * Writes the four default lines: the noPassword marker at index 0, then "0" for indices 1 to
     * 3.
     */
    public void createPasswordTxtFile(Context context) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(passwordTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(noPassword);
            osw.write("\n"); //0
            osw.write("0");
            osw.write("\n"); //1
            osw.write("0");
            osw.write("\n"); //2
            osw.write("0");
            osw.flush();
            osw.close();
        } catch (IOException e) {
            // Write errors are ignored
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void updatePasswordTxtFile(Context context, String[] arr) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE truncates the file on open, so any entries after the first null are
            // gone from disk after this write.
            fos = context.openFileOutput(passwordTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);

            for (int i = 0; i < arr.length; i++) {
                // A null entry ends the file, as reading past its end gives null again.
                if (arr[i] == null) break;
                osw.write(arr[i]);
                osw.write("\n");
            }
            osw.flush();
            osw.close();
        } catch (IOException e) {
            // Write errors are ignored
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Same reading pattern as the state file but over four lines; an IOException gives null
     * instead of an array.
     */
    public String[] getPasswordFromTxtFile(Context context, String filename) {
        String temp;
        StringBuffer stringBuffer;
        String[] lines = null;
        try {
            stringBuffer = new StringBuffer();
            lines = new String[EXPECTED_LINES_PASS_AND_RATE_FILE];

            FileInputStream fis = null;
            fis = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(isr);
            for (int i = 0; i < EXPECTED_LINES_PASS_AND_RATE_FILE; i++) {
                temp = reader.readLine();
                stringBuffer.append(temp);
                stringBuffer.append("\n");
                lines[i] = temp;
            }

            reader.close();

        } catch (IOException e) {
            lines = null;
        }

        return lines;
    }

    /**
     * Writes thirteen default lines that match getTimeDefaultLine index for index; both must
     * change together for a short file to read the same as a newly created one.
     */
    public void createTimeTxtFile(Context context) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(timeTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write("00:00 am");
            osw.write("\n"); //0
            osw.write("11:59 pm");
            osw.write("\n"); //1
            osw.write("0");
            osw.write("\n"); //2
            osw.write("0");
            osw.write("\n"); //3
            osw.write("0");
            osw.write("\n"); //4
            osw.write("0");
            osw.write("\n"); //5
            osw.write("0");
            osw.write("\n"); //6
            osw.write("0");
            osw.write("\n"); //7
            osw.write("0");
            osw.write("\n"); //8
            osw.write("1234567");
            osw.write("\n"); //9
            osw.write("7654321");
            osw.write("\n"); //10
            osw.write("0");
            osw.write("\n"); //11
            osw.write("0"); //12
            osw.flush();
            osw.close();
        } catch (IOException e) {
            // Write errors are ignored
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Throws for any index outside 0 to 12; getTimeFromTxtFile only asks for indices below 13.
     */
    private String getTimeDefaultLine(int lineNum) {
        switch (lineNum) {
            case 0:
                return "00:00 am";
            case 1:
                return "11:59 pm";
            case 2:
                return "0";
            case 3:
                return "0";
            case 4:
                return "0";
            case 5:
                return "0";
            case 6:
                return "0";
            case 7:
                return "0";
            case 8:
                return "0";
            case 9:
                return "1234567";
            case 10:
                return "7654321";
            case 11:
                return "0";
            case 12:
                return "0";
        }
        throw new IllegalArgumentException("Unknown line - " + lineNum);
    }

    /**
     * Null entries are skipped rather than ending the write, so a null at index 2 moves every
     * later value up one line: the old index 3 is then read back as index 2.
     */
    public void updateTimeTxtFile(Context context, String[] arr) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(timeTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);

            for (int i = 0; i < arr.length; i++) {
                if (arr[i] != null) {
                    osw.write(arr[i]);
                    osw.write("\n");
                }
            }

            osw.flush();
            osw.close();
        } catch (IOException e) {

        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads EXPECTED_LINES_DAYTIME_FILE lines and fills any past end of file with that index's
     * default.
     * Returns null on any exception.
     */
    public String[] getTimeFromTxtFile(Context context, String filename) {
        String temp = null;
        String[] lines = null;
        try {
            lines = new String[EXPECTED_LINES_DAYTIME_FILE];

            FileInputStream fis = null;
            fis = context.openFileInput(filename);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader reader = new BufferedReader(isr);
            for (int i = 0; i < EXPECTED_LINES_DAYTIME_FILE; i++) {
                temp = reader.readLine();
                if (temp == null) {
                    temp = getTimeDefaultLine(i);
                }
                lines[i] = temp;
            }

            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            lines = null;
        }

        return lines;
    }

    public void updateStateTxtFile(Context context, String[] arr) {
        // Reads arr[1] before the try block, so arr must have at least two entries or this throws.
        Logger.e("Val:-->" + arr[1]);
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(stateTxtFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);

            for (int i = 0; i < arr.length; i++) {
                // A null entry makes Writer.write throw NullPointerException, which is not an
                // IOException and so is not caught here.
                osw.write(arr[i]);
                osw.write("\n");
            }
            osw.flush();
            osw.close();
            Logger.e("Update in State File....");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the first line of "ServiceStateFile.txt" as read by CameraDisableService, or null
     * when that read returns null.
     */
    public String getServiceState(Context context) {
        String[] arr = CameraDisableService.getServiceStateFromTxtFile(context, "ServiceStateFile.txt");
        if (arr != null) {
            return arr[0];
        }
        return null;
    }
}
