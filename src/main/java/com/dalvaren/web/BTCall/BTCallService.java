package com.dalvaren.web.BTCall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

import com.dalvaren.web.Common.CrashReporter;

/**
 * Started service whose job is to keep the phone-state receiver registered while it runs.
 */
public class BTCallService extends Service {
    
	/*
     **********************************************************************
     * Controller - handling life-cycle events
     **********************************************************************
     */
    private final BroadcastReceiver receiver = new BTCallServiceReceiver();
    
    /*
     * onBind is called when another component binds to service AND only onBind. 
     * When using startService as in our case, this method is not being called.
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
     * onCreate is called ONCE when service life starts, perform initialization
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // After the trial has expired the service still runs but registers nothing, so no call
        // events are handled.
        if (!BTCall.isTrialExpired(this)) {
	        // Every phone state change is delivered to BTCallServiceReceiver.onReceive.
	        IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
	        registerReceiver(receiver, intentFilter);
	        Toast.makeText(this, R.string.service_started, Toast.LENGTH_SHORT).show();
        }
    }
    
    /*
     * onDestroy is called when close the application, perform cleanup
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Not registered when the trial had expired at start, or when the receiver removed itself.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
        Toast.makeText(this, R.string.service_stopped, Toast.LENGTH_SHORT).show();
        
        CrashReporter.endFlurrySession(this); 
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Crash reporting is set up again on each start request.
        super.onStart(intent, startId);
        // Initiate common library.
        Application.initCommonLibrary(this);
    }    
}
