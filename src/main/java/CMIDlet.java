import javax.microedition.midlet.MIDlet;

/** The MIDlet: the first start creates the game's canvas, a later one shows it again. */
public final class CMIDlet extends MIDlet
{
	public static CMIDlet instance;

	public static MainCanvas canvas;

	/** Set while GameScreen paints, so a paint that starts inside another returns at once. */
	public static boolean painting;

	public CMIDlet()
	{
		instance = this;
	}

	protected final void startApp()
	{
		if(null == canvas)
		{
			canvas = new MainCanvas();
		}
		else
		{
			// Resumed first, refresh finds the canvas running and only repaints: the platform
			// answers a setCurrent of the current canvas with a late hideNotify.
			canvas.showNotify();
			canvas.refresh();
		}
	}

	protected final void pauseApp()
	{
		MainCanvas.pauseGame();
	}

	public final void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
