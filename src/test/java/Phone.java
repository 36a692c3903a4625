import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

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

	/** Presses a key on the canvas, a moment after the last so the canvas takes it. */
	public static void press(int keyCode) throws InterruptedException
	{
		Thread.sleep(250);
		call(canvas(), "keyPressed", keyCode);
	}

	public static void waitState(int state) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while(state() != state)
		{
			if(System.currentTimeMillis() > end)
			{
				throw new AssertionError("state " + state() + ", not " + state);
			}
			Thread.sleep(10);
		}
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
