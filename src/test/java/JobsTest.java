import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * One test a job of the game, each through a new start of the MIDlet in MicroEmulator.
 */
public class JobsTest {
	@Test
	public void startShowsTheLogoThenTheTitleWithItsTrack() throws Exception {
		Phone p = Phone.start();
		p.await(() -> p.i("introState") == 1);
		assertEquals(176, p.i("loadProgress"));
		assertEquals(0, p.track());
	}

	/** Ends game 5 by picking a normal cell, once the grid is armed. */
	static void pickNormalCell(Phone p) throws Exception {
		p.play(() -> p.i("selectStage") == 2 && (Boolean) p.get("dropArmed"));
		int[][] cells = (int[][]) p.get("cellValues");
		int cell = 0;
		while (cells[cell][1] == 1) {
			cell++;
		}
		p.key('1' + cell);
	}

	@Test
	public void aGameEndingVibratesThePhoneWhenTheSettingIsOn() throws Exception {
		Phone p = Phone.start();
		final Device device = DeviceFactory.getDevice();
		final List<Object> vibrations = new ArrayList<Object>();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations.add(args[0]);
					}
					return method.getName().equals("init") ? null : method.invoke(device, args);
				}));
		p.menu().game(5);
		pickNormalCell(p);
		assertEquals(4, p.i("subState"));
		assertEquals("[2000]", vibrations.toString());

		p.stats()[6] = 0;
		p.key(Phone.STAR);
		p.play(() -> p.i("subState") == 1);
		pickNormalCell(p);
		assertEquals(4, p.i("subState"));
		assertEquals("[2000]", vibrations.toString());
	}

	@Test
	public void theTrackCheckReportsATrackThatCannotBeRead() throws Exception {
		Phone p = Phone.start();
		String[] names = (String[]) p.midi.getField("trackNames").get(null);
		PrintStream err = System.err;
		ByteArrayOutputStream reports = new ByteArrayOutputStream();
		System.setErr(new PrintStream(reports, true));
		try {
			p.midi("checkTrackNames");
			assertEquals("", reports.toString());
			names[9] = "w7";
			p.midi("checkTrackNames");
			assertTrue(reports.toString(), reports.toString().contains("/w7.mid"));
		} finally {
			System.setErr(err);
			names[9] = "w6";
		}
	}
}
