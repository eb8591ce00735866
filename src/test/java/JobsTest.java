/*
 * Drives the game through whole user journeys, each test starting a fresh MIDlet with Phone.start
 * and then sending key codes and painting frames by reflection. Phone.menu and Phone.game chain
 * the usual route from logo to main menu to a running game, so a test begins where its journey
 * starts. Checks read the canvas's private fields (screenState, subState, score, progressValue and
 * others), MidiPlayer's static currentTrack and the saved settings record. Blocks that set up and
 * assert several fields hold the canvas monitor, so the canvas's own thread cannot paint a frame
 * between a key and its check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * One test a job of the game, each through a new start of the MIDlet in MicroEmulator.
 */
public class JobsTest {
	@Test
	public void startShowsTheLogoThenTheTitleWithItsTrack() throws Exception {
		Phone p = Phone.start();
		// Uses await rather than play because no frame is painted here: the canvas's own thread
		// must reach screen 1 by itself, by which time the load counter has reached 176 and track
		// 0 is playing.
		p.await(() -> p.i("screenState") == 1);
		assertEquals(176, p.i("loadProgress"));
		assertEquals(0, p.track());
	}

	@Test
	public void theFirstStartWritesTheSettingsAndALaterStartReadsThem() throws Exception {
		Phone p = Phone.start();
		// On a fresh in-memory store the first start has already written eight slash-terminated
		// values to record 1 of store "wdb".
		assertEquals("0/0/0/0/0/1/1/0/", p.record());
		Object storage = p.get("storage");
		Phone.invoke(storage.getClass(), storage, "saveRecord", "wdb", "7/0/0/0/3/0/1/0/".getBytes());
		// A second canvas built with the same MIDlet reads the record in its constructor, so its
		// stats array holds the eight numbers just saved, parsed in order.
		Object again = p.canvas.getClass().getConstructor(p.midlet.getClass()).newInstance(p.midlet);
		assertEquals("[7, 0, 0, 0, 3, 0, 1, 0]", Arrays.toString((int[]) Phone.field(again.getClass(),
				"stats").get(again)));
	}

	@Test
	public void theTitleLeadsToTheOpeningAndItsEndToTheMenu() throws Exception {
		Phone p = Phone.start();
		// Frames are painted on the test thread until the title shows; key '5' then opens the
		// opening with track 15, where '1' is ignored until introPhase 2, introStep 1.
		p.play(() -> p.i("screenState") == 1);
		p.key('5');
		assertEquals(2, p.i("screenState"));
		assertEquals(15, p.track());
		p.key('1');
		assertEquals(2, p.i("screenState"));
		p.play(() -> p.i("introPhase") == 2 && p.i("introStep") == 1);
		p.key('1');
		// From the end of the opening, '1' reaches the main menu (screen 3) and stops the music,
		// leaving currentTrack at -1.
		assertEquals(3, p.i("screenState"));
		assertEquals(-1, p.track());
	}

	@Test
	public void theMainMenuWrapsAndOpensTheEntryUnderTheCursor() throws Exception {
		// The cursor has six entries, 0 to 5, and wraps both ways: DOWN 0 to 1, UP 1 to 0, UP 0 to
		// 5, DOWN 5 to 0, then UP back to 5, whose entry FIRE opens as screen 10.
		Phone p = Phone.start().menu();
		p.key(Phone.DOWN);
		assertEquals(1, p.i("menuCursor"));
		p.key(Phone.UP);
		p.key(Phone.UP);
		assertEquals(5, p.i("menuCursor"));
		p.key(Phone.DOWN);
		assertEquals(0, p.i("menuCursor"));
		p.key(Phone.UP);
		p.key(Phone.FIRE);
		assertEquals(10, p.i("screenState"));
	}

