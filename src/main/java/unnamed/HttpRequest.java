package unnamed;

/**
 * Runnable whose run sets a fixed response text and raises the shared busy flag.
 */
public final class HttpRequest implements Runnable
{
	public static boolean busy;
	private String response;
	private String params;
	
	static
	{
		HttpRequest.busy=false;
	}
	
	/**
	 * Runs this request on a new thread; getResponse stays empty until run has set it.
	 */
	public final void start2()
	{
		new Thread(this).start();
	}
	
	public final String getResponse()
	{
		return this.response;
	}
	
	public final void addParam(final String s,final String s2)
	{
		if (!this.params.equals(""))
		{
			this.params=new StringBuffer().append(this.params).append("&").toString();
		}
		this.params=new StringBuffer().append(this.params).append(s).append("=").append(s2).toString();
	}
	
	public final void clearParams()
	{
		this.params="";
	}
	
	public final synchronized void run()
	{
		final HttpRequest httpRequest=this;
		httpRequest.response="";
		HttpRequest.busy=true;
		// The response text is built with the amount 12 in it.
		httpRequest.response=new StringBuffer().append("您已购买成功，本次激活扣费").append(12).append("元,请继续游戏。（状态码：1300）").toString();
		final Updatable updatable=null;
		updatable.update();
	}
}
