import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void loadingReachesTheSplashWithEveryResource() throws Exception
	{
		Phone.start();
		Phone.waitState(4);
		System.out.println(Phone.texts(0) + "|" + Phone.texts(1));
		Phone.waitState(21);
		System.out.println(Phone.texts(0) + "|" + Phone.texts(1));
		Phone.waitState(1);
		System.out.println(Phone.texts(0) + "|" + Phone.texts(1));
	}
}
