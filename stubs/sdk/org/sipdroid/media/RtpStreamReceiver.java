// Stand-in for the embedded SIP phone engine's audio receiver (org.sipdroid.media.RtpStreamReceiver):
// only the speaker mode the engine's speaker(int) sets and the call screen reads.
package org.sipdroid.media;

import android.media.AudioManager;

public class RtpStreamReceiver {
	/** MODE_IN_CALL: earpiece; MODE_NORMAL: loudspeaker. */
	public static int speakermode = AudioManager.MODE_IN_CALL;
}
