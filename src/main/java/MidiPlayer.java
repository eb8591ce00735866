/*
 * Plays MIDI tracks stored as classpath resources, picking each one by its index in trackNames,
 * whose matching entry in trackLengths gives the byte count expected for it. One static Player is
 * shared by all callers, and currentTrack tells whether it is open: -1 means nothing is playing.
 * playTrack always calls stopTrack before it creates a new player, so only one track plays at a
 * time.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
	//------ Music names ------//
	public static final String[] trackNames = new String[] 
    																{"title", "ok", "move", "select", 
																    "w10", "w19", "w21", "w22", "w3", 
       																 "w6", "logo", "w23", "w24", "combo",
																    "gg", "w15"};
	//------ Track lengths ------//
	public static final int[] trackLengths = new int[] 
	     															{204, 20, 23, 24, 18, 23, 22, 23, 39, 16, 30, 20, 18, 35, 62, 61};
	
	protected static Player player = null;
	public static int currentTrack = -1;
	
	public static byte[] readResource(String filename,int sizeBuffer) {
		byte[] buf = new byte[sizeBuffer];
		try {
			// The path starts with "/", so it is looked up from the classpath root. A missing file
			// gives a null stream, and the read then throws, so the method returns null.
			InputStream is = filename.getClass().getResourceAsStream(filename);
			is.read(buf);
			is.close();
		} catch (Exception e) {
			return null;
		}
		return buf;
	}
	
	public static void checkTrackNames() {
		try {
			for (int i = 0; i < trackNames.length; i++) {
				// The loop stops at the first track that cannot be read, and only that track's
				// stack trace is printed.
				if (readResource("/" + trackNames[i] + ".mid", trackLengths[i]) == null) {
					throw new Exception("/" + trackNames[i] + ".mid cannot be read");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void playTrack(int soundSetting, int idTrack) {
		try {
			// With the sound setting 0, whatever is playing is left untouched.
			if (soundSetting != 0) {
				stopTrack();
				player = Manager.createPlayer(
						("/"+trackNames[idTrack]+".mid").getClass().
						getResourceAsStream(
								"/"+trackNames[idTrack]+".mid"), "audio/midi");
				currentTrack = idTrack;
				// A loop count of 1 plays the track once.
				player.setLoopCount(1);
				player.start();
			}  
		} catch (Exception e) {}
	}
	
	public static void stopTrack() {
		try {
			// The -1 check keeps stop and close from being called when no player has been created.
			if (currentTrack != -1) {
				player.stop();
				player.close();
				currentTrack = -1;
			}
		} catch (Exception e) {}
	}
}
