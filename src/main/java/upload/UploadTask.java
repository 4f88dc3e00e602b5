/*
 * Sends one file plus optional string fields as a multipart/form-data POST and reports the outcome
 * to the manager's listener. run writes each field part, then the file part in 1 KB chunks with
 * progress callbacks, then the closing boundary, and then reads the reply. A 200 reply yields
 * SUCCESS with either the body or a fileUrl taken from it. Other codes yield PSD_ERROR, and
 * malformed URLs or I/O errors yield FAILURE.
 */
package upload;

import android.os.Looper;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import json.JsonUtil;
import util.ArithUtil;

public final class UploadTask implements Runnable {
    public final UploadManager manager;
    public final File file;
    public final String fileKey;
    public final String url;
    public final Map params;

    public UploadTask(UploadManager uploadManager, File file, String url, Map params) {
        this.manager = uploadManager;
        this.file = file;
        // The multipart field name of the file part is fixed to this value.
        this.fileKey = "file";
        this.url = url;
        this.params = params;
    }

    @Override
    public final void run() {
        // Looper.loop() at the end runs what the upload left on this thread's looper, which is
        // quit first, so the thread then ends.
        Looper.prepare();
        HttpURLConnection httpURLConnection = null;
        FileInputStream fileInputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setReadTimeout(100000);
            httpURLConnection.setConnectTimeout(100000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            httpURLConnection.setRequestProperty("connection", "keep-alive");
            httpURLConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            // This boundary must match the one written before each part and at the end, or the
            // server cannot split the body into parts.
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary" + '=' + UploadManager.boundary);
            httpURLConnection.setRequestProperty("token", "YOUR_API_TOKEN");
            // Getting the output stream opens the connection, so all request properties have to be
            // set before this line.
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            if (params != null && params.size() > 0) {
                StringBuffer stringBuffer = null;
                // Each entry becomes its own part: a delimiter line, a Content-Disposition naming
                // the key, a blank line, then the value. Keys and values are cast to String, so
                // params must map String to String or a ClassCastException is thrown.
                for (Object key : params.keySet()) {
                    stringBuffer = new StringBuffer();
                    String name = (String) key;
                    String param = (String) params.get(name);
                    stringBuffer.append("--").append(UploadManager.boundary).append("\r\n");
                    stringBuffer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n");
                    stringBuffer.append("\r\n").append(param).append("\r\n");
                    String part = stringBuffer.toString();
                    Log.i("UploadManager", name + "=" + part + "##");
                    dataOutputStream.write(part.getBytes());
                }
            }
            StringBuffer fileHeader = new StringBuffer();
            fileHeader.append("--").append(UploadManager.boundary).append("\r\n");
            fileHeader.append("Content-Disposition:form-data; name=\"" + fileKey + "\"; filename=\"" + file.getName() + "\"\r\n");
            // The blank line that ends the part header is required, because the raw file bytes
            // follow directly after it.
            fileHeader.append("Content-Type:image/pjpeg").append("\r\n").append("\r\n");
            String fileHeaderText = fileHeader.toString();
            Log.i("UploadManager", file.getName() + "=" + fileHeaderText + "##");
            dataOutputStream.write(fileHeaderText.getBytes());
            fileInputStream = new FileInputStream(file);
            // onStart fires only after the fields and the file header are written and the file has
            // been opened.
            manager.listener.onStart();
            byte[] buffer = new byte[1024];
            long copyStart = System.currentTimeMillis();
            int uploaded = 0;
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                uploaded += read;
                dataOutputStream.write(buffer, 0, read);
                long elapsed = System.currentTimeMillis() - copyStart;
                // Progress is skipped until at least one millisecond has passed since the copy
                // began, which also keeps elapsed nonzero for the rate divisions below. percent
                // comes from uploaded*100 over the file length, so 512 of 2048 bytes gives the
                // ratio 25.
                if (elapsed > 0) {
                    int percent = (int) ArithUtil.divideScaled(uploaded * 100.0d, file.length(), 0);
                    // speed and remaining time are computed but not reported
                    ArithUtil.divide(uploaded * 1000.0d, 1024L * elapsed);
                    long remaining = (long) ArithUtil.divide(file.length() - uploaded, ArithUtil.divide(uploaded * 1000, elapsed));
                    manager.listener.onProgress(uploaded, percent);
                }
            }
            fileInputStream.close();
            // The file bytes need a CRLF before the final boundary, and that boundary carries a
            // trailing -- to mark the end of the body.
            dataOutputStream.write("\r\n".getBytes());
            dataOutputStream.write(("--" + UploadManager.boundary + "--\r\n").getBytes());
            dataOutputStream.flush();
            // getResponseCode completes the request and blocks until the server answers or the
            // 100-second read timeout runs out.
            int responseCode = httpURLConnection.getResponseCode();
            Log.e("UploadManager", "response code:" + responseCode);
            if (responseCode == 200) {
                Log.e("UploadManager", "request success");
                InputStream inputStream = httpURLConnection.getInputStream();
                StringBuffer body = new StringBuffer();
                while (true) {
                    // Each byte is kept as one char from 0 to 255, so the ISO-8859-1 round trip
                    // below restores the exact bytes before they are decoded as UTF-8.
                    int read = inputStream.read();
                    if (read == -1) {
                        break;
                    }
                    body.append((char) read);
                }
                String result = new String(body.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Log.d("UploadManager", "result : " + result);
                // Only when all six substrings appear somewhere in the body is it parsed as a JSON
                // object and replaced by its top-level fileUrl string; otherwise the raw body is
                // passed on.
                if (result.contains("code") && result.contains("200") && result.contains("data") && result.contains("fileUrl") && result.contains("endpoint") && result.contains("bucket")) {
                    result = JsonUtil.parse(result).asObject().getString("fileUrl");
                }
                manager.notifyCallback(UploadManager.UploadListener.SUCCESS, result);
            } else {
                Log.e("UploadManager", "request error");
                InputStream errorStream = httpURLConnection.getErrorStream();
                StringBuffer errorBody = new StringBuffer();
                // a reply without a body has no error stream
                while (errorStream != null) {
                    int read = errorStream.read();
                    if (read == -1) {
                        break;
                    }
                    errorBody.append((char) read);
                }
                String result = new String(errorBody.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Log.d("UploadManager", "errorresult : " + result);
                // Non-200 replies are reported as PSD_ERROR, along with the error body.
                manager.notifyCallback(UploadManager.UploadListener.PSD_ERROR, result);
            }
        } catch (MalformedURLException e) {
            // Both kinds of failure are reported as FAILURE, with the exception message appended.
            manager.notifyCallback(UploadManager.UploadListener.FAILURE, "上传失败：error=" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            manager.notifyCallback(UploadManager.UploadListener.FAILURE, "上传失败：error=" + e.getMessage());
            e.printStackTrace();
        }
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
