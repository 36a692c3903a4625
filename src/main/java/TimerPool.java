/**
 * Fixed pool of 15 millisecond timers that turn elapsed time into KeyInput key presses carrying
 * each timer's event code. update must be called regularly: it adds the wall-clock time since its
 * last call to every running, unpaused timer and fires each one whose elapsed count has reached
 * its due time. start takes the first stopped slot or appends a new one, and configure leaves the
 * slot paused unless it loops. restart, stop, pause and resume then act on a slot through the id
 * that start returned.
 */
public final class TimerPool
{
	// per timer: elapsed, due time, event, repeat period
	private static int[][] timers = new int[15][4];

	private static boolean[] paused = new boolean[15];

	private static int timerCount;

	private static long lastTime;

	// Starts at the load time, so the first update does not count the whole epoch as elapsed.
	public static long currentTime = System.currentTimeMillis();

	private static int elapsed;

	public static final void update()
	{
		lastTime = currentTime;
		currentTime = System.currentTimeMillis();

		elapsed = (int)(currentTime - lastTime);

		for(int i = 0; i < timerCount; i++)
		{
			if(timers[i][0] >= 0 && false == paused[i])
			{
				timers[i][0] += elapsed;

				if(timers[i][0] >= timers[i][1])
				{
					if(0 != timers[i][3])
					{
						// A looping timer moves its due time on by one period while elapsed keeps
						// counting: with period 500, elapsed 480 and a 40 ms step, it fires and
						// due becomes 1000. A long gap still fires only once per update.
						timers[i][1] += timers[i][3];
					}
					else
					{
						// -1 marks a one-shot timer as stopped, which also frees its slot for
						// start.
						timers[i][0] = -1;
					}

					KeyInput.pressKey(timers[i][2]);
				}
			}
		}
	}

	public static final void clearAll()
	{
		for(int i = 0; i < 15; i++)
		{
			timers[i][0] = -1;
		}
	}

	public static final int start(int millis, int event, boolean loop)
	{
		int slot = 0;

		int i;
		// reuse a stopped slot if there is one
		for(i = 0; i < timerCount; i++)
		{
			if(timers[i][0] < 0)
			{
				slot = i;
				break;
			}
		}

		if(i == timerCount)
		{
			slot = timerCount++;
		}

		configure(slot, 0, millis, event, loop);

		return slot;
	}

	public static final int getEvent(int id)
	{
		if(id < 0)
		{
			return -1;
		}

		return timers[id][2];
	}

	public static final void configure(int id, int start, int length, int event, boolean loop)
	{
		if(id < 0)
		{
			return;
		}

		timers[id][0] = start;
		timers[id][1] = start + length;
		timers[id][2] = event;
		timers[id][3] = (loop ? length : 0);

		paused[id] = true;

		if(true == loop)
		{
			resume(id);
		}
	}

	public static final void restart(int id)
	{
		if(id < 0)
		{
			return;
		}

		// A one-shot timer keeps its due time, which is its length.
		if(0 != timers[id][3])
		{
			timers[id][1] = timers[id][3];
		}
		timers[id][0] = 0;
	}

	public static final void stop(int id)
	{
		if(id < 0)
		{
			return;
		}

		timers[id][0] = -1;
	}

	public static final void resume(int id)
	{
		if(id < 0)
		{
			return;
		}

		paused[id] = false;
	}

	public static final void resumeAll()
	{
		for(int i = 0; i < 15; i++)
		{
			paused[i] = false;
		}
	}

	public static final void pauseAll()
	{
		for(int i = 0; i < 15; i++)
		{
			paused[i] = true;
		}
	}

	public static final void pause(int id)
	{
		if(id < 0)
		{
			return;
		}

		paused[id] = true;
	}
}
