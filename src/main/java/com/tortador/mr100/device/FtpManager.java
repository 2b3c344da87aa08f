/*
 * Sends one local file to the drone's FTP server on port 21, logging in anonymously and writing it
 * in binary passive mode into remotePath. The caller learns progress and outcome only through the
 * listener's step strings. A connect or login failure and a refused store end the upload early,
 * each chunk reports the running byte count, and the server's final reply decides between success
 * and failure. Once login succeeds, the session is logged out and disconnected however the
 * transfer ends.
 */
package com.tortador.mr100.device;

import android.content.Context;

import com.tortador.common.utils.WiFiUtil;
import com.tortador.mr100.contants.Config;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads files (the firmware update) to the drone's FTP server, reporting each step and the bytes
 * sent to the listener.
 */
public class FtpManager {

    /**
     * downProcess is the total number of bytes sent so far, not the size of the last chunk;
     * currentStep is one of the FTP_ constants below.
     */
    public interface UploadListener {
        void onUploadProgress(String currentStep, long downProcess, File file);
    }

    public static final String FTP_CONNECT_FAIL = "FTP_CONNECT_FAIL";
    public static final String FTP_UPLOAD_LOADING = "FTP_UPLOAD_LOADING";
    public static final String FTP_UPLOAD_SUCCESS = "FTP_UPLOAD_SUCCESS";
    public static final String FTP_UPLOAD_FAIL = "FTP_UPLOAD_FAIL";

    private static final int FTP_PORT = 21;

    private static FtpManager instance;

    private final Context context;

    private FtpManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FtpManager getInstance(Context context) {
        if (instance == null) {
            instance = new FtpManager(context);
        }
        return instance;
    }

    public void uploadSingleFile(File file, String remotePath, UploadListener listener) throws IOException {
        // With the property set, the upload goes to that fixed host; otherwise the Wi-Fi gateway
        // is taken as the drone.
        String host = System.getProperty(Config.DRONE_HOST);
        if (host == null) {
            host = WiFiUtil.getRouterIP(context);
        }
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(5000);
        try {
            ftp.connect(host, FTP_PORT);
            // A greeting that is not a 2xx reply and a refused login are both reported the same
            // way as an unreachable host.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login("anonymous", "")) {
                listener.onUploadProgress(FTP_CONNECT_FAIL, 0, file);
                return;
            }
        } catch (IOException e) {
            listener.onUploadProgress(FTP_CONNECT_FAIL, 0, file);
            return;
        }
        try {
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            ftp.changeWorkingDirectory(remotePath);
            // storeFileStream gives null when the server refuses the store, so nothing has been
            // sent yet and 0 bytes are reported.
            OutputStream out = ftp.storeFileStream(file.getName());
            if (out == null) {
                listener.onUploadProgress(FTP_UPLOAD_FAIL, 0, file);
                return;
            }
            long sent = 0;
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    listener.onUploadProgress(FTP_UPLOAD_LOADING, sent, file);
                }
            } finally {
                in.close();
                // The data stream has to be closed before completePendingCommand, which then reads
                // the server's transfer-complete reply.
                out.close();
            }
            listener.onUploadProgress(ftp.completePendingCommand() ? FTP_UPLOAD_SUCCESS : FTP_UPLOAD_FAIL, sent, file);
        } finally {
            try {
                ftp.logout();
            } catch (IOException ignored) {
            }
            ftp.disconnect();
        }
    }
}
