/*
 * Checks single rules of each game by forcing canvas fields to edge values and then calling its
 * handlers, handleTap, playReaction, updateLaneGame and generateTargets, directly, bypassing keys
 * and timing. The storage helper is tested apart through save, overwrite, delete and
 * delete-before-open. Each test reaches its game with Phone.start, menu and game, then does setup,
 * call and asserts in one hold of the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;

import org.junit.Test;

/**
 * The rules, branches and error paths that the jobs rest on, each through a new start of the
 * MIDlet in MicroEmulator. The canvas is held while a rule is checked, so that its own thread
 * paints no frame in between.
 */
public class RulesTest {
	@Test
	public void tapsLowerTheGaugeAtComboThresholdsAndAMissAt96EndsGame1() throws Exception {
		Phone p = Phone.start().menu().game(1);
		int[] heads = (int[]) p.get("tapSequence");
		synchronized (p.canvas) {
			// With combo 49 and gauge 30 a hit takes the gauge down to 19.
			p.set("comboCount", 49);
			p.set("progressValue", 30);
			p.call("handleTap", heads[0]);
			assertEquals(19, p.i("progressValue"));
			// tapState is cleared before every call so each tap is taken.
			p.set("tapState", 0);
			p.set("comboCount", 99);
			// With combo 99 and gauge 5 a hit would go below zero, and the gauge stops at 0.
			p.set("progressValue", 5);
			p.call("handleTap", heads[0]);
			assertEquals(0, p.i("progressValue"));

			// a missed head stays the one to hit, and the first hit after a miss starts no combo
			p.set("tapState", 0);
			int head = heads[0];
			p.call("handleTap", (head + 1) % 3);
			p.call("handleTap", head);
			// Two earlier hits plus this one make 3.
			assertEquals(3, p.i("score"));
			assertEquals(0, p.i("comboCount"));

			p.set("tapState", 0);
			// A miss at gauge 96 ends the game and clears the gauge.
			p.set("progressValue", 96);
			p.call("handleTap", (heads[0] + 1) % 3);
			assertEquals(4, p.i("subState"));
			assertEquals(0, p.i("progressValue"));
		}
	}

	@Test
	public void game2ChargesEachPartLeftAndScoresAPlainCharacter() throws Exception {
		Phone p = Phone.start().menu().game(2);
		int[] parts = (int[]) p.get("reactionSlots");
		synchronized (p.canvas) {
			p.set("progressValue", 0);
			// Parts 1 to 4 hold 3, 0, 2, 0; reaction 6 with two parts left raises the gauge to 10,
			// sets reactionKind 2 and scores nothing.
			System.arraycopy(new int[] { 1, 3, 0, 2, 0 }, 0, parts, 0, 5);
			p.call("playReaction", 6);
			assertEquals(10, p.i("progressValue"));
			assertEquals(2, p.i("reactionKind"));
			assertEquals(0, p.i("score"));

			System.arraycopy(new int[] { 0, 0, 0, 0, 0 }, 0, parts, 0, 5);
			// A character with no parts left gives reactionKind 3 and scores 1.
			p.call("playReaction", 6);
			assertEquals(3, p.i("reactionKind"));
			assertEquals(1, p.i("score"));

			System.arraycopy(new int[] { 1, 1, 1, 0, 0 }, 0, parts, 0, 5);
			// Reaction 7 with slots 0 to 2 set raises the gauge from 10 to 25.
			p.call("playReaction", 7);
			assertEquals(25, p.i("progressValue"));

			// While paused (subState 3) playReaction changes neither gauge nor score.
			p.set("subState", 3);
			p.call("playReaction", 6);
			assertEquals(25, p.i("progressValue"));
			assertEquals(1, p.i("score"));
		}
	}

	@Test
	public void laneWindowsAreOpenIntervalsAndEachTargetCountsOnce() throws Exception {
		Phone p = Phone.start().menu().game(3);
		int[][] upper = (int[][]) p.get("rightLanes");
		int[][] lower = (int[][]) p.get("leftLanes");
		synchronized (p.canvas) {
			for (int index = 0; index < 6; index++) {
				// Kind 3 everywhere except lane 0 of each side, which holds kind 0 exactly on its
				// window edges, x 40 upper and 112 lower.
				upper[index][1] = 3;
				lower[index][1] = 3;
			}
			upper[0][0] = 40;
			upper[0][1] = 0;
			lower[0][0] = 112;
			lower[0][1] = 0;
			// Modes 1 to 3 each set eventKind to the mode and score nothing at the edges.
			for (int mode = 1; mode < 4; mode++) {
				p.call("updateLaneGame", mode);
				assertEquals(mode, p.i("eventKind"));
			}
			assertEquals(0, p.i("score"));

			// One pixel inside each edge the target scores: the upper one once over two calls, the
			// lower one on mode 2 with eventKind 5.
			upper[0][0] = 41;
			lower[0][0] = 111;
			p.call("updateLaneGame", 1);
			assertEquals(4, p.i("eventKind"));
			p.call("updateLaneGame", 1);
			assertEquals(1, p.i("score"));
			p.call("updateLaneGame", 2);
			assertEquals(5, p.i("eventKind"));
			assertEquals(2, p.i("score"));

			for (int life = 3; life > 0; life--) {
				// Lower lane 0 takes kinds 2, 1, 2 over three calls, which drop lives to 0 and
				// reset the combo; the next frame ends the game.
				lower[0][1] = 1 + life % 2;
				p.call("updateLaneGame", 2);
			}
			assertEquals(0, p.i("lives"));
			assertEquals(0, p.i("comboCount"));
			p.frame();
			assertEquals(4, p.i("subState"));
		}
	}

