package unnamed;

public final class HexDigits
{
	private String hexDigits;
	
	public HexDigits()
	{
		// Lowercase digits, so index 10 gives 'a' and index 15 gives 'f'.
		this.hexDigits="0123456789abcdef";
	}
}
