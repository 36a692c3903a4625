import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Runs the game as a phone does: the real MIDlet in MicroEmulator (headless, with the game's
 * classes and data under the emulator's MIDlet class loader) and keys pressed on its canvas.
 * The game's classes live in that loader, so their state is read by reflection.
 */
public final class Phone
{
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static Object midlet;

	public static synchronized void start() throws Exception
	{
		if(null != midlet)
		{
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Logger.removeAllAppenders();
		Headless.main(new String[] {"--appclasspath", "target/classes", "CMIDlet", "--propertiesjad", "quiz.jad"});
		long end = System.currentTimeMillis() + 20000;
		while(null == canvas())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("the MIDlet did not start");
			}
			Thread.sleep(20);
		}
	}

	static Object canvas()
	{
		Object current = MIDletBridge.getCurrentMIDlet();
		if(null == current || !current.getClass().getName().equals("CMIDlet"))
		{
			return null;
		}
		midlet = current;
		return get("CMIDlet", "canvas");
	}

	static Class<?> type(String name) throws ClassNotFoundException
	{
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	/** A static field of one of the game's classes. */
	public static Object get(String className, String field)
	{
		try
		{
			Field f = type(className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A field of one of the game's objects. */
	public static Object field(Object target, String field)
	{
		try
		{
			for(Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			{
				for(Field f : c.getDeclaredFields())
				{
					if(f.getName().equals(field))
					{
						f.setAccessible(true);
						return f.get(target);
					}
				}
			}
			throw new AssertionError("no field " + field);
		}
		catch(IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Calls a method of one of the game's objects, or a static one when target is a class name. */
	public static Object call(Object target, String method, Object... args)
	{
		try
		{
			Class<?> c = (target instanceof String) ? type((String) target) : target.getClass();
			for(; c != null; c = c.getSuperclass())
			{
				for(Method m : c.getDeclaredMethods())
				{
					if(m.getName().equals(method) && m.getParameterCount() == args.length)
					{
						m.setAccessible(true);
						return m.invoke((target instanceof String) ? null : target, args);
					}
				}
			}
			throw new AssertionError("no method " + method);
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	public static Object screen()
	{
		return field(field(canvas(), "world"), "gameScreen");
	}

	public static int state()
	{
		return (Integer) field(screen(), "state");
	}

	private static int lastKey;

	/** Presses a key on the canvas, past the canvas's 200 ms filter of a repeated key. */
	public static void press(int keyCode) throws InterruptedException
	{
		Thread.sleep(keyCode == lastKey ? 250 : 60);
		lastKey = keyCode;
		call(canvas(), "keyPressed", keyCode);
		Thread.sleep(60);
	}

	/** Presses a digit key ('0'-'9') the given number of times. */
	public static void type(char digit, int times) throws InterruptedException
	{
		for(int i = 0; i < times; i++)
		{
			press(digit);
		}
	}

	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError(what + " (state " + state() + ")");
			}
			Thread.sleep(10);
		}
	}

	/** Waits for the state, and for two frames more, so its enter hook has run. */
	public static void waitState(int state) throws InterruptedException
	{
		waitUntil("state " + state, () -> state() == state);
		int frame = (Integer) get("MainCanvas", "frameCounter");
		waitUntil("two frames", () -> (Integer) get("MainCanvas", "frameCounter") >= frame + 2);
	}

	/** Waits for a selector screen and for its items to slide in, which frees its keys. */
	public static void waitMenu(int state) throws InterruptedException
	{
		waitState(state);
		waitUntil("the items slid in", () -> (Boolean) game("animationIsDone"));
	}

	/** A field of the GameScreen. */
	public static Object game(String field)
	{
		return field(screen(), field);
	}

	public static Object panel(int index)
	{
		return ((Object[]) game("panels"))[index];
	}

	/** Starts the game and answers the sound question; ends on the main menu. */
	public static void toMainMenu(boolean soundOn) throws Exception
	{
		start();
		waitState(4);
		waitUntil("quick start allowed", () -> (Boolean) game("allowQuickStart"));
		press(SELECT);
		waitState(1);
		press(soundOn ? LEFT_SOFT : RIGHT_SOFT);
		waitMenu(2);
	}

	/** Picks item index of the selector on screen, once its items have slid in. */
	public static void choose(int index) throws InterruptedException
	{
		int selected = (Integer) call(panel(0), "getSelectedIndex") - 1;
		for(; selected < index; selected++)
		{
			press(DOWN);
		}
		for(; selected > index; selected--)
		{
			press(UP);
		}
		waitUntil("item " + index + " selected", () -> index + 1 == (Integer) call(panel(0), "getSelectedIndex"));
		press(SELECT);
	}

	/** Picks the right answer of the question on screen, or a wrong one, and confirms it. */
	public static void answer(boolean right) throws InterruptedException
	{
		int question = (Integer) get("GameScreen", "questIndex");
		int rightChoice = (Integer) call("QuestLoader", "getRightChoice", question);
		int target = right ? rightChoice : (rightChoice + 1) % (Integer) call("QuestLoader", "getChoiceCount", question);
		while((Integer) get("GameScreen", "choice") != target)
		{
			int before = (Integer) get("GameScreen", "choice");
			press(RIGHT);
			waitUntil("choice moved", () -> before != (Integer) get("GameScreen", "choice"));
		}
		press(SELECT);
	}

	/** The panel's items' texts, joined. */
	public static String texts(int panel)
	{
		Object p = ((Object[]) field(screen(), "panels"))[panel];
		StringBuilder s = new StringBuilder();
		for(int i = 0; null != p && i < (Integer) field(p, "count"); i++)
		{
			Object text = field(call(p, "getItem", i), "text");
			if(null != text)
			{
				s.append(text).append('\n');
			}
		}
		return s.toString();
	}
}
