/*
 * Opens HTTPS connections and posts form-encoded parameters to server endpoints, returning each
 * response body as one string. Some setup methods build a TLS context from certificates bundled in
 * the app's assets, and others use the platform defaults. sendRequestToServer goes through
 * setupHttpsConnection_Alt_3, which opens a POST connection to the transaction endpoint, connects,
 * and checks the server's verified chain against a fixed public-key pin before any body is
 * written. The other send methods open a given or fixed URL directly. Each send method starts the
 * body with resp=json, appends every pair URL-encoded, and returns an empty string if any
 * exception occurs.
 */
package ke.co.nationalbank.android;

import android.content.Context;
import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;

public class PostHandler {

    /**
     * Trusts only the two intermediate certificates read from assets. They go into an empty
     * in-memory key store, a trust manager factory built on that store feeds a TLS context, and
     * the connection uses that context's socket factory, so the server's chain must validate up to
     * one of them. The connection is returned before it connects.
     */
    public static HttpsURLConnection setupHttpsConnection(Context context, String path) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // From assets

        InputStream caInput1 = new BufferedInputStream(context.getAssets().open("primary_intermediate.crt"));
        Certificate ca1;
        ca1 = cf.generateCertificate(caInput1);
        caInput1.close();

        InputStream caInput2 = new BufferedInputStream(context.getAssets().open("secondary_intermediate.crt"));
        Certificate ca2;
        ca2 = cf.generateCertificate(caInput2);
        caInput2.close();

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty key store; setCertificateEntry throws if the store was
        // never loaded, so this call must come first.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca1", ca1);
        keyStore.setCertificateEntry("ca2", ca2);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        sslContext.init(null, tmf.getTrustManagers(), null);

