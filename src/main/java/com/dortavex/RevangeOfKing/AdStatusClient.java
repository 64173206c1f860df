package com.dortavex.RevangeOfKing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import unnamed.GameUtils;

/**
 * Lazily created singleton. Creation is not synchronized, so the first call should come from one
 * thread.
 */
public final class AdStatusClient {

    private static AdStatusClient instance;

    /** Endpoint that reports whether ads are enabled for this app. */
    private String serverUrl = "http://www.studio.example/vAppAdsController";

    public static AdStatusClient getInstance() {
        if (instance == null) {
            instance = new AdStatusClient();
        }
        return instance;
    }

    /**
     * Queries the ad endpoint and returns the "VservAppAdsEnabled" response
     * header. Returns null if the response header is missing.
     *
     * @throws IOException on any connection/IO failure (callers should catch).
     */
    public final String fetchAdStatus() throws IOException {

        HttpConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        String adEnabledHeader = null;

        try {
            conn = (HttpConnection) Connector.open(this.serverUrl);

            // The request is sent as a POST that carries the app id and request code only as
            // headers; nothing is written to the body stream.
            conn.setRequestMethod(HttpConnection.POST);

            conn.setRequestProperty("smAppId", GameUtils.smId);
            conn.setRequestProperty("RequestCode", "get");

            out = conn.openOutputStream();

            StringBuffer responseBuffer = new StringBuffer();
            in = conn.openDataInputStream();

            // Read the body to completion; its content is unused.
            int b;
            while ((b = in.read()) != -1) {
                responseBuffer.append((char) b);
            }

            // The header is read only after the body is fully consumed.
            adEnabledHeader = conn.getHeaderField("VservAppAdsEnabled");
        } finally {
            // The streams are closed before the connection. Any IOException from close takes the
            // place of a pending exception.
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

        return adEnabledHeader;
    }
}
