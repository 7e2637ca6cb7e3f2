/* ランキングサイトの代役 (スタンドイン)

    本物のランキング CGI (www.ranking.example) はここでは使えないので、そのかわりに
    127.0.0.1 で動く小さなサーバー。記録はメモリにだけ持ち、止めると消える。
    /game/java/ の下で
      tenseconds.jar          target/tenseconds.jar (mvn package で作る)
      img/...                 src/main/webapp/img/...
      rank.cgi?write+ゲーム名   POST された項目を記録して、一行返す
      rank.cgi?show+ゲーム名    そのゲームのランキング (スコアの高い順) の HTML

    使い方 (リポジトリの一番上で): java stubs/RankingServer.java [ポート番号 (省略時 8080)]
    www.ranking.example をここに向けるのはプロキシの設定 (stubs/deployment.properties)。

 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {

    final static String DIR = "/game/java/";

    /* ゲーム名ごとの記録 */
    static Map<String, List<Map<String, String>>> ranking = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(DIR, RankingServer::handle);
        server.start();
        System.out.println("RankingServer: http://127.0.0.1:" + port + DIR);
    }

    static void handle(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        String file = ex.getRequestURI().getPath().substring(DIR.length());
        String query = ex.getRequestURI().getRawQuery();

        if ("rank.cgi".equals(file) && query != null) {
            String[] arg = query.split("\\+", 2);
            String game = arg.length > 1 ? arg[1] : "";
            List<Map<String, String>> entries = ranking.computeIfAbsent(game, k -> new ArrayList<>());
            //書き込み
            if ("write".equals(arg[0]) && "POST".equals(ex.getRequestMethod())) {
                Map<String, String> entry = new HashMap<>();
                for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                    String[] nv = pair.split("=", 2);
                    entry.put(URLDecoder.decode(nv[0], UTF_8),
                            nv.length > 1 ? URLDecoder.decode(nv[1], UTF_8) : "");
                }
                entries.add(entry);
                System.out.println(entry);
                reply(ex, 200, "text/plain; charset=UTF-8", ("written: " + entry.get("name")).getBytes(UTF_8));
                return;
            }
            //ランキング表示
            if ("show".equals(arg[0])) {
                reply(ex, 200, "text/html; charset=UTF-8", page(game, entries).getBytes(UTF_8));
                return;
            }
        }

        //ゲームのファイル
        Path path = "tenseconds.jar".equals(file) ? Path.of("target", file) : Path.of("src/main/webapp", file);
        if (Files.isRegularFile(path))
            reply(ex, 200, file.endsWith(".jpg") ? "image/jpeg" : "application/java-archive", Files.readAllBytes(path));
        else
            reply(ex, 404, "text/plain", ("not found: " + file).getBytes(UTF_8));
    }

    /* ランキングの HTML: スコアの高い順 */
    static String page(String game, List<Map<String, String>> entries) {
        List<Map<String, String>> sorted = new ArrayList<>(entries);
        sorted.sort(Comparator.comparingLong((Map<String, String> e) -> Long.parseLong(e.get("score"))).reversed());

        StringBuilder html = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
                + "<title>" + escape(game) + " ランキング</title></head><body>\n<h1>" + escape(game) + " ランキング</h1>\n"
                + "<table border=\"1\"><tr><th>順位</th><th>スコア</th><th>名前</th><th>Eメール</th><th>ホームページ</th><th>コメント</th></tr>\n");
        for (int i = 0; i < sorted.size(); i++) {
            Map<String, String> e = sorted.get(i);
            html.append("<tr><td>").append(i + 1)
                .append("</td><td>").append((float) Long.parseLong(e.get("score")) / 1000).append("秒");
            for (String name : new String[] {"name", "email", "hpage", "comment"})
                html.append("</td><td>").append(escape(e.get(name)));
            html.append("</td></tr>\n");
        }
        return html.append("</table></body></html>\n").toString();
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /* HEAD には本文なしで答える */
    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
