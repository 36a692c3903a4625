/*
 * Covers start-up both on the emulator and in this JVM. It records the loading bar's widths while
 * loading runs, then checks every loaded image, question, dialog and text. It reloads the resource
 * files here through a stream that gives a few bytes per read and compares the result with the
 * emulator's. Last, it follows the splash through the sound message and question to the main menu.
 * start polls until state 4 and notes when that came, which the last test uses to time the splash.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Loading, the splash, the sound message and the sound question. */
public class StartTest
{
	/**
	 * Distinct widths in the order seen, each stored once however many polls saw it.
	 */
	static List<Integer> barWidths = new ArrayList<>();

	static long splashShown;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
		// the loading bar, while the loading screen is up
		while(Phone.state() != 4)
		{
			Object panel = Phone.panel(0);
			// The bar is item 1 of the first panel, read only in state 0 and once the panel holds
			// it.
			if(Phone.state() == 0 && null != panel && (Integer) Phone.field(panel, "count") > 1)
			{
				int width = (Integer) Phone.call(Phone.field(Phone.call(panel, "getItem", 1), "highlightArea"), "getWidth");
				// Only a change is stored, so the test can demand that each width is strictly
				// larger than the one before.
				if(barWidths.isEmpty() || barWidths.get(barWidths.size() - 1) != width)
				{
					barWidths.add(width);
				}
			}
			Thread.sleep(1);
		}
		// Stamped as soon as state 4 appears; the last test counts the splash's 10 s from here.
		splashShown = System.currentTimeMillis();
	}

	static String text(int id)
	{
		return (String) Phone.call("TextResources", "getText", id);
	}

	@Test
	public void loadingGrowsTheBarAndReachesTheSplashWithEveryResource() throws Exception
	{
		// More than three widths, each larger than the last, show the bar grew in steps rather
		// than at once.
		assertTrue(barWidths.toString(), barWidths.size() > 3);
		for(int i = 1; i < barWidths.size(); i++)
		{
			assertTrue(barWidths.toString(), barWidths.get(i) > barWidths.get(i - 1));
		}
		assertEquals(307, Phone.game("loadSteps"));
		Object[] images = (Object[]) Phone.get("GfxResources", "images");
		for(int i = 0; i < 110; i++)
		{
			if(3 == i)
			{
				// Image 3 alone is freed after loading; every other image from 0 to 109 must be
				// present.
				assertNull("the loading screen's image is dropped", images[3]);
			}
			else
			{
				assertNotNull("image " + i, images[i]);
			}
			if(i < 3)
			{
				// the fONT table holds atlas x in one byte
				assertTrue("font atlas " + i, (Integer) Phone.call(images[i], "getWidth") <= 256);
			}
		}
		assertEquals(10, Phone.get("Screen", "loadedCount"));
		assertEquals(165, Phone.get("QuestLoader", "loadedCount"));
		for(int q = 0; q < 165; q++)
		{
			int choices = (Integer) Phone.call("QuestLoader", "getChoiceCount", q);
			assertTrue(choices >= 2 && choices <= 4);
			// The right choice must be a valid index, below the question's choice count of 2 to 4.
			assertTrue((Integer) Phone.call("QuestLoader", "getRightChoice", q) < choices);
			assertTrue((Integer) Phone.call("QuestLoader", "getCategory", q) <= 2);
			assertTrue(text((Integer) Phone.call("QuestLoader", "getQuestionText", q)).length() > 0);
			assertTrue(text((Integer) Phone.call("QuestLoader", "getExplanationText", q)).length() > 0);
			for(int c = 0; c < choices; c++)
			{
				assertTrue(text((Integer) Phone.call("QuestLoader", "getChoiceText", q, c)).length() > 0);
			}
		}
		assertEquals(34, Phone.get("DialogLoader", "loadedCount"));
		for(int d = 0; d < 34; d++)
		{
			// select and then advance until it returns false visits every line of dialog d, and
			// each line needs text and a speaker from 0 to 7.
			Phone.call("DialogLoader", "select", d);
			do
			{
				assertTrue(text((Integer) Phone.call("DialogLoader", "getTextId")).length() > 0);
				int speaker = (Integer) Phone.call("DialogLoader", "getSpeaker");
				assertTrue(speaker >= 0 && speaker <= 7);
			}
			while((Boolean) Phone.call("DialogLoader", "advance"));
		}
		// Text 1 and the default table show the texts and the saved scores were read.
		assertEquals("Back", text(1));
		assertEquals("Ada", ((Object[]) Phone.get("SaveFlags", "names"))[0]);
		assertEquals(60, ((int[]) Phone.get("SaveFlags", "scores"))[4]);
	}

	/** A resource as a packed jar gives it: a few bytes to a read. */
	static InputStream trickle(String name)
	{
		// Wraps the class-path resource so a loader that expects one read to fill its buffer would
		// read wrong data.
		return new FilterInputStream(StartTest.class.getResourceAsStream(name))
		{
			public int read(byte[] into, int offset, int length) throws IOException
			{
				// At most 7 bytes per call, whatever length was asked for.
				return super.read(into, offset, Math.min(length, 7));
			}
		};
	}

	/** This JVM's copy of the loaders, fed a few bytes at a time, holds what the emulator's read whole. */
	static void sameAsTheEmulator(Class<?> loader, String... fields) throws Exception
	{
		for(String name : fields)
		{
			Field field = loader.getDeclaredField(name);
			field.setAccessible(true);
			// Wrapping each value in a one-element array lets deepEquals compare nested arrays by
			// content; the emulator's copy comes through its own class loader via Phone.get.
			assertTrue(name, Arrays.deepEquals(new Object[] {Phone.get(loader.getName(), name)}, new Object[] {field.get(null)}));
		}
	}

	@Test
	public void loadingReadsWholeRecordsAndEveryTextLine() throws Exception
	{
		// loadNext returns true while more remains, so the empty loop body loads the whole file.
		DialogLoader.stream = trickle("/dlg.res");
		while(DialogLoader.loadNext());
		sameAsTheEmulator(DialogLoader.class, "dialogs");
		QuestLoader.stream = trickle("/quest.res");
		while(QuestLoader.loadNext());
		sameAsTheEmulator(QuestLoader.class, "keyTable", "sizes", "lookup", "bounds", "entries");
		Screen.resourceStream = trickle("/snd.res");
		while(new Screen().loadNextSound());
		sameAsTheEmulator(Screen.class, "soundData");

		// Lines end in CRLF with an empty line between, so readLine must give "" for it and null
		// at the end.
		DataInputStream lines = new DataInputStream(new ByteArrayInputStream("1=a\r\n\r\n2=b\r\n".getBytes()));
		assertEquals("1=a", TextResources.readLine(lines, false));
		assertEquals("an empty line", "", TextResources.readLine(lines, false));
		assertEquals("2=b", TextResources.readLine(lines, false));
		assertNull(TextResources.readLine(lines, false));
	}

	@Test
	public void theSplashLeadsToTheSoundMessageTheQuestionAndTheMenu() throws Exception
	{
		Phone.waitState(4);
		Phone.waitUntil("quick start allowed", () -> (Boolean) Phone.game("allowQuickStart"));
		// SELECT skips the splash once quick start is allowed.
		Phone.press(Phone.SELECT);
		Phone.waitState(21);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Sound is off"));
		Phone.waitState(1);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Turn sound on?"));
		// The second panel holds the two answers.
		assertEquals("Yes\nNo\n", Phone.texts(1));
		// the skipped splash's 10 s pass and leave the question to the player
		Thread.sleep(Math.max(0, splashShown + 10500 - System.currentTimeMillis()));
		assertEquals(1, Phone.state());
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitMenu(2);
		// LEFT_SOFT says yes, so the game reaches the menu unmuted.
		assertEquals(false, Phone.get("Screen", "muted"));
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Play\nSound\nHelp\nAbout\nScoring\nExit\n"));
	}
}
