package com.ixsavel.utils;

import com.ixsavel.classes.AppResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a multipart/form-data body (files and JSON parts) to the backend with the app's Basic
 * auth (HttpAppRequest.getHttpConnection). Parts are collected in call order and written by
 * finish. The body length is known up front (nFileLength, the size of the file content, plus the
 * part headers), so the file is streamed instead of being buffered in memory.
 */
public class HttpFileUploader {

    private static final String LINE_FEED = "\r\n";

    private String requestURL;
    private String charset;
    private long nFileLength;
    private String boundary;
    /**
     * Each entry is a byte[] (boundaries, headers, JSON) or a File whose content goes there.
     */
    private List<Object> parts = new ArrayList<Object>();

    public HttpFileUploader(String requestURL, String charset, long nFileLength) {
        this.requestURL = requestURL;
        this.charset = charset;
        this.nFileLength = nFileLength;
        boundary = "===" + System.currentTimeMillis() + "===";
    }

    /**
     * The part's content type is guessed from the file name.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String contentType = URLConnection.guessContentTypeFromName(uploadFile.getName());
        if (contentType == null)
            contentType = "application/octet-stream";

        parts.add(getBytes("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED
                + "Content-Type: " + contentType + LINE_FEED
                + LINE_FEED));
        parts.add(uploadFile);
        parts.add(getBytes(LINE_FEED));
    }

    public void addFormJSON(String name, String csJSON) throws IOException {
        parts.add(getBytes("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: application/json; charset=" + charset + LINE_FEED
                + LINE_FEED
                + csJSON + LINE_FEED));
    }

    /**
     * Sends the request. As in HttpAppRequest, a 200 reply carries the input stream and any other
     * status the error stream.
     */
    public AppResponse finish() throws IOException {
        parts.add(getBytes("--" + boundary + "--" + LINE_FEED));

        long nContentLength = 0;
        for (Object part : parts) {
            nContentLength += (part instanceof File) ? nFileLength : ((byte[]) part).length;
        }

        HttpsURLConnection connection = HttpAppRequest.getHttpConnection(requestURL, "POST",
                AppConstants.appContact.csPublicKey, AppConstants.appContact.csPrivateKey, false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(nContentLength);

        OutputStream outputStream = connection.getOutputStream();
        try {
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream inputStream = new FileInputStream((File) part);
                    try {
                        byte[] buffer = new byte[4096];
                        int nRead;
                        while ((nRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, nRead);
                        }
                    } finally {
                        inputStream.close();
                    }
                } else {
                    outputStream.write((byte[]) part);
                }
            }
            outputStream.flush();
        } finally {
            outputStream.close();
        }

        int responseCode = connection.getResponseCode();
        InputStream inpStream;
        if (responseCode == HttpsURLConnection.HTTP_OK)
            inpStream = connection.getInputStream();
        else
            inpStream = connection.getErrorStream();
        return new AppResponse(responseCode, inpStream);
    }

    private byte[] getBytes(String text) throws IOException {
        return text.getBytes(charset);
    }
}