	@Test
	public void gameSelectWrapsStartsTheChosenGameAndGoesBack() throws Exception {
		Phone p = Phone.start().menu();
		// Five games, cursor 0 to 4: LEFT from 0 wraps to 4, RIGHT from 4 wraps to 0, and
		// SOFT_RIGHT goes back to the main menu.
		p.key('1');
		assertEquals(4, p.i("screenState"));
		p.key(Phone.LEFT);
		assertEquals(4, p.i("gameCursor"));
		p.key(Phone.RIGHT);
		assertEquals(0, p.i("gameCursor"));
		p.key(Phone.SOFT_RIGHT);
		assertEquals(3, p.i("screenState"));
		p.key('1');
		p.key(Phone.RIGHT);
		p.key(Phone.RIGHT);
		// Reopened with cursor 0, two RIGHTs select 2 and SOFT_LEFT starts it: screen 5, gameMode
		// 2, subState 0 until frames bring it to 1.
		p.key(Phone.SOFT_LEFT);
		assertEquals(5, p.i("screenState"));
		assertEquals(2, p.i("gameMode"));
		assertEquals(0, p.i("subState"));
		p.play(() -> p.i("subState") == 1);
	}

	@Test
	public void game1ScoresHitsCountsCombosAndEndsOnAFullGauge() throws Exception {
		Phone p = Phone.start().menu().game(1);
		int[] heads = (int[]) p.get("tapSequence");
		synchronized (p.canvas) {
			// Key '1' plus the head's index hits it; two hits in a row give score 2 and combo 2.
			p.key('1' + heads[0]);
			p.frame();
			p.key('1' + heads[0]);
			p.frame();
			assertEquals(2, p.i("score"));
			assertEquals(2, p.i("comboCount"));
			int gauge = p.i("progressValue");
			// The next head index, modulo 3, is always a wrong key, which adds 5 to the gauge and
			// resets the combo.
			p.key('1' + (heads[0] + 1) % 3);
			assertEquals(gauge + 5, p.i("progressValue"));
			assertEquals(0, p.i("comboCount"));
		}
		p.play(() -> p.i("subState") == 4);
	}

	@Test
	public void game2ScoresAnApprovedCleanCharacterAndEndsOnAFullGauge() throws Exception {
		Phone p = Phone.start().menu().game(2);
		int[] parts = (int[]) p.get("reactionSlots");
		synchronized (p.canvas) {
			// Keys 1, 2, 4 and 5 clear parts 1 to 4; only parts that are set are cleared, so '6'
			// then finds a clean character, scoring 1 without touching the gauge.
			int[] keys = { '1', '2', '4', '5' };
			for (int part = 1; part < 5; part++) {
				if (parts[part] != 0) {
					p.key(keys[part - 1]);
				}
			}
			p.key('6');
			assertEquals(1, p.i("score"));
			assertEquals(0, p.i("progressValue"));
		}
		p.play(() -> p.i("reactionKind") == 0);
		synchronized (p.canvas) {
			// part 3 is left plain until the score passes 10, so key 4 finds nothing to clear
			p.key('4');
			assertEquals(5, p.i("progressValue"));
		}
		p.play(() -> p.i("subState") == 4);
		assertEquals(1, p.i("score"));
	}

	@Test
	public void game3ScoresTargetsInTheirWindowsAndEnds() throws Exception {
		Phone p = Phone.start().menu().game(3);
		int[][] upper = (int[][]) p.get("rightLanes");
		synchronized (p.canvas) {
			// Frames run while the canvas is held; the first upper target is moved until its x
			// drops below 64, where FIRE scores 2 and sets eventKind 8.
			p.play(() -> upper[0][0] < 64);
			p.key(Phone.FIRE);
			assertEquals(2, p.i("score"));
			assertEquals(8, p.i("eventKind"));
		}
		p.play(() -> p.i("subState") == 4);
	}

