package com.ixsavel;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.GraphRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The device's HttpURLConnection as the Facebook SDK's Graph requests meet it (a shadow named in
 * robolectric.properties). The SDK asks every connection for chunked streaming; Android's connection sends a GET
 * without a body whatever streaming mode is asked, while the JVM's turns a GET in streaming mode into a write and
 * fails ("cannot write to a URLConnection if doOutput=false"). So the SDK's connection is made as it makes it, with
 * its headers, but without that mode: a GET goes out as on the device, a POST sends its body in one piece.
 */
@Implements(GraphRequest.class)
public class DeviceHttp {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", reflector(Sdk.class).getUserAgent());
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }

    /** The SDK's own user agent. */
    @ForType(GraphRequest.class)
    interface Sdk {
        @Static
        String getUserAgent();
    }
}
