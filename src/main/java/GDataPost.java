/*
 * Collects a player's name, homepage, email and comment for one game score and posts them to a
 * ranking script. The constructor builds the widgets in CompoLayout and only then attaches
 * listeners, and the caller sets subject and score afterward, which refreshes the labels. On the
 * send button, a missing name opens the shared ShowMessage dialog, untouched fields become
 * "nothing", PostCGI posts the five pairs, and success opens the ranking page through the applet
 * context. Any other action, and a finished send, hides the frame and repaints the applet.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

/* スコア送信ウィンドウ

    構成: ゲーム名とスコアのラベル、
          名前・URL・Email・コメントの入力欄、
          送信・キャンセルボタン

 */
public class GDataPost extends Frame implements ActionListener, FocusListener {

    final static String SCRIPT = "http://www.ranking.example/game/java/rank.cgi?";

    //コンポーネント
    Button btPost ,btCancel;
    Label lbSub, lbSco;
    TextField tfId, tfUrl, tfEmail;
    TextArea tfMsg;

    PostCGI cgi;
    Applet applet;
    String subject;
    int score;
    ShowMessage d;

    /* レイアウト設定 */
    private void CompoLayout() {
        setLayout(new BorderLayout());

        Panel pc;
        add("Center", pc = new Panel());
        pc.setLayout(new BorderLayout());

        Panel pcc;
        pc.add("Center", pcc = new Panel());
        pcc.setLayout(new FlowLayout(FlowLayout.LEFT));
        pcc.add(tfId = new TextField("あなたの名前", 10));
        pcc.add(tfUrl = new TextField("http://", 35));
        pcc.add(tfEmail = new TextField("Eメールアドレス", 35));
        pcc.add(tfMsg = new TextArea("コメントをどうぞ", 3, 35));

        Panel pcw ;
        pc.add("West", pcw = new Panel());
        pcw.setLayout(new BorderLayout());
        // At construction subject is still null, so this label reads "Game:null" until setSubject
        // runs.
        pcw.add("North", lbSub = new Label("Game:" + subject));
        // score is held in thousandths of a second, so 9500 shows as "Score:9.5".
        pcw.add("Center", lbSco = new Label("Score:" + String.valueOf((float)score / 1000)));

        Panel pce;
        pc.add("South", pce = new Panel());
        pce.add(btPost = new Button("送信する"));
        pce.add(btCancel = new Button("キャンセル"));
    }

    /* コンストラクタ */
    public GDataPost(Applet app) {
        super("スコア送信ダイアログ");

        applet = app;
        setSize(400,230);
        setLocationRelativeTo(null);

        // Must run before the listener calls below, because it creates the buttons and fields they
        // are attached to.
        CompoLayout();

        //コンポーネントにリスナーをつける
        btPost.addActionListener(this);
        btCancel.addActionListener(this);
        tfId.addFocusListener(this);
        tfUrl.addFocusListener(this);
        tfEmail.addFocusListener(this);
        tfMsg.addFocusListener(this);

        // One dialog is made here and reused for every error message.
        d = new ShowMessage(this);
    }

    /* ウィンドウ以外のオブジェクトからアクセス */
    /* score を設定 */
    public void setScore(int score) {
        this.score = score;
        lbSco.setText("Score:" + String.valueOf((float)this.score / 1000));
    }

    /* subject を設定 */
    public void setSubject(String subject) {
        this.subject = subject;
        lbSub.setText("Game:" + this.subject);
    }

    //アクションの処理(主に、ボタンの取り扱い)
    public void actionPerformed(ActionEvent e) {
        // A Button's action command is its label unless set otherwise, so the cancel button falls
        // through to the hide step at the end.
        String arg = e.getActionCommand();
        //送信ボタン
        if("送信する".equals(arg)) {
            //フィールドのデータを読み込む
            String Score = String.valueOf(score);
            String Name = tfId.getText();
            String Email = tfEmail.getText();
            String Url = tfUrl.getText();
            String Text = tfMsg.getText();
            
            //送信するフィールド名
            String name[] = {"score","name","email","hpage","comment"};

            //名前は必須。初期値のままの項目は nothing にする
            if("あなたの名前".equals(Name) || "".equals(Name)) {
                // Returning here leaves the frame open so the name can be entered.
                d.init("名前を入れてください");
                return;
            }
            if("Eメールアドレス".equals(Email) || "".equals(Email))
                Email = "nothing";
            if("http://".equals(Url) || "".equals(Url))
                Url = "nothing";
            if("コメントをどうぞ".equals(Text) || "".equals(Text))
                Text = "nothing";
            // Order must match the name array: score, name, email, hpage, comment.
            String value[] = {Score,Name,Email,Url,Text};

            //名前、スコア、ゲーム名が揃っていなければ送らない
            if("".equals(Name) || "".equals(Score) ||
                                                subject == null) return;

            // Created once and reused; each send overwrites its URL and pairs.
            if(cgi == null)  cgi = new PostCGI();

            //ランキング CGI に書き込み
            cgi.setURL(SCRIPT + "write+" + subject);
            cgi.setValue(name, value, name.length);
            // On failure the frame stays open so the player can retry.
            if(!cgi.doPost()) {
                d.init("送信できませんでした");
                return;
            }

            //ランキングを新しいウィンドウで表示
            try {
                applet.getAppletContext().showDocument(new URL(SCRIPT
                        + "show+" + subject), "_blank");
            } catch(MalformedURLException er) {
                // The error is only logged, and the frame is still hidden below.
                System.err.println("URL not found.");
            }
        }
        //アプレットに戻る
        setVisible(false);
        applet.repaint();
    }

    /* フィールドをクリックした時 */
    public void focusGained(FocusEvent e) {
        TextComponent tf = (TextComponent) e.getComponent();
        // Selecting everything lets typing replace the placeholder text at once.
        tf.selectAll();
    }

    /* 他の場所に移った時 */
    public void focusLost(FocusEvent e) {
        TextComponent tf = (TextComponent) e.getComponent();
        tf.select(0, 0);
    }

}
