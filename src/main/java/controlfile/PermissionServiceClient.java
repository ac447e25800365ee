/*
 * Uses the remote permission service by binding to it afresh for each request. Each public method
 * resolves a service with the same signature for the "ESPermMgrService" action and binds with
 * BIND_AUTO_CREATE. In onServiceConnected it makes its proxy calls and then unbinds. Results come
 * back through callbacks, not return values. checkPermission also moves its work to a background
 * thread, may start a request and poll the service state, and posts the outcome to the main
 * thread; if no matching service is found, nothing is bound and no callback runs.
 */
package controlfile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.util.StringUtils;

import java.util.List;

public class PermissionServiceClient {

    /**
     * Receives checkPermission's outcome; every call site posts it through StringUtils.postToMain.
     */
    public interface PermissionResultCallback {

        void onResult(boolean result);
    }

    /**
     * Called from onServiceConnected, which Android runs on the main thread.
     */
    public interface StringResultCallback {
        void onResult(String value);
    }

    /**
     * The queried value reaches the caller only through callback, which gets null if the remote
     * call throws; the method returns before the binding completes.
     */
    public static String readValue(final String namespace, final String key, final StringResultCallback callback) throws RemoteException {

        String version = null;

        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                String version = null;

                // Wraps the raw binder in the proxy directly, so queryValue is a blocking call on
                // the thread that delivers onServiceConnected.
                IPermissionService.PermissionServiceStub.PermissionServiceProxy subServiceProxy = new IPermissionService.PermissionServiceStub.PermissionServiceProxy(service);
                try {
                    version = subServiceProxy.queryValue(namespace, key);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                callback.onResult(version);
                // Unbinding right after the single call closes the connection, so the next read
                // binds again.
                FileExplorerApplication.getInstance().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {


            }
        };


        Intent serviceIntent = createServiceIntent();
        if (serviceIntent == null) {
            return version;
        }

        // If binding is refused, onServiceConnected never runs and callback is never called.
        FileExplorerApplication.getInstance().bindService(serviceIntent, sc, Context.BIND_AUTO_CREATE);
        return version;
    }

    /**
     * Nothing reports the outcome: a RemoteException from setValue is only logged, and the second
     * argument becomes setValue's second string.
     */
    public static void writeValue(final String namespace, final String key) throws RemoteException {

        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                IPermissionService.PermissionServiceStub.PermissionServiceProxy subServiceProxy = new IPermissionService.PermissionServiceStub.PermissionServiceProxy(service);
                try {
                    subServiceProxy.setValue(namespace, key);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                FileExplorerApplication.getInstance().unbindService(this);
            }


            @Override
            public void onServiceDisconnected(ComponentName name) {


            }
        };


        Intent serviceIntent = createServiceIntent();
        if (serviceIntent != null) {
            FileExplorerApplication.getInstance().bindService(serviceIntent, sc, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Same bind, call and unbind sequence as writeValue, using deleteValue (code 4).
     */
    public static void removeValue(final String namespace, final String key) throws RemoteException {

        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                IPermissionService.PermissionServiceStub.PermissionServiceProxy subServiceProxy = new IPermissionService.PermissionServiceStub.PermissionServiceProxy(service);
                try {
                    subServiceProxy.deleteValue(namespace, key);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                FileExplorerApplication.getInstance().unbindService(this);
            }


            @Override
            public void onServiceDisconnected(ComponentName name) {


            }
        };


        Intent serviceIntent = createServiceIntent();
        if (serviceIntent != null) {
            FileExplorerApplication.getInstance().bindService(serviceIntent, sc, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Reports true at once if permission is already granted; otherwise it may start a request,
     * polls until an end state and reports the final grant.
     */
    public static void checkPermission(final PermissionResultCallback callback) {

        ServiceConnection sc = new ServiceConnection() {

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {

                // Keeps this connection so the worker thread can unbind it in its finally block.
                final ServiceConnection conn = this;
                // The proxy calls block and the loop sleeps, so the work runs on a new thread
                // instead of the main thread that delivered onServiceConnected.
                new Thread() {
                    @Override
                    public void run() {

                        boolean result = false;

                        IPermissionService.PermissionServiceStub.PermissionServiceProxy subServiceProxy = new IPermissionService.PermissionServiceStub.PermissionServiceProxy(service);
                        try {
                            if (subServiceProxy.isGranted()) {
                                StringUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(true);
                                    }
                                });
                                // Returning inside try still runs finally, so the service is
                                // unbound on this path too.
                                return;
                            }

                            int status = subServiceProxy.getState();
                            // Only states 0 and 3 start a request; any other state skips the
                            // polling and goes straight to the grant check below.
                            if (status == 0 || status == 3) {
                                // Polls every 50 ms: states 1 and 0 keep polling, 3 and 4 end with
                                // false, and 2 then checks isGranted every 100 ms up to 20 times,
                                // about 2 s; an interrupted sleep is ignored.
                                subServiceProxy.setEnabled(false);
                                // 轮询服务状态，直到结束或被拒绝
                                for (; ; ) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                    }
                                    status = subServiceProxy.getState();
                                    if (status == 1) {
                                        continue;
                                    }
                                    if (status == 3) {
                                        result = false;
                                        break;
                                    } else if (status == 2) {
                                        boolean found = false;
                                        for (int i = 0; i < 20; i++) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                            }
                                            if (subServiceProxy.isGranted()) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found)
                                            result = false;
                                        break;
                                    } else if (status == 4) {
                                        result = false;
                                        break;
                                    }
                                }
                            }
                            // After state 3 or 4 the result stays false; otherwise, including a
                            // state-2 wait that ran out, a fresh isGranted call decides. Example:
                            // state 0, request, then states 1, 1, 2, then granted on the next
                            // check, gives true.
                            if (status != 3 && status != 4) {
                                result = subServiceProxy.isGranted();
                            }

                            final boolean finalResult = result;
                            StringUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(finalResult);
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A RemoteException anywhere reports false, so the callback fires once
                            // for every connection that is made.
                            StringUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(false);
                                }
                            });
                        } finally {
                            // Unbinds on every path, after the callback has been posted.
                            FileExplorerApplication.getInstance().unbindService(conn);
                        }
                    }
                }.start();

            }


            @Override
            public void onServiceDisconnected(ComponentName name) {


            }
        };


        Intent serviceIntent = createServiceIntent();
        if (serviceIntent != null) {
            FileExplorerApplication.getInstance().bindService(serviceIntent, sc, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Resolves the action to one component so the bind is explicit; only a service whose package
     * gets SIGNATURE_MATCH against this app is used, the first such entry wins, and null means no
     * service qualified.
     */
    private static Intent createServiceIntent() {
        Context context = FileExplorerApplication.getInstance();
        Intent intent = new Intent("ESPermMgrService");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
        if (services == null) {
            return null;
        }
        for (ResolveInfo info : services) {
            // Entries without serviceInfo are skipped, since they name no service component to
            // bind.
            if (info.serviceInfo == null) {
                continue;
            }
            String pkg = info.serviceInfo.packageName;
            if (pm.checkSignatures(context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH) {
                intent.setComponent(new ComponentName(pkg, info.serviceInfo.name));
                return intent;
            }
        }
        return null;
    }
}
