package unnamed;

import com.tencent.mbox.cp.ResponseInfo;

public interface ResultListener
{
	void onResponse(int p0,ResponseInfo p1);
	
	void onCompleted(boolean p0);
	
	void onFailed(int p0,boolean p1,String p2);
}
