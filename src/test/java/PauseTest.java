import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Hiding the canvas or pausing the MIDlet stops sound and timers; showing it resumes them, shifted. */
public class PauseTest
{
	@Test
	public void hidingStopsSoundAndTimersAndShowingResumesThem() throws Exception
	{
		Phone.start();
		Phone.waitState(4);
		long shown = System.currentTimeMillis();
		Thread.sleep(1000);
		Phone.call(Phone.canvas(), "hideNotify");
		Thread.sleep(3000);
		assertEquals(4, Phone.state());
		Phone.call(Phone.canvas(), "showNotify");
		// the splash ends by itself 10 s after it came, plus the 3 s it was hidden
		Phone.waitState(21);
		long splash = System.currentTimeMillis() - shown;
		assertTrue("the splash lasted " + splash + " ms", splash >= 12800 && splash < 15000);

		Phone.waitState(1);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitMenu(2);
		assertEquals(5, Phone.get("Screen", "currentIndex"));
		Phone.call(Phone.canvas(), "hideNotify");
		assertEquals(-1, Phone.get("Screen", "currentIndex"));
		Phone.call(Phone.canvas(), "showNotify");
		// minimising and restoring the emulator's window pauses and starts the MIDlet
		MIDletAccess access = MIDletBridge.getMIDletAccess((MIDlet) Phone.get("CMIDlet", "instance"));
		access.pauseApp();
		access.startApp();
		Thread.sleep(500);
		Phone.choose(1);
		Phone.waitState(20);
	}
}
