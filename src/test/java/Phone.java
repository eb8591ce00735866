/*
 * Hosts one run of the game for the tests: start launches MicroEmulator's Headless host and polls
 * until a new MIDlet shows a displayable, which becomes the canvas. Every later helper reaches
 * that canvas and the MidiPlayer class by reflection, reading and writing private fields and
 * invoking methods by name. Keys go straight to keyPressed and frames are painted onto an
 * off-screen image on the calling thread, so play advances the game without the canvas's own
 * thread, while await and awaitSwitch poll what that thread does. menu, game and pick chain these
 * into the routes the tests share.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game as a phone does: MicroEmulator's Headless host loads Midlet from target/classes
 * with an in-memory record store. The game's classes come from the MIDlet class loader, so the
 * canvas and MidiPlayer are reached by reflection.
 */
public class Phone {
	/**
	 * Soft keys, arrows and FIRE use negative codes; STAR and HASH are the character codes of '*'
	 * and '#'.
	 */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, FIRE = -5, STAR = 42, HASH = 35;

	final MIDlet midlet;
	final Object canvas;
	final Class<?> midi;
	/**
	 * Off-screen 176 by 220 target for the frames the tests paint themselves.
	 */
	final Graphics screen = Image.createImage(176, 220).getGraphics();

	Phone(MIDlet midlet, Object canvas) throws Exception {
		this.midlet = midlet;
		this.canvas = canvas;
		// MidiPlayer must come from the canvas's class loader; the same name loaded by the test's
		// loader would be a separate class with its own static fields.
		midi = canvas.getClass().getClassLoader().loadClass("MidiPlayer");
	}

	/** A new start of the MIDlet, with an empty record store. */
	static Phone start() throws Exception {
		// Remembers the MIDlet current before launch so one left by an earlier test is not taken
		// for the new one; 200 polls of 50 ms allow 10 s.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] { "--rms", "memory", "--appclasspath", "target/classes", "Midlet" });
		for (int wait = 0; wait < 200; wait++) {
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			Object current = midlet == null || midlet == before ? null : Display.getDisplay(midlet).getCurrent();
			if (current != null) {
				return new Phone(midlet, current);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the MIDlet showed no canvas");
	}

	static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	Object get(String name) throws Exception {
		return field(canvas.getClass(), name).get(canvas);
	}

	int i(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	/**
	 * Byte fields need setByte, because Field.setInt on a byte field throws
	 * IllegalArgumentException.
	 */
	void set(String name, int value) throws Exception {
		Field f = field(canvas.getClass(), name);
		if (f.getType() == byte.class) {
			f.setByte(canvas, (byte) value);
		} else {
			f.setInt(canvas, value);
		}
	}

	int[] stats() throws Exception {
		return (int[]) get("stats");
	}

	Object call(String name, Object... args) throws Exception {
		return invoke(canvas.getClass(), canvas, name, args);
	}

	Object midi(String name, Object... args) throws Exception {
		return invoke(midi, null, name, args);
	}

	/**
	 * Takes the first declared method with the name and number of arguments, so same-arity
	 * overloads are not told apart and inherited methods are not found; boxed arguments are
	 * unboxed by reflection.
	 */
	static Object invoke(Class<?> type, Object target, String name, Object... args) throws Exception {
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	int track() throws Exception {
		return midi.getField("currentTrack").getInt(null);
	}

	String record() throws Exception {
		// Reads record 1 of store "wdb" through the canvas's own storage helper; null when there
		// is no record.
		byte[] data = (byte[]) invoke(get("storage").getClass(), get("storage"), "loadRecord", "wdb", 1);
		return data == null ? null : new String(data);
	}

	void key(int code) throws Exception {
		call("keyPressed", code);
	}

	void frame() throws Exception {
		call("paint", screen);
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** Paints frames, as the canvas' thread does, until the check holds. */
	void play(Check check) throws Exception {
		// Fails after 5000 painted frames, so a check that never holds cannot hang the test.
		for (int frames = 0; !check.holds(); frames++) {
			if (frames > 5000) {
				fail("not reached in 5000 frames");
			}
			frame();
		}
	}

	/**
	 * Held on the canvas monitor so the check never sees fields halfway through a frame of the
	 * canvas's thread.
	 */
	boolean holds(Check check) throws Exception {
		synchronized (canvas) {
			return check.holds();
		}
	}

	/** Waits for a change that the canvas' own thread makes, looking only between frames. */
	void await(Check check) throws Exception {
		// At most about 100 polls of 100 ms, so 10 s.
		for (int wait = 0; !holds(check); wait++) {
			if (wait > 100) {
				fail("not reached in 10 s");
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Waits until the canvas' thread has carried out the switch that pauseRequested asks for, and
	 * keys are taken again.
	 */
	void awaitSwitch(int screenState, int subState) throws Exception {
		await(() -> !(Boolean) get("pauseRequested") && (Boolean) get("canInput")
				&& i("screenState") == screenState && i("subState") == subState);
	}

	/** From the logo through the title and a skipped opening to the main menu. */
	Phone menu() throws Exception {
		play(() -> i("screenState") == 1);
		// '5' leaves the title and HASH skips the opening straight to the main menu.
		key('5');
		key(HASH);
		return this;
	}

	/** In game 5, once the grid is armed, picks every odd cell, or else one normal cell. */
	void pick(boolean odd) throws Exception {
		// Cells count only when selectStage is 2 and dropArmed is set; cell n takes key '1' + n.
		play(() -> i("selectStage") == 2 && (Boolean) get("dropArmed"));
		synchronized (canvas) {
			int[][] cells = (int[][]) get("cellValues");
			int[] picks = new int[9];
			int count = 0;
			for (int cell = 0; cell < 9; cell++) {
				// Flag 1 marks an odd cell; in normal mode only the first cell with flag 0 is
				// picked.
				if ((cells[cell][1] == 1) == odd) {
					picks[count++] = cell;
				}
			}
			for (int pick = 0; pick < (odd ? count : 1); pick++) {
				key('1' + picks[pick]);
			}
		}
	}

	/** From the main menu through game select to the given game (1-5) in play. */
	Phone game(int number) throws Exception {
		// '1' opens game select and the digit starts that game; frames run until subState 1.
		key('1');
		key('0' + number);
		play(() -> i("subState") == 1);
		return this;
	}
}
