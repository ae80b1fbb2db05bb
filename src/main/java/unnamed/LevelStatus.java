package unnamed;

public final class LevelStatus
{
	/**
	 * Both arrays hold six entries, one per level, indexed 0 to 5.
	 */
	public static boolean[] unlocked;
	public static boolean[] cleared;
	
	static
	{
		LevelStatus.unlocked=new boolean[6];
		LevelStatus.cleared=new boolean[6];
	}
	
	public static int countCleared()
	{
		int n=0;
		for (int i=0;i<6;++i)
		{
			if (LevelStatus.cleared[i])
			{
				++n;
			}
		}
		return n;
	}
	
	/**
	 * Returns the first index whose trophy threshold exceeds n, or -1 when none does.
	 */
	public static int firstAbove(final int n)
	{
		for (int i=0;i<6;++i)
		{
			if (getThreshold(i)>n)
			{
				return i;
			}
		}
		return -1;
	}
	
	public static boolean allUnlocked()
	{
		int n=0;
		for (int i=0;i<6;++i)
		{
			if (LevelStatus.unlocked[i])
			{
				++n;
			}
		}
		// True only when all six levels are unlocked.
		if (n>=6)
		{
			return true;
		}
		return false;
	}
	
	public static void unlockAll()
	{
		for (int i=0;i<6;++i)
		{
			LevelStatus.unlocked[i]=true;
		}
	}
	
	public static int getThreshold(final int n)
	{
		return DataTables.trophyThresholds[clampIndex(n)];
	}
	
	public static String getName(final int n)
	{
		return DataTables.trophyNames[clampIndex(n)];
	}
	
	public static String getDescription(final int n)
	{
		return DataTables.trophyDescriptions[clampIndex(n)];
	}
	
	/**
	 * Clamps to 0..5, so -3 reads entry 0 and 9 reads entry 5, and no lookup can leave the
	 * six-entry tables.
	 */
	private static int clampIndex(final int n)
	{
		if (n<0)
		{
			return 0;
		}
		if (n>5)
		{
			return 5;
		}
		return n;
	}
}
