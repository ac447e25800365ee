/*
 * Flushes pending statistics whenever the service is started or bound, then stops itself. Both
 * entry points go through saveAndStop. That method queues the flush on a background executor and
 * posts stopSelf 3000 ms later. The stop is not tied to the flush finishing.
 */
package com.manager.explorer.pop.app;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.manager.explorer.pop.esclasses.BaseService;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.util.BackgroundExecutor;

public class SaveDataService extends BaseService
{
    private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding also triggers the flush and the delayed stop. Returning null gives clients no
		// binder.
		saveAndStop();
		return null;
	}
    
   
    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        saveAndStop();
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
    
    // Saves data, then stops the service after a delay in every case
    private void saveAndStop() {
        // Each call creates a new Handler on the calling thread, which is the main thread for
        // these service callbacks, so stopSelf runs there.
        this.handler = new Handler();
        try {
            saveData();
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.postDelayed(new Runnable() {
                
                    @Override
                public void run() {
                    SaveDataService.this.stopSelf();
                }
            }, 3000L);
            return;
        } catch (Throwable th) {
            // Throwables that are not Exceptions still get the delayed stop posted before they are
            // rethrown.
            this.handler.postDelayed(new Runnable() {
                
                    @Override
                public void run() {
                    SaveDataService.this.stopSelf();
                }
            }, 3000L);
            throw th;
        }
        this.handler.postDelayed(new Runnable() {
            
                @Override
            public void run() {
                SaveDataService.this.stopSelf();
            }
        }, 3000L);
    }
    
   
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Sends the recorded usage events off the main thread, before the process may be ended.
    private void saveData() {
        // Returns once the task is queued, so exceptions thrown by flush never reach the catch
        // blocks in saveAndStop.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                StatisticsManager.getInstance().flush();
            }
        });
    }
}
