/*
 * Drives the TenSeconds applet and its GDataPost score window with AWT events, without a browser.
 * Host supplies the document base and one-pixel images, and it records showDocument calls. An
 * in-process HttpServer logs each request as "METHOD URI BODY" in requests and always answers with
 * the same two lines. startServer sets the JVM-wide proxy properties once, and requests is cleared
 * before each test so that tests can compare it with exact lists. printed captures System.out so
 * tests can check what the posting code prints from the reply.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* ゲームの各ジョブのテスト

    ホストの役は Host、ランキング CGI の役は 127.0.0.1 の HttpServer
    (http.proxyHost で www.ranking.example をここに向ける)

 */
class TenSecondsTest {

    static HttpServer server;
    /**
     * The handler runs on the server's dispatcher thread while assertions read on the test thread,
     * so a thread-safe list is used.
     */
    static List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the proxy port is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes()));
            // Tests expect this exact text to be printed back by the code that posts.
            byte[] reply = "ok\nthanks\n".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        // These are global system properties, and stopServer does not clear them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void clear() {
        // Each test asserts the complete request list, so entries left by earlier tests would
        // break it.
        requests.clear();
    }

    /* アプレットのホストの役: 文書ベース、画像、showDocument の記録 */
    static class Host implements AppletStub, AppletContext {
        /**
         * The URL constructor throws a checked exception, which is why the constructor declares
         * throws Exception.
         */
        URL base = new URL("http://www.ranking.example/game/java/");
        List<String> shown = new ArrayList<>();

        Host() throws Exception {}

        public URL getDocumentBase() { return base; }
        public URL getCodeBase() { return base; }
        public boolean isActive() { return true; }
        /**
         * Every parameter lookup returns null.
         */
        public String getParameter(String name) { return null; }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) {}

        /* 画像ごとに色の違う 1 ドットの画像 */
        public Image getImage(URL url) {
            // The pixel colour comes from the URL's hash, so different image URLs almost always
            // give different colours. Tests tell which image was painted by reading the top-left
            // pixel.
            BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, url.toString().hashCode());
            return img;
        }
        /**
         * Stored as "url target", for example "…show+tenseconds _blank".
         */
        public void showDocument(URL url, String target) { shown.add(url + " " + target); }
        public void showDocument(URL url) { showDocument(url, "_self"); }
        public AudioClip getAudioClip(URL url) { return null; }
        public Applet getApplet(String name) { return null; }
        public Enumeration<Applet> getApplets() { return null; }
        public void showStatus(String status) {}
        public void setStream(String key, InputStream stream) {}
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return null; }
    }

    static TenSeconds applet(Host host) {
        TenSeconds ts = new TenSeconds();
        // The stub must be set before init, because Applet's getDocumentBase and getImage go
        // through it.
        ts.setStub(host);
        ts.init();
        return ts;
    }

    /* 9.5 秒の回の後に開くスコア送信ウィンドウ */
    static GDataPost scoreWindow(Host host) {
        TenSeconds ts = applet(host);
        // 9500 ms is 9.5 seconds, which the window shows as "Score:9.5".
        ts.score = 9500;
        ts.scorepost();
        return ts.d;
    }

    static void press(Component c) {
        // dispatchEvent runs the listeners synchronously on the calling thread, so state can be
        // asserted right after.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
    }

    static void click(Button b) {
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    /**
     * System.out is restored in finally even if r throws.
     */
    static String printed(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void roundOverTenSecondsOpensNoWindowAndRoundWithinOpensIt() throws Exception {
        TenSeconds ts = applet(new Host());
        BufferedImage screen = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);

        press(ts);
        assertEquals(TenSeconds.LAP, ts.mode);
        // Moving the start time back by 10500 ms fakes 10.5 seconds of play. Real elapsed time
        // adds to it, so the bound of 12000 allows 1.5 seconds of slack.
        ts.before -= 10500;
        press(ts);
        assertEquals(TenSeconds.END, ts.mode);
        assertTrue(ts.score >= 10500 && ts.score < 12000, "score " + ts.score);
        ts.paint(screen.getGraphics());
        // After a round of more than ten seconds, the end3 image is painted and no score window
        // opens.
        assertEquals(((BufferedImage) ts.end3).getRGB(0, 0), screen.getRGB(0, 0));
        assertNull(ts.d);

        //結果画面のクリックで次の回
        press(ts);
        assertEquals(TenSeconds.LAP, ts.mode);
        // A 9.5-second round paints end1 and opens the visible score window.
        ts.before -= 9500;
        press(ts);
        ts.paint(screen.getGraphics());
        assertEquals(((BufferedImage) ts.end1).getRGB(0, 0), screen.getRGB(0, 0));
        assertTrue(ts.d.isVisible());
        assertEquals("tenseconds", ts.d.subject);
        assertEquals(ts.score, ts.d.score);
        // Releases the window's native resources.
        ts.d.dispose();
    }

    @Test
    void sendScorePostsFieldsOpensRankingAndHides() throws Exception {
        Host host = new Host();
        GDataPost gd = scoreWindow(host);
        assertEquals("Score:9.5", gd.lbSco.getText());
        gd.tfId.setText("a b&c");
        gd.tfMsg.setText("");
        gd.focusGained(new FocusEvent(gd.tfUrl, FocusEvent.FOCUS_GAINED));
        assertEquals("http://", gd.tfUrl.getSelectedText());

        String out = printed(() -> click(gd.btPost));

        // "a b&c" is form-encoded as a+b%26c, and the blank message is sent as comment=nothing.
        assertEquals(List.of("POST " + GDataPost.SCRIPT + "write+tenseconds score=9500&name=a+b%26c"
                + "&email=nothing&hpage=nothing&comment=nothing"), requests);
        assertEquals("ok\nthanks\n", out);
        // The ranking page opens in a new window (_blank) after the post.
        assertEquals(List.of(GDataPost.SCRIPT + "show+tenseconds _blank"), host.shown);
        assertFalse(gd.isVisible());
        gd.dispose();
    }

    @Test
    void missingNameShowsMessageAndSendsNothing() throws Exception {
        GDataPost gd = scoreWindow(new Host());
        ShowMessage m = gd.d;
        String[] message = {null};
        //モーダルで止まるので、表示されたらイベントスレッドから Ok を押す
        m.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                message[0] = m.msg.getText();
                click((Button) ((Container) m.getComponent(1)).getComponent(0));
            }
        });

        click(gd.btPost);

        // A missing name stops the post before any request is made.
        assertEquals("名前を入れてください", message[0]);
        assertFalse(m.isVisible());
        assertTrue(requests.isEmpty());
        gd.dispose();
    }

    @Test
    void cancelHidesAndSendsNothing() throws Exception {
        Host host = new Host();
        GDataPost gd = scoreWindow(host);
        gd.tfId.setText("taro");

        // Cancel only hides the window: nothing is posted and no page is shown.
        click(gd.btCancel);

        assertFalse(gd.isVisible());
        assertTrue(requests.isEmpty());
        assertTrue(host.shown.isEmpty());
        gd.dispose();
    }

    @Test
    void doPostSendsParamAsItIsAndSetValueJoinsOnlyFilledSlots() {
        String address = GDataPost.SCRIPT + "write+x";
        String out = printed(() -> {
            // The static form sends its parameter string as given. "%E3%81%82" and " c" reach the
            // server unchanged.
            PostCGI.doPost(address, "a=%E3%81%82&b= c");
            PostCGI cgi = new PostCGI();
            cgi.setURL(address);
            // With a count of 2, both name/value pairs are joined as name=value separated by &.
            cgi.setValue(new String[] {"score", "name"}, new String[] {"9500", "a"}, 2);
            cgi.doPost();
        });

        assertEquals(List.of("POST " + address + " a=%E3%81%82&b= c",
                "POST " + address + " score=9500&name=a"), requests);
        assertEquals("ok\nthanks\nok\nthanks\n", out);
    }
}
