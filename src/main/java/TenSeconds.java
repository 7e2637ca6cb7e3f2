import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class TenSeconds extends Applet implements MouseListener, Runnable {

	/* モード */
	final static int START = 0;
	final static int LAP   = 1;
	final static int END   = 2;
	
	/* 変数 */
	int mode  = START;
	int roop ;
	int roopc ;
	long before;
	long score;
	boolean lap = false;
	boolean post = false;
	
	/* 画像 */
	Image title;
	Image lap1, lap2;
	Image end1, end2, end3;

	/* スレッド */
	public Thread th = null;

	/* ポストダイアログ */
	GDataPost d;

	public void init() {

		/* マウスリスナー */
		addMouseListener(this);

		/* 画像 */
		title = getImage(getDocumentBase(), "img/title.jpg");
		lap1 = getImage(getDocumentBase(), "img/lap1.jpg");
		lap2 = getImage(getDocumentBase(), "img/lap2.jpg");
		end1 = getImage(getDocumentBase(), "img/end1.jpg");
		end2 = getImage(getDocumentBase(), "img/end2.jpg");
		end3 = getImage(getDocumentBase(), "img/end3.jpg");

	}

	public void start() {

		/* スレッドを開始 */
		if(th == null) {
			th = new Thread(this);
			th.start();
		}

		// start only sets the first random flash interval of 50 to 149 ticks. Later intervals are
		// chosen in paint.
		roop = 50 + (int)(Math.random()*100);

	}

	public void run() {

		while(th != null) {

			/* 数秒数えている場合 */
			if(mode == LAP) {

				// Each tick is about 10 ms, so a count of 50 to 149 means a redraw roughly every
				// 0.5 to 1.5 seconds. roopc is reset only inside paint, so repaint keeps being
				// called each tick until paint runs, even if a reset was lost and roopc passed roop.
				if(roopc >= roop)	repaint();
				else			roopc++;
			}

			try {
				Thread.sleep(10);	// 約100分の1秒
			} catch(InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	public void stop() {
		/* スレッドを停止 */
		if(th != null) {
			// Thread.stop is deprecated. Setting th to null also ends the run loop.
			th.stop();
			th = null;
		}
	}

	public void paint(Graphics g) {
		
		/* モードで変える */
		switch(mode) {

		/* タイトル */
		case START : 
			g.drawImage(title, 0, 0, this);
			break;

		/* 数秒数えている画面 */
		case LAP   :
			/* 画像PAINT */
			if(!lap) {
				g.drawImage(lap2, 0, 0, this);
				lap = true;
			} else {
				g.drawImage(lap1, 0, 0, this);
				lap = false;
			}

			/* リピート設定 */
			roop  = 50 + (int)(Math.random()*100);
			roopc = 0 ;
			break;

		/* 結果画面 */		
		case END : 
			/* 10秒を超えた場合は失敗表示のみ(送信しない) */
			if(score > 10000){
				/* 画像PAINT */
				g.drawImage(end3, 0, 0, this);
				
				/* 文字列表示 */
				g.drawString("結果 " + Float.toString((float)score / 1000) + "秒でした", 5, 17);
				g.drawString("再びクリックで", 5, 55);
				g.drawString("スタート！", 5, 70);	
				
				/* 成果文字 */
				g.drawString("失敗 10秒オーバー！", 20, 35);

			} else {
				/* 画像PAINT */
				if(score > 8999)	g.drawImage(end1, 0, 0, this);
				else if(score > 4999)	g.drawImage(end2, 0, 0, this);
				else			g.drawImage(end3, 0, 0, this);

				/* 文字列表示 */
				g.drawString("結果 " + Float.toString((float)score / 1000) + "秒でした", 5, 17);
				g.drawString("再びクリックで", 5, 55);
				g.drawString("スタート！", 5, 70);

				/* ダイアログ */
				if(!post) {
					scorepost();
					post = true;
				}
			}
			break;
		}

	}

	/* マウス押した時 */
	public void mousePressed(MouseEvent me) {

		/* モードで変える */
		switch(mode) {

		/* スタート画面 */
		case START : 
			before = System.currentTimeMillis();
			mode = LAP;
			repaint();
			break;

		/* 数秒数えてる間にクリック */
		case LAP : 
			// Elapsed wall-clock milliseconds since the round started. For example, 9500 means 9.5
			// seconds.
			score = System.currentTimeMillis() - before;
			mode = END;
			repaint();
			break;

		/* リザルトでボタンクリック */
		case END :
			before = System.currentTimeMillis();
			post = false;
			mode = LAP;
			repaint();
			break;
		}

	}

	public void mouseClicked(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	/* ポストダイアログ表示 */
	void scorepost() {

		if(d == null)	d = new GDataPost(this);

		/* 数値移す */
		d.setSubject("tenseconds");
		// The narrowing cast is harmless in practice, because only scores of 10000 or less reach
		// this point.
		d.setScore((int) score);

		/* ポストダイアログを出す */
		d.setVisible(true);
	}

}
