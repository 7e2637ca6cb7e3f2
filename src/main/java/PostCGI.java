/*
 * Sends up to five name/value pairs as one POST body of the form name=value&name=value, then
 * prints each response line to standard output. Calls go in the order setURL, setValue, doPost;
 * only values are URL-encoded, and names are copied as given. The instance doPost reports an
 * IOException by returning false, while the static doPost takes a ready-built address and body and
 * only prints errors.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/* CGI に POST 送信するクラス */
public class PostCGI {

    final static int ARRAYCOUNT = 5;
    URL url;
    /**
     * This is a fixed capacity of 5. setValue with n greater than 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] name = new String[ARRAYCOUNT];
    String[] value = new String[ARRAYCOUNT];
    /**
     * Number of leading slots that getArg joins; set by setValue.
     */
    int count;

    /* 送信の引数を生成 */
    private String getArg() {
        String ret = "";
        for(int i=0; i<count; i++) {
            // The slots that setValue filled are joined, and the trailing "&" is cut below. For
            // example, {"score","name"} with {"9500","a"} gives "score=9500&name=a" when only two
            // slots are used.
            ret = ret + name[i] +"="+ value[i] +"&";
        }
        return ret.substring(0, ret.length()-1);
    }

    /* URLを設定 */
    public void setURL(String url) {
        try {
            this.url = new URL(url);
        } catch(MalformedURLException e) {
            // On a bad URL the field keeps its previous value, which is null if it was never set.
            System.out.println(e);
        }
    }

    /* 名と値を設定 */
    public void setValue(String name[], String value[], int n) {
        // Slots past n from an earlier call stay filled but are ignored, since getArg stops at
        // count.
        count = n;
        for(int i=0; i<n; i++)  this.name[i] = name[i];
        // The one-argument encode uses the platform default charset; for example "a b&c" becomes
        // "a+b%26c", so an ampersand in a comment cannot split a pair.
        for(int i=0; i<n; i++)  this.value[i] = URLEncoder.encode(value[i]);
    }

    /* POST送信 (送れたら true) */
    public boolean doPost() {
        try {
            //送信するURLと接続
            URLConnection connect = url.openConnection();
            
            //送信する引数を設定したプリンターを用意する。
            connect.setDoOutput(true);
            PrintWriter out = new PrintWriter(connect.getOutputStream());
            
            //プリンターから引数出力。
            out.print(getArg());
            // Closing flushes the body before the response is read.
            out.close();
            
            //返ってきた内容を出力
            try (InputStream in = connect.getInputStream()) {
                BufferedReader ds =
                    new BufferedReader(new InputStreamReader(in));
                String buf;
                while((buf = ds.readLine()) != null)
                    System.out.println(buf);
            }
        } catch(IOException e) {
            System.out.println(e);
            return false;
        }
        // True whenever no IOException occurred, whatever the response text says.
        return true;
    }

    /* POST送信(クラスメソッド) */
    public static void doPost(String address, String param) {
        URL url = null;
        try {
            url = new URL(address);
        } catch(MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        try{
            //送信するURLと接続
            URLConnection connect = url.openConnection();
            //送信する引数を設定したプリンターを用意する。
            connect.setDoOutput(true);
            // param is written unchanged, so it must already be encoded.
            PrintWriter out = new PrintWriter(connect.getOutputStream());
            //プリンターから引数出力。
            out.print(param);
            out.close();
            //返ってきた内容を出力
            try (InputStream in = connect.getInputStream()) {
                BufferedReader ds =
                    new BufferedReader(new InputStreamReader(in));
                String buf;
                while((buf = ds.readLine()) != null)    System.out.println(buf);
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

}