	@Test
	public void game4MovesTheCatcherAndScoresACaughtVariantOnly() throws Exception {
		Phone p = Phone.start().menu().game(4);
		int[][] row = (int[][]) p.get("columnLanes");
		synchronized (p.canvas) {
			// RIGHT moves the catcher from 40 to 45 and LEFT brings it back, so the drops below
			// fall at 40.
			p.key(Phone.RIGHT);
			assertEquals(45, p.i("playerX"));
			p.key(Phone.LEFT);
			for (int index = 0; index < 6; index++) {
				// Every lane is reset to kind 0 and spread from x 60 in steps of 20; only lane 0
				// gets kind 2 at x 30.
				row[index][0] = 0;
				row[index][1] = 60 + 20 * index;
			}
			row[0][0] = 2;
			row[0][1] = 30;
			// The first drop scores 1 and keeps all 5 lives; the second, over the lanes as the
			// first left them, scores nothing and costs a life.
			p.key(Phone.FIRE);
			p.play(() -> p.i("dropState") == 0);
			assertEquals(1, p.i("score"));
			assertEquals(5, p.i("lives"));
			p.key(Phone.FIRE);
			p.play(() -> p.i("dropState") == 0);
			assertEquals(1, p.i("score"));
			assertEquals(4, p.i("lives"));
		}
	}

	@Test
	public void game5ScoresAFoundRoundAndEndsWhenTheTimerRunsOut() throws Exception {
		Phone p = Phone.start().menu().game(5);
		synchronized (p.canvas) {
			// Picking every odd cell of a round scores 1 and leaves the gauge at 77; letting the
			// timer run out then ends the game with the score unchanged.
			p.pick(true);
			assertEquals(1, p.i("score"));
			assertEquals(77, p.i("progressValue"));
		}
		p.play(() -> p.i("subState") == 4);
		assertEquals(1, p.i("score"));
	}

	@Test
	public void theResultSavesANewBestAndOffersReplayAndGameSelect() throws Exception {
		Phone p = Phone.start().menu().game(5);
		// One scoring round then one normal pick ends game 5 with score 1; a best above the stored
		// 0 gives resultStage 2, track 14 and a fifth record value of 1.
		p.pick(true);
		p.pick(false);
		p.play(() -> p.i("resultStage") != 0);
		assertEquals(2, p.i("resultStage"));
		assertEquals(14, p.track());
		assertEquals("0/0/0/0/1/1/1/0/", p.record());
		// STAR replays the same game from subState 0 and score 0; a normal pick at once ends it
		// with 0, which is no new best, so resultStage 1, track 8 and the record stays as it was.
		p.key(Phone.STAR);
		assertEquals(0, p.i("subState"));
		assertEquals(0, p.i("score"));
		p.play(() -> p.i("subState") == 1);
		p.pick(false);
		p.play(() -> p.i("resultStage") != 0);
		assertEquals(1, p.i("resultStage"));
		assertEquals(8, p.track());
		assertEquals("0/0/0/0/1/1/1/0/", p.record());
		// '0' leaves the result for game select.
		p.key('0');
		assertEquals(4, p.i("screenState"));
	}

	@Test
	public void pauseStopsTheGameAndResumingRestoresItsSpeed() throws Exception {
		Phone p = Phone.start().menu().game(3);
		int[][] upper = (int[][]) p.get("rightLanes");
		synchronized (p.canvas) {
			// While paused (subState 3) a frame does not move the lane and FIRE does not score,
			// and after that frame no repaint is pending.
			p.key(Phone.SOFT_LEFT);
			assertEquals(3, p.i("subState"));
			int x = upper[0][0];
			p.frame();
			p.key(Phone.FIRE);
			p.frame();
			assertEquals(x, upper[0][0]);
			assertEquals(0, p.i("score"));
			assertFalse((Boolean) p.get("needRepaint"));
			// Resuming returns to subState 1 with scrollSpeed 3.
			p.key(Phone.SOFT_LEFT);
			assertEquals(1, p.i("subState"));
			assertEquals(3, p.i("scrollSpeed"));
		}
	}

