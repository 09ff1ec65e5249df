/*
 * Wraps an HTTP result as either a status code with a body stream or a status code with a ready
 * message string; getContentData drains the stream into one string.
 */
package com.ixsavel.classes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppResponse {

    /***********************Class Members Start*****************************/

    public int nResponseCode;
    /**
     * Null when built from a message string, just as okHttpMessage is null when built from a
     * stream.
     */
    public InputStream responseInputStream;
    public String okHttpMessage = null;

    /***********************Class Members End*******************************/

    /***********************Class Constructor Start*****************************/

    public AppResponse(int nResponseCode, InputStream responseInputStream) {

        this.nResponseCode = nResponseCode;
        this.responseInputStream = responseInputStream;
    }

    public AppResponse(int nResponseCode, String responseMessage) {

        this.nResponseCode = nResponseCode;
        this.okHttpMessage = responseMessage;
    }

    /***********************Class Constructor End*******************************/

    /***********************Getter - Setter Methods Start*****************************/

    public int getStatusCode() {

        return nResponseCode;
    }

    public InputStream getContent() {

        return responseInputStream;
    }

    /**
     * Reads the body line by line and appends the system line separator after every line,
     * including the last: "a\nb" yields "a"+sep+"b"+sep. The reader, and with it the stream, is
     * closed in the finally block even when reading fails. Any exception, including one from a
     * null stream, prints a trace and returns null.
     */
    public String getContentData() {
        try {
            InputStream is = getContent();
            BufferedReader responseBuffer = new BufferedReader(new InputStreamReader((is)));

            try {
                StringBuffer tempStringBuffer = new StringBuffer("");
                String text = "";
                String NL = System.getProperty("line.separator");
                while ((text = responseBuffer.readLine()) != null) {
                    tempStringBuffer.append(text).append(NL);
                }
                return tempStringBuffer.toString();
            } finally {
                responseBuffer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /***********************Getter - Setter Methods End*****************************/

}
