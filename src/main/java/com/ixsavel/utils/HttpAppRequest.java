/*
 * Sends the app's HTTP requests and works with the files they carry. The PUT, GET, DELETE and form
 * POST helpers each get a connection from getHttpConnection, using the public and private key in
 * AppConstants.appContact as Basic credentials. Each then wraps the status code and either the
 * success stream or the error stream in an AppResponse. loadJSON instead reads its credentials
 * from shared preferences and reads the whole body through getObjectFromJsonFeed. File uploads go
 * through HttpFileUploader or, for S3, through an OkHttp multipart POST, and many failures are
 * logged and returned as null rather than thrown.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.S3Upload;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * HttpAppRequest handles all the http requests
 */
public class HttpAppRequest {
    private String ret;
    /**
     * Used only for the log writes in putJSONData; when it is null, as the no-argument constructor
     * leaves it, those writes are skipped.
     */
    private Context context;

    public HttpAppRequest() {
        this.context = null;
    }

    public HttpAppRequest(Context context) {
        this.context = context;
    }

    /**
     * Sends the file as part "files" and the JSON string as form part "data" in one multipart
     * request, with the file length passed to the uploader up front. An IOException is printed and
     * gives a null result, while any other exception reaches the caller.
     */
    public AppResponse uploadFile(String strBaseURL, String csJSONData, File srcFile, String fileName)
            throws
            Exception {
        AppResponse appResponse = null;
        try {
            HttpFileUploader uploader = new HttpFileUploader(strBaseURL, "UTF-8", srcFile.length());
            uploader.addFilePart("files", srcFile);
            uploader.addFormJSON("data", csJSONData);
            appResponse = uploader.finish();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return appResponse;
    }

    /**
     * Posts the file to an S3-style form endpoint, with the signed policy fields taken from
     * s3Upload, and returns only the status code and message.
     */
    public AppResponse uploadS3File(String url, S3Upload s3Upload, File srcFile) throws Exception {

        Log.e("testOkHTTP", "uploadS3File: ");
        String postUrl = HttpUrl.parse(url).newBuilder().build().toString();
        MediaType mediaType = MediaType.parse(srcFile.getName());
        OkHttpClient client = new OkHttpClient();
        // S3 POST uploads ignore form fields that come after the file, so the "file" part is added
        // last, after key, acl, content-type, access key id, signature and policy.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", s3Upload.csKey)
                .addFormDataPart("acl", s3Upload.csACL)
                .addFormDataPart("content-type", s3Upload.csContentType)
                .addFormDataPart("AWSAccessKeyId", s3Upload.csAWSId)
                .addFormDataPart("signature", s3Upload.csSig)
                .addFormDataPart("policy", s3Upload.csPolicy)
                .addFormDataPart("file", srcFile.getName(), RequestBody.create(mediaType, srcFile))
                .build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(postUrl);
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        // execute() blocks the calling thread until the response arrives; the response is closed
        // in finally once code and message are copied, and its body is never read.
        Response response = client.newCall(request).execute();
        try {
            return new AppResponse(response.code(), response.message());
        } finally {
            response.close();
        }
    }

    /**
     * Sizes the buffer from file.length() and fills it with a single read. On a missing or
     * unreadable file the exception is printed, and the zero-filled buffer is still returned.
     */
    private byte[] getFileBytes(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * For a file that does not exist, file.length() is 0, so the FileNotFoundException is printed
     * and an empty array is returned. The stream is closed in finally even when the read fails.
     */
    public byte[] readFileIntoByte(File file) {

        int size = (int) file.length();
        byte[] bytes = new byte[size];

        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                fis.read(bytes);
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        }

        return bytes;

    }

    /**
     * Builds a TLS context that trusts only the one X.509 certificate read from "load-der.crt", a
     * path resolved against the process working directory. Any failure along the way is printed,
     * and null is returned.
     */
    public SSLContext getSSLCertificate() {
        SSLContext sslContext = null;

        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty keystore; without it,
            // setCertificateEntry throws because the store is uninitialised.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sslContext;
    }

    /**
     * Writes messageBody with PUT and wraps the reply. Any exception, including a
     * NullPointerException when getHttpConnection returned null, is logged and gives a null
     * result.
     */
    public AppResponse putJSONData(String strUrl, String messageBody, boolean isContentTypeXML) throws Exception {
        if (context != null) {
            Logger.writeErrorLog(context, "HttpAppRequest -> putJSONData ");
            Logger.writeErrorLog(context, "url = " + strUrl);
            // URLs containing "lgn" or "regwizard" still have their address logged, but never
            // their body.
            if (!(strUrl.contains("lgn") || strUrl.contains("regwizard")))
                Logger.writeErrorLog(context, "jsonString = " + messageBody);
        }
        if (!(strUrl.contains("lgn") || strUrl.contains("regwizard")))
            Log.e("apiURLHitted", "putJSONData: " + strUrl + "\n jsontstring is :" + messageBody);
        AppResponse appResponse = null;
        try {
            URL url = new URL(strUrl);
            HttpsURLConnection connection = getHttpConnection(strUrl, "PUT", AppConstants.appContact.csPublicKey, AppConstants.appContact.csPrivateKey, isContentTypeXML);
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(messageBody);
            out.flush();
            out.close();
            // Reading the response code completes the request, so the body has to be written and
            // closed before this call.
            int responseCode = connection.getResponseCode();
            InputStream inpStream;
            // Only 200 reads the normal stream; any other code, even 201, takes getErrorStream
            // instead.
            if (responseCode == HttpsURLConnection.HTTP_OK)
                inpStream = connection.getInputStream();
            else
                inpStream = connection.getErrorStream();
            appResponse = new AppResponse(responseCode, inpStream);
            Log.e("appResponse", "putJSONData: " + appResponse.toString());
            return appResponse;
        } catch (Exception ioException) {
            ioException.printStackTrace();
            if (context != null)
                Logger.writeErrorLog(context, "PutJSONData Crash = " + ioException.getMessage());
            Log.e("ioException", "putJSONData: " + ioException.getMessage());
        }
        if (context != null && appResponse != null)
            Logger.writeErrorLog(context, "appResponseCode = of url: " + strUrl + " response code: " + appResponse.getStatusCode());

        return appResponse;
    }

    /**
     * Same flow as putJSONData without a body. Only IOException is caught here, so a null
     * connection surfaces as a NullPointerException thrown to the caller.
     */
    public AppResponse getJSONData(String strUrl, boolean isContentTypeXML) throws Exception {
        AppResponse appResponse = null;
        try {
            URL url = new URL(strUrl);
            HttpsURLConnection connection = getHttpConnection(strUrl, "GET", AppConstants.appContact.csPublicKey,  AppConstants.appContact.csPrivateKey, isContentTypeXML);
            int responseCode = connection.getResponseCode();
            InputStream inpStream;
            if (responseCode == HttpsURLConnection.HTTP_OK)
                inpStream = connection.getInputStream();
            else
                inpStream = connection.getErrorStream();
            appResponse = new AppResponse(responseCode, inpStream);
            return appResponse;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return null;
    }

    /**
     * Identical to getJSONData except for the DELETE method, including the 200-only choice of
     * stream.
     */
    public AppResponse deleteJSONData(String strUrl, boolean isContentTypeXML) throws Exception {
        AppResponse appResponse = null;
        try {
            URL url = new URL(strUrl);
            HttpsURLConnection connection = getHttpConnection(strUrl, "DELETE", AppConstants.appContact.csPublicKey,  AppConstants.appContact.csPrivateKey, isContentTypeXML);
            int responseCode = connection.getResponseCode();
            InputStream inpStream;
            if (responseCode == HttpsURLConnection.HTTP_OK)
                inpStream = connection.getInputStream();
            else
                inpStream = connection.getErrorStream();
            appResponse = new AppResponse(responseCode, inpStream);
            return appResponse;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the map as a URL-encoded form body with 15-second connect and read timeouts. Any
     * exception is printed and gives null.
     */
    public AppResponse UploadFile(String strUrl, HashMap<String, String> postDataParams, boolean isContentTypeXML) {
        try {
            URL url = new URL(strUrl);

            HttpsURLConnection connection = getHttpConnection(strUrl, "POST", AppConstants.appContact.csPublicKey,  AppConstants.appContact.csPrivateKey, isContentTypeXML);
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            int responseCode=connection.getResponseCode();
            InputStream inpStream;
            if (responseCode == HttpsURLConnection.HTTP_OK)
                inpStream = connection.getInputStream();
            else
                inpStream = connection.getErrorStream();
            return new AppResponse(responseCode, inpStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: {a="x y", b="1&2"} becomes "a=x+y&b=1%262". Pairs follow the HashMap's iteration
     * order, and a null key or value makes URLEncoder throw.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Credentials come from the "loginkey" and "loginsecret" preferences. With both set, the POST
     * is authenticated. With no login key, it is sent without auth. With a key but no secret,
     * getHttpConnection leaves the default method. An empty string is returned only for a null
     * query.
     */
    public String loadJSON(String strQuery, Context context, boolean isContentTypeXML) {
        String str = "";
        if (strQuery != null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            String userID = preference.getString("loginkey", null);
            String password = preference.getString("loginsecret", null);
            HttpsURLConnection connection = getHttpConnection(strQuery, "POST", userID, password, isContentTypeXML);
            str = getObjectFromJsonFeed(connection);
        }
        return str;
    }

    /**
     * Returns the body only for status 200, with each line trimmed and ended with "\n", so "  {a}
     * " becomes "{a}\n". Other codes and any exception give null.
     */
    public static String getObjectFromJsonFeed(HttpsURLConnection connection) {
        HttpsURLConnection urlConnection = connection;
        try {
            int iResponse = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();
            Log.d("XML_LOAD", urlConnection.getURL().toString() + ". Response " + iResponse + "; message " + responseMessage);
            if (iResponse == 200) {
                BufferedReader reader;
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.forName("utf-8")));
                StringBuffer sb = new StringBuffer();
                String readStr;
                String temp;
                try {
                    while ((temp = reader.readLine()) != null) {
                        sb.append(temp.trim()).append("\n");
                    }
                } finally {
                    reader.close();
                }
                readStr = sb.toString();
                return readStr;
            }

        } catch (Exception e) {
            Log.e("ROS", e.getMessage(), e);

        }
        return null;
    }

    /**
     * A method and the JSON headers are set in two cases. With a non-empty userId, they are set
     * only if the password is also non-empty, and Basic auth is added (output on for PUT and
     * POST). If userId is non-empty but the password is empty, the connection keeps its default
     * method and gets no headers. Without a userId, input and output are enabled and no
     * Authorization header is sent.
     */
    public static HttpsURLConnection getHttpConnection(String getURL, String method, String userId, String password, boolean isContentTypeXML) {
        // get a new connection object
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(getURL).openConnection();
            // A null method takes this branch, so the else branch never calls
            // setRequestMethod(null).
            if (method == null || (userId != null && userId.length() > 0)) {
                if (userId != null && password != null && userId.length() > 0 && password.length() > 0) {
                    connection.setRequestMethod(method);
                    // A PUT or POST writes its body, which the platform's connection allows only with output on.
                    connection.setDoOutput("PUT".equals(method) || "POST".equals(method));
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((userId + ":" + password).getBytes(), Base64.NO_WRAP));
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                }
            } else {
                // Reached with a non-null method and a null or empty userId.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
            }

        } catch (Exception e) {
            Log.e("ROS", e.getMessage(), e);
            return null;
        }

        return connection;
    }

    /**
     * Inner (non-static) class, so it needs an enclosing HttpAppRequest instance. It hands out its
     * credentials only while mRetryCount is below mMaxRetryCount.
     */
    public class HttpAuthenticator extends Authenticator {
        private String mID;
        private String mPassword;
        /**
         * Starts above mMaxRetryCount, so no credentials are given until clearretryCount or
         * setRetryCount lowers it.
         */
        private int mRetryCount = 2;
        // Set the maximum number of time this authenticator was used for non
        // empty response
        private int mMaxRetryCount = 1;

        HttpAuthenticator(String username, String userpass) {
            mID = username;
            mPassword = userpass;
        }

        /**
         * Clear the retry count, so that you can start a new sequence of
         * authentication.
         */
        public void clearretryCount() {
            mRetryCount = 0;
        }

        /**
         * Set the retry count
         */
        public void setRetryCount(int _retrycount) {
            mRetryCount = _retrycount;

        }

        /**
         * Get the retry count
         */
        public final int getRetryCount() {
            return mRetryCount;
        }

        /**
         * Set the maximum number of times credentials are handed out before
         * the retry count has to be cleared again.
         */
        public void setMaxRetryCount(int _maxretryCount) {
            mMaxRetryCount = _maxretryCount;
        }

        /**
         * Get the maximum number of retry count.
         */
        public final int getMaxRetryCount() {
            return mMaxRetryCount;
        }

        /**
         * (non-Javadoc)
         *
         * @see java.net.Authenticator#getPasswordAuthentication()
         */
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // With the defaults, the first call returns null (2 < 1 is false). After
            // clearretryCount, one call returns the credentials (0 becomes 1), and the next
            // returns null again.
            if (mRetryCount < mMaxRetryCount) {
                mRetryCount += 1;
                return new PasswordAuthentication(mID, mPassword.toCharArray());
            }
            return null;
        }
    }

    // HELPER FUNCTIONS
    private String getAuthenticateHeader() {
        // Produces a Digest challenge of the form: Digest realm="workapp.com",qop=auth,nonce="<md5
        // hex>",opaque="<md5 hex>". The quotes are placed around realm, nonce and opaque but not
        // around qop.
        String dRealm = "workapp.com";
        String dQop = "auth";
        String dNonce = calculateNonce();
        String dOpaque = getOpaque(dRealm, dNonce);
        String authenticateHeader = "Digest realm=\"" + dRealm + "\",";
        authenticateHeader += "qop=" + dQop + ",";
        authenticateHeader += "nonce=\"" + dNonce + "\",";
        authenticateHeader += "opaque=\"" + dOpaque + "\"";
        return authenticateHeader;
    }

    /**
     * The nonce is the 32-character MD5 hex of the formatted current time followed by a random
     * integer in decimal.
     */
    public String calculateNonce() {
        Date d = new Date();
        SimpleDateFormat f = new SimpleDateFormat("yyyy:MM:dd:hh:mm:ss");
        String ds = f.format(d);
        return DigestUtils.md5Hex(ds + Integer.valueOf(new Random(100000L).nextInt()).toString());
    }

    /**
     * Derived from realm and nonce, so a given nonce always gets the same opaque value.
     */
    private String getOpaque(String dRealm, String dNonce) {
        return DigestUtils.md5Hex(dRealm + dNonce);
    }
    /**
     * Returns the text after the last separator in the name. With no separator, the whole name is
     * returned; with the separator only at index 0, an empty string.
     */
    public static String fileBaseName(File file) {
        String fileName = file.getName();
        int pos = fileName.lastIndexOf(File.separatorChar);
        if (pos == -1) {
            return fileName;
        } else if (pos == 0) {
            return new String("");
        } else {
            return fileName.substring(pos + 1, fileName.length());
        }
    }

    /**
     * Example: "/data/files/a.txt" gives "/data/files", while "/a.txt" has its only separator at
     * index 0 and gives "".
     */
    public static String filePath(File file) {
        String absPath = file.getAbsolutePath();
        int pos = absPath.lastIndexOf(File.separatorChar);
        if (pos == -1) {
            return absPath;
        } else if (pos == 0) {
            return new String("");
        } else {
            return absPath.substring(0, pos);
        }
    }

}