	@Test
	public void theInGameMenuReturnsToTheSameRoundOrToTheMainMenu() throws Exception {
		Phone p = Phone.start().menu().game(1);
		int[] heads = (int[]) p.get("tapSequence");
		p.key('1' + heads[0]);
		// hideNotify only asks for the in-game menu; awaitSwitch waits for the canvas's thread to
		// carry it out before any key is sent, since keys sent earlier would not be taken.
		p.call("hideNotify");
		p.awaitSwitch(3, 2);
		p.key('1');
		// Both '1' and FIRE return to the same round with its score of 1 intact.
		p.awaitSwitch(5, 1);
		assertEquals(1, p.i("score"));
		p.key(Phone.SOFT_RIGHT);
		p.awaitSwitch(3, 2);
		p.key(Phone.FIRE);
		assertEquals(5, p.i("screenState"));
		assertEquals(1, p.i("score"));
		p.key(Phone.SOFT_RIGHT);
		p.awaitSwitch(3, 2);
		// Help ('2') and settings ('3') open from the in-game menu; SOFT_RIGHT from settings
		// returns to the in-game menu with subState 2, and '4' goes to the main menu with subState
		// 0.
		p.key('2');
		assertEquals(6, p.i("screenState"));
		p.key(Phone.SOFT_RIGHT);
		p.key('3');
		assertEquals(7, p.i("screenState"));
		p.key(Phone.SOFT_RIGHT);
		assertEquals(2, p.i("subState"));
		p.key('4');
		assertEquals(3, p.i("screenState"));
		assertEquals(0, p.i("subState"));
	}

	@Test
	public void helpShowsEachGamesPagesAndReturns() throws Exception {
		Phone p = Phone.start().menu();
		// In help, LEFT wraps the cursor to 4 and FIRE opens page cursor + 1, here 5; SOFT_RIGHT
		// closes it to page 0.
		p.key('2');
		assertEquals(6, p.i("screenState"));
		p.key(Phone.LEFT);
		assertEquals(4, p.i("gameCursor"));
		p.key(Phone.FIRE);
		assertEquals(5, p.i("helpPage"));
		p.frame();
		p.key(Phone.SOFT_RIGHT);
		assertEquals(0, p.i("helpPage"));
		p.key('4');
		// '4' opens a page with sub-pages; three RIGHTs stop at sub-page 2, LEFT goes to 1, and
		// FIRE closes the page and resets both counters.
		for (int page = 0; page < 3; page++) {
			p.key(Phone.RIGHT);
			p.frame();
		}
		assertEquals(2, p.i("helpSubPage"));
		p.key(Phone.LEFT);
		assertEquals(1, p.i("helpSubPage"));
		p.key(Phone.FIRE);
		assertEquals(0, p.i("helpPage"));
		assertEquals(0, p.i("helpSubPage"));
		p.key(Phone.SOFT_RIGHT);
		assertEquals(3, p.i("screenState"));
	}

	@Test
	public void settingsSwitchTheSoundAndSaveIt() throws Exception {
		Phone p = Phone.start().menu();
		// Settings play track 3; LEFT sets the sixth record value to 0 and saves it at once.
		p.key('3');
		assertEquals(7, p.i("screenState"));
		assertEquals(3, p.track());
		p.key(Phone.LEFT);
		assertEquals("0/0/0/0/0/0/1/0/", p.record());
		p.key(Phone.SOFT_RIGHT);
		assertEquals(3, p.i("screenState"));
		p.key(Phone.DOWN);
		p.key('3');
		assertEquals(3, p.track());
		// RIGHT sets it back to 1, saving it and starting track 2; FIRE leaves without writing
		// anything new.
		p.key(Phone.RIGHT);
		assertEquals(2, p.track());
		assertEquals("0/0/0/0/0/1/1/0/", p.record());
		p.key(Phone.FIRE);
		assertEquals(3, p.i("screenState"));
		assertEquals("0/0/0/0/0/1/1/0/", p.record());
	}

