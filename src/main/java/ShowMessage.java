/*
 * Shows a short message in a modal dialog titled "Error" with an Ok button. init sets the text,
 * size and position, then shows it. Because the dialog is modal, setVisible(true) blocks the
 * caller until Ok hides it, so one instance can be reused.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* メッセージウィンドウ */
public class ShowMessage extends Dialog implements ActionListener {
    
    Label msg;
    Frame m_parent;

    /* コンストラクタ */
    public ShowMessage(Frame parent) {
        super(parent, "Error", true);
        m_parent = parent;
        Layout();
    }

    /* メッセージを表示 */
    public void init(String s) {
        msg.setText(s);
        // This centering is overridden by setDialogLocation, which puts the dialog at the parent's
        // top-left corner.
        setLocationRelativeTo(null);
        setSize(150,100);
        setDialogLocation();
        setVisible(true);
    }

    /* メッセージを変更 */
    public void setMessage(String s) {
        msg.setText(s);
    }

    public void actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    /* メッセージウィンドウの位置を設定 */
    private void setDialogLocation() {
        Point loc = m_parent.getLocation();    //コンテナの左上の座標
        //ダイアログを親ウィンドウの左上に設置
        setLocation(loc.x, loc.y);
    }

    /* コンポーネントを配置 */
    private void Layout() {
        //フレームの中央に表示用ラベルを設置
        add("Center", msg = new Label(""));

        //ボタンを設置するためのパネル
        Panel p = new Panel();
        Button b = new Button("Ok");
        p.add(b);
        add("South", p);

        //イベントリスナーを登録
        b.addActionListener(this);
    }

}
