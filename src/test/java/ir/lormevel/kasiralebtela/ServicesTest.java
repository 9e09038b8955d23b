/*
 * Runs AdvertiseService, AdsService and UpdateService end to end against a MockWebServer that
 * speaks HTTPS with a certificate made for the services' host names. trust makes the JVM accept
 * that certificate once per class, and setUp binds the server and hooks Robolectric's MediaPlayer
 * shadow. Each test queues answers, starts a service through start, then checks the requests with
 * asked, the .ads file with ads and the notification with notified. Answers are served in the
 * order they were queued.
 */
package ir.lormevel.kasiralebtela;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 15, 17, 18: the services started as Android starts them, the stand-in on 127.0.0.1:443 answering. */
@RunWith(ServicesTest.Runner.class)
public class ServicesTest {
    /**
     * Takes org.apache.http from httpclient: android-all's few classes of it don't fit httpclient's https. The class
     * is named too, as Robolectric shares a sandbox between configurations that differ only in packages.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            super(c);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http")
                    .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
        }
    }

    /**
     * A new server for each test, bound to the fixed port 443, so tearDown must shut it down
     * before the next test can bind the same port.
     */
    MockWebServer server = new MockWebServer();
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The file AdsService writes its answer to; ads reads it back and adsFileComparison seeds it.
     */
    File ads = new File(Environment.getExternalStorageDirectory(), ".ads");
    /**
     * Filled by the create listener from setUp with every player the code under test makes, so
     * notified can look for the sound.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    // the stand-in's certificate for the host names the services call, trusted through the JVM's trust store setting
    static final HeldCertificate CERT = new HeldCertificate.Builder().addSubjectAlternativeName("publisher.example")
            .addSubjectAlternativeName("core.publisher.example").addSubjectAlternativeName("service.example").build();

    @BeforeClass
    public static void trust() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in", CERT.certificate());
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        store.store(out, "stand-in".toCharArray());
        out.close();
        // Set before any test connects, because the default trust manager reads these properties
        // when it is first built. The password must match the one the store was written with.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
    }

    @Before
    public void setUp() throws Exception {
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        // the host's part: a media info for MediaPlayer.create, and the players it makes
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource ds) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts the service as Android does on the stand-in's answer; gives the screen it opened, or null. */
    Intent start(Class<? extends IntentService> service, String answer) {
        // The answer is queued before the service runs, so the service's first request gets it
        // unless a test queued others earlier.
        server.enqueue(new MockResponse().setBody(answer));
        Robolectric.buildIntentService(service, new Intent(app, service)).create().startCommand(0, 1);
        // Takes the oldest activity start not yet read; null when the service opened none.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds a .NET-style SOAP 1.1 answer whose Result element is the one the envelope stub's
     * parse reads. For soap("CheckForTablighat", "12"), the Body holds CheckForTablighatResponse,
     * which holds CheckForTablighatResult with the text 12.
     */
    static String soap(String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
                + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + result + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>";
    }

    Intent check(String answer) {
        return start(AdsService.class, soap("CheckForTablighat", answer));
    }

    void asked(String host, String method, String params) throws Exception {
        // takeRequest blocks until a request arrives, so asked must be called once for each
        // request the service made, in order.
        RecordedRequest r = server.takeRequest();
        assertEquals("POST /WebServiceMobile/Tablighat.asmx HTTP/1.1", r.getRequestLine());
        assertEquals(host, r.getHeader("Host"));
        assertEquals("\"http://tempuri.org/" + method + "\"", r.getHeader("SOAPAction"));
        // Matches the method element as SoapObject.write produces it; an empty params stands for a
        // method with no parameters.
        assertTrue(r.getBody().readUtf8().contains("<soap:Body><" + method + " xmlns=\"http://tempuri.org/\">" + params + "</"));
    }

    String ads() throws Exception {
        return new String(Files.readAllBytes(ads.toPath()), "UTF-8");
    }

    /** The one notification posted: the link it opens. Also checks the sound played. */
    String notified() {
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        boolean sound = false;
        for (ShadowMediaPlayer p : players) {
            // The sound counts if any created player was made from R.raw.notify and is in the
            // STARTED state.
            sound |= p.getSourceResId() == R.raw.notify && p.getState() == ShadowMediaPlayer.State.STARTED;
        }
        assertTrue(sound);
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        return open.getDataString();
    }

    @Test
    public void advertiseOpensNewAdOnce() throws Exception {
        // The fields map to the Ads extras: Title to title, OwnerID to type, Tafsir to link,
        // Comment to comment. MetaDataID is stored as the preference id.
        String ad = "{\"MetaDataID\":5,\"OwnerID\":2,\"Title\":\"T\",\"Tafsir\":\"http://publisher.example/a.png\",\"Comment\":\"C\"}";
        Intent i = start(AdvertiseService.class, ad);
        RecordedRequest r = server.takeRequest();
        assertEquals("POST /ads/GetTablighat HTTP/1.1", r.getRequestLine());
        assertEquals("core.publisher.example", r.getHeader("Host"));
        assertEquals("appid=YOUR_APP_ID&scode=YOUR_SECURITY_CODE", r.getBody().readUtf8());
        assertEquals(Ads.class.getName(), i.getComponent().getClassName());
        assertEquals("T", i.getStringExtra("title"));
        assertEquals(2, i.getIntExtra("type", 0));
        assertEquals("http://publisher.example/a.png", i.getStringExtra("link"));
        assertEquals("C", i.getStringExtra("comment"));
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("id", 0));
        // The same MetaDataID 5 again opens nothing, and neither does an answer that is not JSON.
        // Both runs still make their request, three in all.
        assertNull(start(AdvertiseService.class, ad));
        assertNull(start(AdvertiseService.class, "<html>busy</html>"));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void advertiseOwner4NotifiesOnce() {
        // OwnerID 4 leads to a notification whose link comes from Comment, not Tafsir, and to no
        // screen.
        String ad = "{\"MetaDataID\":6,\"OwnerID\":4,\"Title\":\"T\",\"Tafsir\":\"\",\"Comment\":\"http://publisher.example/n\"}";
        assertNull(start(AdvertiseService.class, ad));
        assertNull(start(AdvertiseService.class, ad));
        assertEquals("http://publisher.example/n", notified());
    }

    @Test
    public void adsServiceOpensAdsAndKeepsAnswer() throws Exception {
        assertEquals(Ads.class.getName(), check("12").getComponent().getClassName());
        asked("publisher.example", "CheckForTablighat", "");
        assertEquals("12", ads());
        // Zero and negative answers open nothing and leave the kept answer at 12.
        assertNull(check("0"));
        assertNull(check("-10"));
        assertEquals("12", ads());
    }

    @Test
    public void adsFileComparison() throws Exception {
        FileWriter w = new FileWriter(ads); // left by an earlier run
        w.write("12");
        w.close();
        // The stored 12 equals the answer, so nothing opens; 13 differs, so it opens Ads and
        // replaces the stored value.
        assertNull(check("12"));
        assertEquals(Ads.class.getName(), check("13").getComponent().getClassName());
        assertEquals("13", ads());
    }

    @Test
    public void updateNotifiesNewVersion() throws Exception {
        // Queued first because CheckForNewVersion is asked before GetNewVersion, whose answer
        // start queues second.
        server.enqueue(new MockResponse().setBody(soap("CheckForNewVersion", "7")));
        assertNull(start(UpdateService.class, soap("GetNewVersion", "http://service.example/app.apk")));
        asked("service.example", "CheckForNewVersion", "<appid>0</appid>");
        asked("service.example", "GetNewVersion", "<appid>0</appid>");
        assertEquals("http://service.example/app.apk", notified());
    }

    @Test
    public void noNotificationAtVersion6OrWithoutALink() {
        // At version 6 the service stops after its first call, so no GetNewVersion request is
        // made.
        start(UpdateService.class, soap("CheckForNewVersion", "6"));
        assertEquals(1, server.getRequestCount());
        server.enqueue(new MockResponse().setBody(soap("CheckForNewVersion", "7")));
        // A version of 7 leads to GetNewVersion, but its answer is not a link: two more requests
        // are made and no notification is posted.
        start(UpdateService.class, soap("GetNewVersion", "no link"));
        assertEquals(3, server.getRequestCount());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