	@Test
	public void recordsAndRecommendShowAndReturn() throws Exception {
		Phone p = Phone.start().menu();
		// Entry '4' opens screen 8 and '5' screen 9; after one frame of screen 9 no repaint is
		// pending.
		p.key('4');
		assertEquals(8, p.i("screenState"));
		p.frame();
		p.key(Phone.SOFT_RIGHT);
		assertEquals(3, p.i("screenState"));
		p.key('5');
		assertEquals(9, p.i("screenState"));
		p.frame();
		assertFalse((Boolean) p.get("needRepaint"));
		p.key(Phone.SOFT_RIGHT);
		assertEquals(3, p.i("screenState"));
	}

	@Test
	public void theEndingPlaysAndDestroysTheMidlet() throws Exception {
		Phone p = Phone.start();
		p.play(() -> p.i("screenState") == 1);
		p.key('5');
		p.play(() -> p.i("introPhase") == 2 && p.i("introStep") == 1);
		// '2' at the end of the opening goes to screen 10; frames run until MicroEmulator no
		// longer reports this MIDlet as current.
		p.key('2');
		assertEquals(10, p.i("screenState"));
		p.play(() -> MIDletBridge.getCurrentMIDlet() != p.midlet);
	}

	@Test
	public void musicStopsWhenHiddenAndFollowsTheSoundSetting() throws Exception {
		Phone p = Phone.start();
		p.play(() -> p.i("screenState") == 1);
		// hideNotify stops the title track and showNotify starts track 0 again.
		p.call("hideNotify");
		assertEquals(-1, p.track());
		p.call("showNotify");
		assertEquals(0, p.track());
		Object player = Phone.field(p.midi, "player").get(null);
		// playTrack with 1 plays the given track through a new static player object; with 0 it
		// plays nothing and the track stays -1.
		p.midi("playTrack", 1, 13);
		assertEquals(13, p.track());
		assertNotSame(player, Phone.field(p.midi, "player").get(null));
		p.midi("stopTrack");
		assertEquals(-1, p.track());
		p.midi("playTrack", 0, 13);
		assertEquals(-1, p.track());
	}

	@Test
	public void aGameEndingVibratesThePhoneWhenTheSettingIsOn() throws Exception {
		Phone p = Phone.start();
		final Device device = DeviceFactory.getDevice();
		final List<Object> vibrations = new ArrayList<Object>();
		// A proxy Device logs every vibrate argument and passes all other calls to the real
		// device, except init, which returns null.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations.add(args[0]);
					}
					return method.getName().equals("init") ? null : method.invoke(device, args);
				}));
		p.menu().game(5);
		// A normal pick at once ends game 5 and vibrates once for 2000.
		p.pick(false);
		assertEquals(4, p.i("subState"));
		assertEquals("[2000]", vibrations.toString());

		// With stats[6] cleared, a second game end adds no vibration to the log.
		p.stats()[6] = 0;
		p.key(Phone.STAR);
		p.play(() -> p.i("subState") == 1);
		p.pick(false);
		assertEquals(4, p.i("subState"));
		assertEquals("[2000]", vibrations.toString());
	}

	@Test
	public void theTrackCheckReportsATrackThatCannotBeRead() throws Exception {
		Phone p = Phone.start();
		// trackNames is a static, public array, so changing entry 9 here is seen by
		// checkTrackNames.
		String[] names = (String[]) p.midi.getField("trackNames").get(null);
		PrintStream err = System.err;
		ByteArrayOutputStream reports = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reports, true));
		try {
			p.midi("checkTrackNames");
			assertEquals("", reports.toString());
			// With entry 9 naming a file that cannot be read, the check writes its path, ending in
			// /w7.mid, to System.err.
			names[9] = "w7";
			p.midi("checkTrackNames");
			assertTrue(reports.toString(), reports.toString().contains("/w7.mid"));
		} finally {
			// System.err and the entry are restored even when an assertion fails.
			System.setErr(err);
			names[9] = "w6";
		}
	}
}
