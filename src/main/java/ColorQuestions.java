/*
 * A single-window JavaFX colour quiz: one BorderPane swaps its centre between a title label, an
 * instruction image, a name-entry box, a picture to identify and a ranking grid. The `state` field
 * decides what each of the three bottom buttons means, and one shared handler branches on `state`
 * and the clicked button's id. During play, a correct answer adds a point and a wrong one takes a
 * point away. Reaching the quota records the elapsed seconds into an in-memory top-five table.
 * goHome resets the screen, ids and score from the menu or the result confirmation.
 */
import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import static constants.StateConstants.*;

public class ColorQuestions extends Application {
	/**
	 * Array form so it can be handed to addAll on the menu.
	 */
	MenuItem[] mi = new MenuItem[1];
	private ImageView iv = new ImageView();
	private Image[] imgs = new Image[9];
	private Image how2img = new Image("howto.png");
	private Font titleft = new Font("HGS行書体", 100),
			rankft = new Font("HGS行書体", 60),
			msgft = new Font("HGP明朝E", 40),
			minift = new Font("HGP明朝E", 20);
	private Label mainlb = new Label("何色？"),
			ranklbs[] = new Label[16],
			playlbs[] = new Label[2];
	private Button btn[] = new Button[3];
	private int state, quota, qnum, pts;
		//state値：0=title/1=how2/2=rank/3=start/4=play/5=reset/6=title2
	private String qans;
	private long stime;
	private double rtime;
	/**
	 * name and time are parallel arrays kept in ascending time order, so index 0 is the fastest
	 * run.
	 */
	private String name[] = new String[5],
			pname;
	private double time[] = new double[5];
	private TextField tf = new TextField(null);
	private VBox vb = new VBox(),
			vbn = new VBox(),vbp = new VBox();
	private GridPane gprank = new GridPane();
	private BorderPane bpmain = new BorderPane();

