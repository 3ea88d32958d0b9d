/*
 * Turns the outcome of a share into a callback and closes this screen. onCreate gets a session for
 * this activity, initialises it, then passes it the launching intent with the activity as result
 * listener. onShareResult maps status 0, 1 and 2 to complete, cancel and error on a newly made
 * callback.
 */
package com.zensazo.tutor;

import android.app.Activity;
import android.os.Bundle;

import unnamed.CallbackFactory;
import unnamed.ShareHandler;
import unnamed.ShareManager;
import unnamed.ShareResult;
import unnamed.ShareSession;

public class WBShareActivity extends Activity implements ShareHandler.ShareCallback
{
    ShareSession shareSession;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        shareSession = ShareManager.getInstance().getWeiboApi(this);
        shareSession.init();

        shareSession.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onShareResult(ShareResult shareResult)
    {
        // Other status codes match no case, so no callback fires and the activity stays open.
        switch (shareResult.statusCode)
        {
            case 0:
            {
                CallbackFactory.newCallback().onComplete();
                finish();
            }
            break;
            case 1:
            {
                CallbackFactory.newCallback().onCancel();
                finish();
            }
            break;
            case 2:
            {
                CallbackFactory.newCallback().onError();
                finish();
            }
            break;
        }
    }

}
