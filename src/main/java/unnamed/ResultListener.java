package unnamed;

import com.tencent.mbox.cp.ResponseInfo;

/**
 * Callbacks from MBoxSession. In onRequestDone, failed is true for errors and timeouts.
 */
public interface ResultListener
{
	void onResponse(int type,ResponseInfo info);
	
	void onCompleted(boolean pauseOnHide);
	
	void onRequestDone(int requestType,boolean failed,String message);
}