	@Override
	public void start(Stage stage) throws Exception {
		state = SHOWMAIN; pname = null; quota = 10; qnum = 0; pts = 0; qans = null;
		stime = 0;
		rtime = 0.0;
		// The placeholder time of 999.99 is beaten by any real finish, so the first five games
		// fill the table.
		for(int i = 0; i < 5; i++) {
			name[i] = "名無し";
			time[i] = 999.99;
		}

		// 部品なる制作
		mainlb.setFont(titleft);
		playlbs[0] = new Label("獲得点/目標点："); playlbs[1] = new Label(pts+"");
		playlbs[0].setFont(minift); playlbs[1].setFont(minift);

		Label label = new Label("プレイヤー名を入力してください");
		label.setFont(minift);
		tf.setFont(minift);
		tf.setPromptText("10文字以内");
		tf.setAlignment(Pos.TOP_CENTER);

		MenuBar bar = new MenuBar();
		bar.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY,null,null)));
		Menu menu = new Menu("メニュー");
		mi[0] = new MenuItem("ホーム画面に戻る");
		mi[0].setId("gohome");
		bar.getMenus().add(menu);
		menu.getItems().addAll(mi);
		MenuEventHandler mh = new MenuEventHandler();
		// The handler sits on the Menu rather than the item; the item's action event reaches it
		// with the item as target.
		menu.addEventHandler(ActionEvent.ANY, mh);

		// Images come in groups of three, and the position within a group (index mod 3) must match
		// what setAnsId returns for that index.
		imgs[0] = new Image("akared.png"); imgs[1] = new Image("akablue.png"); imgs[2] = new Image("akagreen.png");
		imgs[3] = new Image("aored.png"); imgs[4] = new Image("aoblue.png"); imgs[5] = new Image("aogreen.png");
		imgs[6] = new Image("midorired.png"); imgs[7] = new Image("midoriblue.png");
		imgs[8] = new Image("midorigreen.png");
		iv.setImage(null);

		btn[0] = new Button("遊び方"); btn[1] = new Button("始める"); btn[2] = new Button("ランキング");
		btn[0].setFont(minift); btn[1].setFont(minift); btn[2].setFont(minift);
		btn[0].setPrefSize(200,100); btn[1].setPrefSize(200,100); btn[2].setPrefSize(200,100);
		// These ids, not the captions, drive the handler; "startcancel" means ranking on the home
		// screen but cancel on the name screen.
		btn[0].setId("howto"); btn[1].setId("start"); btn[2].setId("startcancel");

		// Labels 0-4 hold names, 5-9 hold times, 10-14 hold place headers and 15 holds the
		// heading; the same slots are rewritten after each game.
		for(int i = 0; i < 5; i++) { // ランキングを適当設定
			ranklbs[i] = new Label(name[i]);
			ranklbs[i+5] = new Label(time[i]+"秒");
		}
		ranklbs[10] = new Label("１位："); ranklbs[11] = new Label("２位："); ranklbs[12] = new Label("３位：");
		ranklbs[13] = new Label("４位："); ranklbs[14] = new Label("５位：");
		ranklbs[15] = new Label("ランキング");
		for(int i = 0; i < 15; i++) ranklbs[i].setFont(minift);
		ranklbs[15].setFont(rankft);

		ButtonEventHandler beh = new ButtonEventHandler();
		btn[0].addEventHandler(ActionEvent.ANY, beh);
		btn[1].addEventHandler(ActionEvent.ANY, beh);
		btn[2].addEventHandler(ActionEvent.ANY, beh);

		// レイアウトする
		GridPane gp = new GridPane();
		gp.add(btn[0],0,0); gp.add(btn[1],1,0); gp.add(btn[2],2,0);

		// Column 0 holds places, column 1 names, column 2 times, and row 0 the heading.
		gprank.add(ranklbs[0],1,1); gprank.add(ranklbs[1], 1, 2); gprank.add(ranklbs[2], 1, 3);
		gprank.add(ranklbs[3],1,4); gprank.add(ranklbs[4], 1, 5); gprank.add(ranklbs[5], 2, 1);
		gprank.add(ranklbs[6],2,2); gprank.add(ranklbs[7], 2, 3); gprank.add(ranklbs[8], 2, 4);
		gprank.add(ranklbs[9],2,5); gprank.add(ranklbs[10], 0, 1); gprank.add(ranklbs[11], 0, 2);
		gprank.add(ranklbs[12],0,3); gprank.add(ranklbs[13], 0, 4); gprank.add(ranklbs[14], 0, 5);
		gprank.add(ranklbs[15],1,0);
		gprank.setVgap(10);
		gprank.setAlignment(Pos.CENTER);

		// vb (menu bar plus score labels) becomes the top region only while playing and is removed
		// again on result and goHome.
		vb.getChildren().add(bar); vb.getChildren().add(vbp);
		vbn.getChildren().add(label); vbn.getChildren().add(tf);
		vbn.setSpacing(20);
		vbn.setAlignment(Pos.CENTER);
		vbp.getChildren().addAll(playlbs);
		vbp.setSpacing(20);
		vbp.setAlignment(Pos.CENTER);
		bpmain.setCenter(mainlb); bpmain.setBottom(gp);
		bpmain.setBackground(null);

		// 完成する
		Scene scene = new Scene(bpmain);
		scene.setFill(Color.WHITE);
		stage.setScene(scene);
		stage.setTitle("何色？");
		stage.setWidth(600); stage.setHeight(600);
		stage.setMaxWidth(600); stage.setMaxHeight(600);
		stage.setMinWidth(600); stage.setMinHeight(600);
		stage.show();
	}

	private class ButtonEventHandler implements EventHandler<ActionEvent> {
			@Override
			public void handle(ActionEvent event) {
				// The cast holds because this handler is only attached to the three buttons.
				String actid = ((Button)event.getTarget()).getId();

				if(state == PLAYING) {
					if(actid.equals(qans)) {
						pts++;
					}
					else {
						pts--;
					}

					// pts can drop below zero, so the game ends only when net score reaches quota,
					// e.g. 11 right and 1 wrong gives 10 of 10.
					if(pts < quota) {
						playlbs[1].setText(pts+"/"+quota);
						qnum = rand(9);
						iv.setImage(imgs[qnum]);
						qans = setAnsId(qnum);
					}
					else {
						// Milliseconds since start turned into seconds, e.g. 12345 ms gives
						// 12.345.
						rtime = (System.currentTimeMillis()-stime)/1000.0;
						state = SHOWRESULT;
						playlbs[0].setText(null); playlbs[1].setText(null);
						mainlb.setText("結果："+rtime+"秒");
						mainlb.setFont(msgft);
						iv.setImage(null);
						bpmain.setTop(null); bpmain.setCenter(mainlb);
						btn[0].setText(null); btn[1].setText("ホームに戻る"); btn[2].setText(null);
						// Renaming ids keeps the home-screen branches from firing on the result
						// screen; "left" is handled as a no-op.
						btn[0].setId("left"); btn[1].setId("home"); btn[2].setId("homecancel");

						// ランキングに反映させる処理
						double[] t = new double[5];
						String[] n = new String[5];
						double ft = rtime; String fn = pname;
						for(int i = 0; i < 5; i++) {
							if(ft < time[i]) {
								t[i] = ft;
								n[i] = fn;
								ft = time[i];
								fn = name[i];
							}
							else{
								t[i] = time[i];
								n[i] = name[i];
							}
						}
						for(int i = 0; i < 5; i++) {
							time[i] = t[i];
							name[i] = n[i];
							ranklbs[i].setText(name[i]);
							ranklbs[i+5].setText(time[i]+"秒");
						}
					}
				}
				else if(state == SHOWRESULT) {
					if(actid.equals("left")) {;}
					else if(actid.equals("home")) {
						mainlb.setText("ホームに戻りますか？");
						mainlb.setFont(msgft);
						btn[1].setText("はい"); btn[2].setText("キャンセル");
						// btn[1] still has id "home", so a second press reaches goHome through the
						// READY2BACKHOME branch.
						state = READY2BACKHOME;
					}
					else if(actid.equals("homecancel")) {;}
				}
				else if(state == READY2BACKHOME) {
					if(actid.equals("left")) {;}
					else if(actid.equals("home")) {
						goHome();
					}
					else if(actid.equals("homecancel")) {
						mainlb.setText("結果："+rtime+"秒");
						mainlb.setFont(msgft);
						btn[1].setText("ホームに戻る"); btn[2].setText(null);
						state = SHOWRESULT;
					}
				}
				else {
					// This branch covers the home, how-to, ranking and name-entry states, where
					// the ids are still howto/start/startcancel.
					if(actid.equals("howto")) {
						if(state ==SHOWMAIN) { // ホームに遊び方
							iv.setImage(how2img); bpmain.setCenter(iv);
							btn[0].setText(null); btn[1].setText(null); btn[2].setText("戻る");
							state = SHOWHOWTO;
						}
						else; // 遊び方からは動かない
					}
					else if(actid.equals("start")) {
						if(state == SHOWMAIN) { // ホームにスタート
							bpmain.setCenter(vbn); // プレイヤーの名前を入力する画面
							btn[0].setText(null); btn[1].setText("スタート"); btn[2].setText("キャンセル");
							state = READY2START; // スタートからキャンセル
						}
						else if(state == READY2START){ // プレイヤーの名前を入力する
							String str = tf.getText();
							// A null name or one over 20 characters leaves the screen unchanged,
							// so the player can edit and press again.
							if(str == null || str.length() > 20);
							else {
								// Timing starts here, so the time spent typing the name is not
								// counted.
								stime = System.currentTimeMillis();
								pname = tf.getText();
								state = PLAYING; //スタートからゲーム
								qnum = rand(9);
								playlbs[0].setText("獲得点/目標点"); playlbs[1].setText(pts+"/"+quota);
								iv.setImage(imgs[qnum]);
								qans = setAnsId(qnum);
								bpmain.setTop(vb); bpmain.setCenter(iv);
								btn[0].setText("赤"); btn[1].setText("青"); btn[2].setText("緑");
								// These ids are the same strings setAnsId produces, which is what
								// the equals check on qans compares.
								btn[0].setId("red"); btn[1].setId("blue"); btn[2].setId("green");
							}
						}
					}
					else if(actid.equals("startcancel")) {
						if(state == SHOWMAIN) { // ホームにランキング
							bpmain.setCenter(gprank);
							btn[0].setText(null); btn[1].setText(null); btn[2].setText("戻る");
							state = SHOWRANKING; //ランキングから戻る
						}
						else { // プレイヤーの名前を入力する画面。キャンセル
							mainlb.setText("何色？");
							mainlb.setFont(titleft);
							bpmain.setCenter(mainlb);
							btn[0].setText("遊び方"); btn[1].setText("始める"); btn[2].setText("ランキング");
							state = SHOWMAIN;
						}
					}
				}
			}
	}
	private class MenuEventHandler implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent event) {
			if(((MenuItem)event.getTarget()).getId() == "gohome") {
				goHome();
			}
		}
	}

	/**
	 * Clears the score and question but keeps the ranking and the last player name; restoring the
	 * ids is what makes the home-screen branches work again.
	 */
	private void goHome() {
		playlbs[0].setText(null); playlbs[1].setText(null);
		mainlb.setText("何色？"); mainlb.setFont(titleft);
		btn[0].setText("遊び方"); btn[1].setText("始める"); btn[2].setText("ランキング");
		btn[0].setId("howto"); btn[1].setId("start"); btn[2].setId("startcancel");
		bpmain.setTop(null); bpmain.setCenter(mainlb);
		state = SHOWMAIN; qnum = 0; pts = 0; qans = null;
	}

	private int rand(int max) {
		// Math.random is in [0,1), so rand(9) yields 0 to 8, a valid imgs index.
		return (int)(Math.random()*max);
	}

	/**
	 * Returns the expected button id, cycling red, blue, green by n mod 3; any n outside 0-8 gives
	 * null.
	 */
	private String setAnsId(int n) {
		String s = null;
		switch(n) {
			case 0: s = "red"; break;
			case 1: s = "blue"; break;
			case 2: s = "green"; break;
			case 3: s = "red"; break;
			case 4: s = "blue"; break;
			case 5: s = "green"; break;
			case 6: s = "red"; break;
			case 7: s = "blue"; break;
			case 8: s = "green"; break;
		}
		return s;
	}

	public static void main(String[] args) {
		launch(args);
	}
}