        // Tell the URLConnection to use a SocketFactory from our SSLContext
        URL url = new URL(path);
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        // Only this connection gets the custom socket factory; other connections keep the default
        // one.
        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        return urlConnection;
    }

    /**
     * Reads the same two asset certificates into a fresh key store and builds a TLSv1 context
     * whose trust managers come from that store.
     */
    public static HttpsURLConnection setupHttpsConnection_Alt(Context context, String path) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        Log.i(">>>>>", ">>>>>>>>>ssm>>>>>>>>.....................s");

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // From assets

        InputStream caInput1 = new BufferedInputStream(context.getAssets().open("primary_intermediate.crt"));
        Certificate ca1;
        ca1 = cf.generateCertificate(caInput1);
        caInput1.close();


        InputStream caInput2 = new BufferedInputStream(context.getAssets().open("secondary_intermediate.crt"));
        Certificate ca2;
        ca2 = cf.generateCertificate(caInput2);
        caInput2.close();

        // Create a KeyStore containing our trusted CAs

        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca1", ca1);
        keyStore.setCertificateEntry("ca2", ca2);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context1 = SSLContext.getInstance("TLSv1");
        context1.init(null, tmf.getTrustManagers(), null);

        URL url = new URL(path);
        HttpsURLConnection urlConnection1 = (HttpsURLConnection) url.openConnection();

        return urlConnection1;
    }

    /**
     * Follows the same steps with a single certificate from a different asset file, stored under
     * alias ca1.
     */
    public static HttpsURLConnection setupHttpsConnection_Alt_2(Context context, String path) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {


        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput1 = new BufferedInputStream(context.getAssets().open("mbanking_nationalbank_co_ke.crt"));
        Certificate ca1;
        ca1 = cf.generateCertificate(caInput1);
        caInput1.close();

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca1", ca1);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        SSLContext context1 = SSLContext.getInstance("TLSv1");
        context1.init(null, tmf.getTrustManagers(), null);

        URL url = new URL(path);
        HttpsURLConnection urlConnection1 = (HttpsURLConnection) url.openConnection();

        return urlConnection1;
    }

    /**
     * Uses the platform's default trust store instead of bundled certificates: passing a null
     * KeyStore to init selects it. The first X509TrustManager found is wrapped so that the chain
     * the platform verified can be read back after the handshake.
     */
    public static HttpsURLConnection setupHttpsConnection_Alt_3(Context context, String path) throws NoSuchAlgorithmException, KeyStoreException, IOException {
        // initialize trust manager factory with the default truststore
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        // Get hold of the default trust manager
        X509TrustManager x509Tm = null;
        for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                x509Tm = (X509TrustManager) tm;
                break;
            }
        }

        // Wrap it to obtain the verified server chain for pinning
        X509TrustManagerExtensions x509TmExt = new X509TrustManagerExtensions(x509Tm);



        URL url = new URL(path);
        HttpsURLConnection urlConnection1 = (HttpsURLConnection) url.openConnection();

        // The method, headers and doOutput must all be set before connect(), because request
        // properties cannot be changed once the connection is open.
        urlConnection1.setRequestMethod("POST");

        // add request header
        urlConnection1.setRequestProperty("User-Agent", "MOBILE");
        urlConnection1.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        urlConnection1.setDoOutput(true);

        // connect() performs the TLS handshake, so the server certificates exist for the pin check
        // below. The caller writes the body only after this method returns, so nothing is sent if
        // the pin check throws.
        urlConnection1.connect();

        // A single pin, in the same form validatePinning computes: the Base64 text of a SHA-256
        // hash over a certificate's encoded public key.
        Set<String> myPins = Collections.singleton("26CGHmsblMEqL30xaq0R7sHVJYySGzm96E8InzGC2ZY=");
        PostHandler pinner = new PostHandler();
        pinner.validatePinning(x509TmExt, urlConnection1, myPins);

        return urlConnection1;
    }

    /**
     * Hashes the encoded public key of each certificate in the platform-verified chain,
     * Base64-encodes the hash without line breaks, and returns at the first hash found in pins. If
     * none match, it throws SSLPeerUnverifiedException with a message listing each computed hash
     * next to its certificate's subject. A missing SHA-256 algorithm is rethrown as SSLException.
     */
    public void validatePinning(X509TrustManagerExtensions trustManagerExt, HttpsURLConnection connection, Set<String> pins) throws SSLException {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            List<X509Certificate> certs = trustedChain(trustManagerExt, connection);
            String cn ="";
            for (X509Certificate cert : certs) {
                byte[] publicKey = cert.getPublicKey().getEncoded();
                digest.update(publicKey, 0, publicKey.length);
                // digest() also resets the digest, so each certificate is hashed on its own even
                // though the same instance is reused.
                String key = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
                cn = cn + " sha256/"+key + " : " + cert.getSubjectDN().toString() + "\n";
                if (pins.contains(key)) {
                    // debugging block
                    Log.e(">>>>>>",">>>>> PINNING VALID :");
                    // A match on any certificate in the chain, leaf or intermediate, is enough to
                    // accept the connection.
                    return;
                }
            }
            throw new SSLPeerUnverifiedException("Certificate pinning failure" + "\n  Peer certificate chain:\n"+cn);
        } catch (NoSuchAlgorithmException e) {
            throw new SSLException(e);
        } 
        
    }
    
    
    
    /**
     * Copies the server's certificates into an X509Certificate array and asks the platform trust
     * manager to validate them for this host. The returned list is the chain the platform
     * verified, not the raw list the server sent. A validation failure surfaces as SSLException,
     * which the pin check passes on to its caller.
     */
    private List<X509Certificate> trustedChain(X509TrustManagerExtensions trustManagerExt, HttpsURLConnection connection) throws SSLException {

        Certificate[] serverCerts = connection.getServerCertificates();
        X509Certificate[] untrustedCerts = Arrays.copyOf(serverCerts, serverCerts.length, X509Certificate[].class);
        String host = connection.getURL().getHost();

        try {
            return trustManagerExt.checkServerTrusted(untrustedCerts,
                    "RSA",
                    host);
        } catch (CertificateException e) {
            throw new SSLException(e);
        }

    }

    /**
     * Binds the connection to a fresh TLS context built only from platform defaults; no bundled
     * certificate and no pin check is involved.
     */
    public static HttpsURLConnection setupHttpsConnectionAlt(Context context, String path) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // Use the default key and trust managers
        sslContext.init(null, null, null);
        URL url = new URL(path);
        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        return urlConnection;
    }

    /**
     * Builds the body before opening the connection: for example, the pairs (a, "x y") and (b,
     * null) give resp=json&a=x+y&b=. Among the send methods, only this one goes through the pinned
     * connection, logs the response code and disconnects after reading. A pin failure or an error
     * status that makes getInputStream throw results in an empty string.
     */
    public static String sendRequestToServer(Context context, List<NameValuePair> params) throws IOException {
        try {

            String inputData = "resp=json";// default response format

            for (NameValuePair nvPair : params) {
                inputData = inputData + "&" + formEncode(nvPair.getName()) + "=" + formEncode(nvPair.getValue());
            }

            HttpsURLConnection connection = setupHttpsConnection_Alt_3(context, Utils.getTransactionEndpoint());

            // The connection is already connected, so this stream carries the body after the
            // handshake. writeBytes keeps only the low byte of each char, which is enough here
            // because formEncode and the resp=json prefix produce only ASCII.
            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());

            dStream.writeBytes(inputData);
            dStream.flush();
            dStream.close();

            // read the response
            int responseCode = connection.getResponseCode();
            Log.i(">>>>>", ">>>>>>>>>server request::response code: " + responseCode);


            // For error statuses getInputStream throws IOException, so those responses reach the
            // catch block and the method returns an empty string.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine strips line terminators and none are added back, so a multi-line body is
            // returned as one joined line.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            // Called only after the whole body has been read, to release the connection.
            connection.disconnect();

            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(">>>>>", ">>>>>>>>>Failed to establish connection to server Digi: " + e);
            return  "";
        }
    }

    /**
     * Follows the same steps as setupHttpsConnection_Alt_2, but reads the certificate from another
     * asset file.
     */
    public static HttpsURLConnection setupHttpsConnection_Alt_4(Context context, String path) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        Log.i(">>>>>", ">>>>>>>>>ssm>>>>>>>>.....................s");

        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // From assets
        InputStream caInput1 = new BufferedInputStream(context.getAssets().open("nbk.crt"));
        Certificate ca1;
        ca1 = cf.generateCertificate(caInput1);
        caInput1.close();

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);

        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca1", ca1);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        SSLContext context1 = SSLContext.getInstance("TLSv1");
        context1.init(null, tmf.getTrustManagers(), null);

        URL url = new URL(path);
        HttpsURLConnection urlConnection1 = (HttpsURLConnection) url.openConnection();


        return urlConnection1;
    }

    /**
     * Posts to the caller's URL using the default socket factory. A non-https URL makes the cast
     * to HttpsURLConnection throw ClassCastException, which the catch turns into an empty result.
     */
    public static String sendRequestToServerAlt(Context context, List<NameValuePair> params, String url) throws IOException {
        try {

            String inputData = "resp=json";// default response format

            for (NameValuePair nvPair : params) {
                inputData = inputData + "&" + formEncode(nvPair.getName()) + "=" + formEncode(nvPair.getValue());
            }

            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("POST");

            // add request header
            connection.setRequestProperty("User-Agent", "MOBILE");
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            connection.setDoOutput(true);

            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());

            dStream.writeBytes(inputData);
            dStream.flush();
            dStream.close();

            // read the response
            connection.getResponseCode();


            // The discarded getResponseCode call above sends the request and reads the status;
            // error statuses make this getInputStream call throw.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();
        } catch (Exception e) {

            Log.e(">>>>>", ">>>>>>>>>Failed to establish SSL connection to server: " + e);
            return  "";
        }
    }

    /**
     * Same flow as sendRequestToServerAlt, but it always posts to the fixed endpoint held in
     * strLiveServer.
     */
    public static String sendRequestToServer_masterpass(Context context, List<NameValuePair> params) throws IOException {
        try {

            String inputData = "resp=json";// default response format

            for (NameValuePair nvPair : params) {
                inputData = inputData + "&" + formEncode(nvPair.getName()) + "=" + formEncode(nvPair.getValue());
            }

            String strLiveServer = "https://payments.example:8080/mebank/ProcessRequestMasterPassServlet";

            HttpsURLConnection connection = (HttpsURLConnection) new URL(strLiveServer).openConnection();

            connection.setRequestMethod("POST");

            // add request header
            connection.setRequestProperty("User-Agent", "MOBILE");
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            connection.setDoOutput(true);

            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());

            dStream.writeBytes(inputData);
            dStream.flush();
            dStream.close();

            // read the response
            connection.getResponseCode();


            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();
        } catch (Exception e) {

            Log.e(">>>>>", ">>>>>>>>>Failed to establish connection to server: " + e);
            return  "";
        }
    }




    /**
     * Encodes with UTF-8 form encoding, so spaces become + and reserved characters become percent
     * escapes; a null value becomes an empty string rather than the text null.
     */
    private static String formEncode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Same flow as sendRequestToServerAlt, but the cast is to plain HttpURLConnection, which
     * HttpsURLConnection extends, so both http and https URLs are accepted.
     */
    public static String sendSocialRequestToServerAlt(Context context, List<NameValuePair> params, String url) throws IOException {
        try {

            String inputData = "resp=json";// default response format

            for (NameValuePair nvPair : params) {
                inputData = inputData + "&" + formEncode(nvPair.getName()) + "=" + formEncode(nvPair.getValue());
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("POST");

            // add request header
            connection.setRequestProperty("User-Agent", "MOBILE");
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            connection.setDoOutput(true);

            DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());

            dStream.writeBytes(inputData);
            dStream.flush();
            dStream.close();

            // read the response
            connection.getResponseCode();


            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            return response.toString();
        } catch (Exception e) {

            Log.e(">>>>>", ">>>>>>>>>Failed to establish SSL connection to server: " + e);
            return  "";
        }
    }
}
