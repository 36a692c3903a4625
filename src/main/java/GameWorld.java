import javax.microedition.lcdui.Graphics;

/** Holds the game's screen: MainCanvas's thread advances it once a frame and paints it. */
public final class GameWorld
{
	public GameScreen gameScreen = new GameScreen();

	public final void update()
	{
		gameScreen.advance();
	}

	public final void paint(Graphics g)
	{
		gameScreen.paint(g);
	}
}