	@Test
	public void theCatcherTakesOnlyWhatIsUnderItAndAStandardOneCostsALife() throws Exception {
		Phone p = Phone.start().menu().game(4);
		int[][] row = (int[][]) p.get("columnLanes");
		synchronized (p.canvas) {
			// All lanes are kind 0 and spread from x 80 in steps of 20, so only lane 0 is near the
			// catcher.
			for (int index = 0; index < 6; index++) {
				row[index][0] = 0;
				row[index][1] = 80 + 20 * index;
			}
			p.set("progressValue", 0);
			// two frames move it 6 px before the catcher, at 40, takes x 20 to 38
			row[0][1] = 25;
			p.key(Phone.FIRE);
			p.play(() -> p.i("dropState") == 0);
			assertEquals(0, row[0][0]);
			assertEquals(4, p.i("lives"));

			// From x 26 lane 0 ends with kind 9, costing another life and putting 10 on the gauge,
			// still with no score.
			row[0][1] = 26;
			p.key(Phone.FIRE);
			p.play(() -> p.i("dropState") == 0);
			assertEquals(9, row[0][0]);
			assertEquals(3, p.i("lives"));
			assertEquals(10, p.i("progressValue"));
			assertEquals(0, p.i("score"));
		}
	}

	@Test
	public void aPickBeforeTheGridIsShownIsIgnoredAndEveryRoundHasDistinctOddCells() throws Exception {
		Phone p = Phone.start().menu().game(5);
		// The game is run out and replayed so the grid is shown (selectStage 2) before dropArmed,
		// when picks are not taken.
		p.play(() -> p.i("subState") == 4);
		int[][] cells = (int[][]) p.get("cellValues");
		synchronized (p.canvas) {
			p.key(Phone.STAR);
			p.play(() -> p.i("selectStage") == 2);
			int odd = 0;
			while (cells[odd][1] == 0) {
				odd++;
			}
			// The odd cell keeps its flag and the score stays 0.
			p.key('1' + odd);
			assertEquals(1, cells[odd][1]);
			assertEquals(0, p.i("score"));

			// generateTargets(13) is checked for exactly three odd cells, one image for all odd
			// cells and another, different one for all normal cells.
			p.call("generateTargets", 13);
			int count = 0;
			int[] images = new int[2];
			for (int cell = 0; cell < 9; cell++) {
				count += cells[cell][1];
				// images is indexed by the flag, so it ends holding the last image seen for each
				// kind.
				images[cells[cell][1]] = cells[cell][0];
			}
			for (int cell = 0; cell < 9; cell++) {
				assertEquals(images[cells[cell][1]], cells[cell][0]);
			}
			assertNotEquals(images[0], images[1]);
			assertEquals(3, count);
		}
	}

	@Test
	public void theRecordStoreSavesOverwritesDeletesAndReadsAMissingStoreAsEmpty() throws Exception {
		Phone p = Phone.start();
		Object storage = p.get("storage");
		Class<?> type = storage.getClass();
		// A record in a store never written reads as null.
		assertNull(Phone.invoke(type, storage, "loadRecord", "test", 1));
		Phone.invoke(type, storage, "saveRecord", "test", "first".getBytes());
		assertEquals("first", new String((byte[]) Phone.invoke(type, storage, "loadRecord", "test", 1)));
		Phone.invoke(type, storage, "saveRecord", "test", "second".getBytes());
		assertEquals("second", new String((byte[]) Phone.invoke(type, storage, "loadRecord", "test", 1)));
		Phone.invoke(type, storage, "deleteRecord", "test");
		assertNull(Phone.invoke(type, storage, "loadRecord", "test", 1));

		// a new helper deletes a store before it has opened any
		Constructor<?> fresh = type.getDeclaredConstructor();
		fresh.setAccessible(true);
		Phone.invoke(type, fresh.newInstance(), "deleteRecord", "test");
	}
}
