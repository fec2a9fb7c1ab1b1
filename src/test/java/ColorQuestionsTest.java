/*
 * Drives the game's JavaFX window the way a player would, and checks what it shows. The toolkit
 * starts once, and each test gets a fresh stage. Every UI change goes through fx, which queues the
 * step on the FX thread and blocks until it finishes, so the reads that follow see the result. The
 * helpers build on each other: startRound opens the name form and starts, answer picks a button
 * from the image file name, and playToResult repeats until the centre is no longer an image. The
 * casts depend on where each control sits in the layout, so moving a control breaks them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Plays each job of the game headless through what a user touches and sees. */
public class ColorQuestionsTest {
	/**
	 * An empty ranking row exactly as ranking() joins it: name, a space, time, then the row
	 * separator. repeat(n) builds n empty rows.
	 */
	private static final String NO_NAME = "名無し 999.99秒|";
	private Stage stage;
	private BorderPane root;

	@BeforeClass
	public static void startToolkit() {
		// Platform.startup throws IllegalStateException if called again in the same JVM, so it
		// runs once per class rather than per test.
		Platform.startup(() -> {});
	}

	@Before
	public void startGame() throws Exception {
		fx(() -> {
			try {
				stage = new Stage();
				new ColorQuestions().start(stage);
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions. The wrapped error reaches task.get as
				// an ExecutionException and fails setup.
				throw new RuntimeException(e);
			}
		});
		// This is safe to read here only because fx has already waited for start to finish on the
		// FX thread.
		root = (BorderPane) stage.getScene().getRoot();
	}

	/** Runs one step on the FX thread and waits for it. */
	private static void fx(Runnable step) throws Exception {
		// get rethrows anything the step threw, so a failure on the FX thread fails the test
		// instead of vanishing. It throws TimeoutException after ten seconds.
		FutureTask<Void> task = new FutureTask<>(step, null);
		Platform.runLater(task);
		task.get(10, TimeUnit.SECONDS);
	}

	private void click(String label) throws Exception {
		for (Node n : ((GridPane) root.getBottom()).getChildren()) {
			if (label.equals(((Button) n).getText())) {
				fx(((Button) n)::fire);
				return;
			}
		}
		// Reached only when no bottom button carries the label. The message names the label that
		// was sought.
		throw new AssertionError("no button " + label);
	}

	private String buttons() {
		StringBuilder sb = new StringBuilder();
		// Every label is followed by a slash, so three buttons give "遊び方/始める/ランキング/".
		for (Node n : ((GridPane) root.getBottom()).getChildren()) sb.append(((Button) n).getText()).append('/');
		return sb.toString();
	}

	private String centreText() {
		return ((Label) root.getCenter()).getText();
	}

	private String imageUrl() {
		return ((ImageView) root.getCenter()).getImage().getUrl();
	}

	private TextField nameField() {
		// Valid only while the name form is showing; the field is the second child of the centre
		// box.
		return (TextField) ((VBox) root.getCenter()).getChildren().get(1);
	}

	private String score() {
		VBox scoreBox = (VBox) ((VBox) root.getTop()).getChildren().get(1);
		return ((Label) scoreBox.getChildren().get(1)).getText();
	}

	/** Answers the shown question by the ink named at the end of its image file name. */
	private void answer(boolean right) throws Exception {
		String url = imageUrl();
		// Any file name not ending in red.png or blue.png counts as green.
		String ink = url.endsWith("red.png") ? "赤" : url.endsWith("blue.png") ? "青" : "緑";
		// Picks blue for a red ink and red otherwise, so the wrong choice never equals the ink.
		String wrong = ink.equals("赤") ? "青" : "赤";
		click(right ? ink : wrong);
	}

	private void startRound(String name) throws Exception {
		click("始める");
		fx(() -> nameField().setText(name));
		click("スタート");
	}

	/** Answers right until the result shows, and returns the result time as shown. */
	private String playToResult() throws Exception {
		while (root.getCenter() instanceof ImageView) answer(true);
		// The actual text is the failure message. The substring keeps only the time, such as
		// "3.21秒".
		assertTrue(centreText(), centreText().matches("結果：[0-9.]+秒"));
		return centreText().substring("結果：".length());
	}

