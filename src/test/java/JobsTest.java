import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
}
