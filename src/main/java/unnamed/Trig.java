package unnamed;

public final class Trig
{
	// Quarter-wave table for 0..90 degrees, scaled by 1024
	private static int[] cosTable;
	
	static
	{
		cosTable=new int[] { 1024,1024,1023,1023,1022,1020,1018,1016,1014,1011,1008,1005,1002,998,994,989,984,979,974,968,962,956,949,943,935,928,920,912,904,896,887,878,868,859,849,839,828,818,807,796,784,773,761,749,737,724,711,698,685,672,658,644,630,616,602,587,573,558,543,527,512,496,481,465,449,433,416,400,384,367,350,333,316,299,282,265,248,230,213,195,178,160,143,125,107,89,71,54,36,18,0 };
	}
	
	/**
	 * Takes whole degrees 0..359 and returns the result scaled by 1024. Example: cos(120) =
	 * -cosTable[60] = -512. Values of 360 or more return 0.
	 */
	public static int cos(final int n)
	{
		switch (n/90)
		{
			case 0:
			{
				return Trig.cosTable[n];
			}
			case 1:
			{
				return -Trig.cosTable[180-n];
			}
			case 2:
			{
				return -Trig.cosTable[n-180];
			}
			case 3:
			{
				return Trig.cosTable[360-n];
			}
			default:
			{
				return 0;
			}
		}
	}
	
	/**
	 * Same range and scale as cos. Example: sin(210) = -cosTable[60] = -512.
	 */
	public static int sin(final int n)
	{
		switch (n/90)
		{
			case 0:
			{
				return Trig.cosTable[90-n];
			}
			case 1:
			{
				return Trig.cosTable[n-90];
			}
			case 2:
			{
				return -Trig.cosTable[270-n];
			}
			case 3:
			{
				return -Trig.cosTable[n-270];
			}
			default:
			{
				return 0;
			}
		}
	}
}
