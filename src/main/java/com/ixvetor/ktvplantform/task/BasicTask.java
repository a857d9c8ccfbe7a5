/*
 * Runs a subclass's work on the AsyncTask background thread and hands it the caller's Handler, so
 * results come back as Messages; the String result is always null.
 */
package com.ixvetor.ktvplantform.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.ixvetor.ktvplantform.log.Logger;

import java.lang.ref.WeakReference;

public abstract class BasicTask extends AsyncTask<String, Integer, String> {
	
	protected Logger logger = Logger.getLogger(BasicTask.class);
	
	/**
	 * Held weakly, so a pending task does not keep the handler alive; if the handler is collected
	 * first, no work runs and no message is sent.
	 */
	protected WeakReference<Handler> myhandler = null;
	
	public BasicTask(Handler handler){
		myhandler = new WeakReference<Handler>(handler);
		
	}
	
	protected abstract void doInBackground(Handler h,String... params);
	
	@Override
    protected String doInBackground(String... params) {
        if(myhandler.get() != null) {
            doInBackground(myhandler.get(), params);
        }
        return null;
        

	    }
}
