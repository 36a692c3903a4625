/** Where each resource starts in its file. */
public final class ResourceOffsets
{
	public static final int[] mapOffsets = new int[11];
	public static final int[] levelOffsets = new int[35];
	public static final int[] animOffsets = new int[166];
	public static final int[] imageOffsets = new int[111];
}