	/** The ranking screen's five rows (name and time), opened from the title and closed again. */
	private String ranking() throws Exception {
		click("ランキング");
		StringBuilder sb = new StringBuilder();
		for (int row = 1; row <= 5; row++) {
			for (int col = 1; col <= 2; col++) {
				for (Node n : ((GridPane) root.getCenter()).getChildren()) {
					// Only rows 1 to 5 and columns 1 and 2 are read. Every child needs both
					// indices set, because the Integer values are unboxed for the comparison.
					if (GridPane.getColumnIndex(n) == col && GridPane.getRowIndex(n) == row) {
						sb.append(((Label) n).getText()).append(col == 1 ? " " : "|");
					}
				}
			}
		}
		// Closing the screen returns to the title, so later clicks find the title buttons.
		click("戻る");
		return sb.toString();
	}

	private void goHomeFromResult() throws Exception {
		click("ホームに戻る");
		// Leaving the result screen asks for confirmation first; this click confirms.
		click("はい");
	}

	@Test
	public void startShowsTitleAndMenuButtons() {
		assertEquals("何色？", stage.getTitle());
		assertEquals(600, stage.getWidth(), 0);
		assertEquals("何色？", centreText());
		assertEquals("遊び方/始める/ランキング/", buttons());
	}

	@Test
	public void howToShowsImageAndBackReturnsToTitle() throws Exception {
		click("遊び方");
		assertTrue(imageUrl().endsWith("howto.png"));
		click("戻る");
		assertEquals("何色？", centreText());
		assertEquals("遊び方/始める/ランキング/", buttons());
	}

	@Test
	public void rankingShowsFivePlaceholdersAndBackReturnsToTitle() throws Exception {
		assertEquals(NO_NAME.repeat(5), ranking());
		assertEquals("何色？", centreText());
	}

	@Test
	public void startRefusesEmptyNameCancelsAndStartsWithName() throws Exception {
		click("始める");
		assertEquals("10文字以内", nameField().getPromptText());
		click("スタート");
		// The prompt is still readable because the empty name kept the form on screen.
		assertEquals("10文字以内", nameField().getPromptText());
		click("キャンセル");
		assertEquals("何色？", centreText());
		startRound("taro");
		assertTrue(imageUrl().matches(".*(aka|ao|midori)(red|blue|green)\\.png"));
		assertEquals("0/10", score());
	}

	@Test
	public void playScoresAnswersAndRanksTimesInOrder() throws Exception {
		startRound("slow");
		answer(false);
		assertEquals("-1/10", score());
		// One wrong answer drops the score to -1, so this round needs eleven right answers. The
		// pause makes it slower than the next round.
		Thread.sleep(500);
		String slowTime = playToResult();
		goHomeFromResult();
		assertEquals("slow " + slowTime + "|" + NO_NAME.repeat(4), ranking());

		startRound("fast");
		String fastTime = playToResult();
		goHomeFromResult();
		// Rows sort by ascending time, so the faster round is listed first.
		assertEquals("fast " + fastTime + "|slow " + slowTime + "|" + NO_NAME.repeat(3), ranking());
	}

	@Test
	public void eachOfTheNineQuestionsIsAnsweredByItsInk() throws Exception {
		startRound("taro");
		Set<String> answered = new HashSet<>();
		// Each right answer is undone by a wrong one, so the score never reaches 10. The loop
		// stops after nine distinct images or 1000 tries.
		for (int i = 0; answered.size() < 9 && i < 1000; i++) {
			String url = imageUrl();
			answer(true);
			assertEquals(url, "1/10", score());
			answered.add(url);
			answer(false);
			assertEquals("0/10", score());
		}
		assertEquals(9, answered.size());
	}

	@Test
	public void resultAsksBeforeHomeAndNextRoundStartsFromZero() throws Exception {
		startRound("taro");
		String time = playToResult();
		click("ホームに戻る");
		assertEquals("ホームに戻りますか？", centreText());
		click("キャンセル");
		// Cancel returns to the unchanged result text.
		assertEquals("結果：" + time, centreText());
		goHomeFromResult();
		assertEquals("何色？", centreText());
		assertEquals("遊び方/始める/ランキング/", buttons());
		click("始める");
		click("スタート");
		assertEquals("0/10", score());
	}

	@Test
	public void menuReturnsHomeDuringPlayAndResetsScore() throws Exception {
		startRound("taro");
		answer(true);
		assertEquals("1/10", score());
		MenuBar bar = (MenuBar) ((VBox) root.getTop()).getChildren().get(0);
		// Fires the first item of the first menu while a round is under way.
		fx(bar.getMenus().get(0).getItems().get(0)::fire);
		assertEquals("何色？", centreText());
		startRound("taro");
		assertEquals("0/10", score());
	}
}
