/*
 * Copies the device's logcat output into a file whose name carries a timestamp. initLogDir must
 * run before startLogging, since it picks and creates the directory that the next LogcatThread
 * writes into. startLogging spawns a LogcatThread that opens the file, runs "logcat -v time" and
 * appends each non-empty line until a stop is requested or the stream ends, then releases the
 * process, the reader and the file. stopLogging only sets the stop flag and drops the reference,
 * so the thread ends on its own after its next read.
 */
package com.tortador.mr100.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileWriter {
    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static final LogFileWriter instance = new LogFileWriter();
    private String logDir;
    private LogcatThread logThread;

    private LogFileWriter() {}

    public static LogFileWriter getInstance() {
        return instance;
    }

    private String getTimestamp() {
        // Second resolution, 14 digits: two threads created in the same second get the same file
        // name, and the second FileOutputStream truncates the first file.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        return format.format(new Date(System.currentTimeMillis()));
    }

    public void initLogDir(Context context) {
        File dir = null;

        // Uses external storage when it is mounted, otherwise the app's internal files directory;
        // both get a subfolder named after the package.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName());

            logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName();
        } else {
            dir = new File(context.getFilesDir().getAbsolutePath() + File.separator + context.getPackageName());

            logDir = context.getFilesDir().getAbsolutePath() + File.separator + context.getPackageName();
        }

        if (!dir.exists()) {
            // The result of mkdirs is not checked; if it fails, the LogcatThread constructor
            // cannot open its file.
            dir.mkdirs();
        }
    }

    public boolean isLogging() {
        // False once requestStop has been called, even while the thread is still draining its last
        // line.
        return logThread != null && logThread.isAlive() && logThread.isRunning();
    }

    /**
     * A Thread can be started only once; calling this again while the same logThread still runs
     * throws IllegalThreadStateException. One that has ended is replaced.
     */
    public void startLogging() {
        if (logThread == null || !logThread.isAlive()) {
            logThread = new LogcatThread(logDir);
        }

        logThread.start();
        Logger.log("Log", "log to file started...");
    }

    public void stopLogging() {
        Logger.log("Log", "log to file ended...");

        // readLine may block until logcat prints another line, so the old thread can outlive this
        // call; clearing the reference lets a later startLogging build a new thread instead.
        if (logThread != null) {
            logThread.requestStop();
            logThread = null;
        }
    }

    private class LogcatThread extends Thread {
        private Process process;
        private BufferedReader reader = null;
        private boolean running = true;
        String command = null;
        private FileOutputStream output = null;

        public LogcatThread(String dir) {
            try {
                // If initLogDir was never called, dir is null and the file name resolves relative
                // to the working directory; if opening fails, output stays null and run reads
                // logcat but discards every line.
                output = new FileOutputStream(new File(dir, "mr100-" + getTimestamp() + ".log"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            command = "logcat -v time";
        }

        public void requestStop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

                while (running) {
                    String line = reader.readLine();

                    // A null line means the logcat stream has ended; rechecking running drops a
                    // line that arrived after a stop was requested.
                    if (line != null && running) {
                        if (line.length() == 0) {
                            continue;
                        }

                        if (output != null) {
                            output.write((line + "\n").getBytes());
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs after a normal exit or an IOException: destroying the process first ends
                // logcat, then the reader and the file are closed.
                if (process != null) {
                    process.destroy();
                    process = null;
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    output = null;
                }
            }
        }
    }

}
