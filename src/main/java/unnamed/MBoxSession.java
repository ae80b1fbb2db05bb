package unnamed;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Wraps the MBox client and turns its responses into ResultListener calls, with a 15-second
 * timeout for score uploads and ranking requests.
 */
public final class MBoxSession implements InfoListener
{
	/**
	 * When 1, notify forwards every response unfiltered; uploadScore and requestRanking reset it
	 * to 0.
	 */
	public static int passThrough;
	private boolean waiting;
	/**
	 * Static, so all sessions share the current request type and start time.
	 */
	private static int requestType;
	private static long requestStartTime;
	private ResultListener listener;
	public UserInfo userInfo;
	public OppUserInfo oppUserInfo;
	public PlayerInfo[] playersInfo;
	public MBoxClient client;
	
	public MBoxSession(final MIDlet midlet,final Display defaultDisplay,final Displayable backScreen,final int leftSoftKey,final int rightSoftKey,final int screenWidth,final int screenHeight,final ResultListener listener,final int timeout,final int zoneId,final String title)
	{
		this.waiting=false;
		this.listener=null;
		this.client=null;
		this.client=new MBoxClient(midlet,defaultDisplay,backScreen,this,screenWidth,screenHeight,leftSoftKey,rightSoftKey,timeout,zoneId,title);
		this.listener=listener;
	}
	
	/**
	 * Starts the timeout clock that checkTimeout measures against.
	 */
	public final void beginRequest(final int requestType)
	{
		MBoxSession.requestType=requestType;
		this.waiting=true;
		MBoxSession.requestStartTime=System.currentTimeMillis();
	}
	
	/**
	 * Call this repeatedly; once 15000 ms pass with no reply it reports failure for the current
	 * request type.
	 */
	public final void checkTimeout()
	{
		if (this.waiting&&System.currentTimeMillis()-MBoxSession.requestStartTime>=15000L)
		{
			this.reportError(false);
		}
	}
	
	/**
	 * Forum and login requests never call beginRequest, so they are never timed out.
	 */
	public final void enterForum()
	{
		MBoxSession.requestType=1;
		this.listener.onCompleted(false);
		try
		{
			this.client.startMBox(1,10);
			System.out.println(new StringBuffer().append("论坛").append(this.client.isInForum()).append("   登陆：").append(this.client.isLogin()).toString());
		}
		catch (Exception ex)
		{
			this.reportError(false);
			ex.printStackTrace();
		}
	}
	
	public final void login()
	{
		MBoxSession.requestType=6;
		this.listener.onCompleted(false);
		this.client.startMBox(1,12);
	}
	
	public final void uploadScore(final int score,final String key,final String value,final String extra)
	{
		MBoxSession.passThrough=0;
		MBoxSession.requestType=2;
		this.listener.onCompleted(false);
		try
		{
			// Missing user info or status 0 uploads without an opponent; status 1 sends the stored
			// opponent's id and score; any other status uploads nothing.
			if (this.client.getUserInfo()==null||this.client.getUserInfo().status==0)
			{
				this.client.uploadUserData(score,"",0,0,key,value,extra);
				System.out.println("无挑战对手上传");
			}
			else if (this.client.getUserInfo().status==1)
			{
				this.client.uploadUserData(score,this.oppUserInfo.uid,this.oppUserInfo.score,0,key,value,extra);
				System.out.println("有挑战对手上传");
			}
			// Reached only when no exception was thrown. If nothing was uploaded the wait still
			// starts, and checkTimeout reports failure after 15 s.
			this.beginRequest(2);
		}
		catch (Exception ex)
		{
			this.reportError(false);
		}
	}
	
	public final void requestRanking()
	{
		MBoxSession.requestType=3;
		this.listener.onCompleted(false);
		MBoxSession.passThrough=0;
		this.client.requestData(2005);
		this.beginRequest(3);
	}
	
	/**
	 * Sends a failure message chosen by request type, then stops the wait so checkTimeout cannot
	 * report it a second time.
	 */
	private void reportError(final boolean b)
	{
		System.out.println(new StringBuffer().append("hasInfo=======>").append(false).toString());
		this.listener.onRequestDone(MBoxSession.requestType,true,(MBoxSession.requestType==1)?"访问论坛异常":((MBoxSession.requestType==3)?"获取排行榜数据异常":((MBoxSession.requestType==5)?"金豆支付异常":((MBoxSession.requestType==4)?"Q币支付异常":((MBoxSession.requestType==2)?"上传积分异常":"出错啦")))));
		this.waiting=false;
		MBoxSession.requestStartTime=0L;
	}
	
	public final void notify(final int type,final ResponseInfo responseInfo)
	{
		try
		{
			// In pass-through mode every response goes straight to the listener
			if (MBoxSession.passThrough==1)
			{
				this.listener.onResponse(type,responseInfo);
			}
			else
			{
				switch (type)
				{
					// These types finish a pending request: code 0 reports success with the server
					// message, any other code reports failure.
					case 13:
					case 12:
					case 4:
					case 3:
					case 1:
					{
						if (responseInfo.getCode()==0)
						{
							this.waiting=false;
							this.listener.onRequestDone(MBoxSession.requestType,false,responseInfo.getMessage());
							break;
						}
						this.reportError(false);
						break;
					}
					// Types 7, 8 and 9 only cache the fetched info on success and report nothing
					// to the listener.
					case 9:
					{
						if (responseInfo.getCode()==0)
						{
							this.playersInfo=this.client.getPlayersInfo();
							break;
						}
						break;
					}
					case 8:
					{
						if (responseInfo.getCode()==0)
						{
							this.oppUserInfo=this.client.getOppUserInfo();
							break;
						}
						break;
					}
					case 7:
					{
						if (responseInfo.getCode()==0)
						{
							this.userInfo=this.client.getUserInfo();
							System.out.println(new StringBuffer().append("号码:").append(this.userInfo.uid).append("昵称:").append(this.userInfo.nickName).append("年龄:").append(this.userInfo.age).append("姓别:").append(this.userInfo.sex).append("分数:").append(this.userInfo.score).toString());
							break;
						}
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			this.reportError(false);
		}
	}
	
	static
	{
		MBoxSession.passThrough=0;
		MBoxSession.requestType=0;
		MBoxSession.requestStartTime=0L;
	}
}
