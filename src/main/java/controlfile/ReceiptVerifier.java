/*
 * Sends a purchase signature and its original JSON to a remote verify endpoint through Retrofit,
 * then reports a status asynchronously. A body code of 200 gives 1 and 1014 gives 3. Any other
 * code, an unsuccessful HTTP response or a network failure gives 2.
 */
package controlfile;

import com.manager.explorer.util.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class ReceiptVerifier {

    public interface ResultCallback {
        void onResult(int st);
    }

    public static void verifyReceipt(String signature, String json, boolean force, ResultCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("signature", signature);
        params.put("originalJson", json);
        // The nonce is the current time in ms, and checkDuplication carries the force flag as
        // "true" or "false".
        params.put("nonce", String.valueOf(System.currentTimeMillis()));
        params.put("checkDuplication", String.valueOf(force));
        ApiClient.create(VerifyService.class).verify(1, params).enqueue(new retrofit2.Callback<VerifyResponse>() {
            @Override
            public void onResponse(retrofit2.Call<VerifyResponse> call, retrofit2.Response<VerifyResponse> response) {
                if (response.isSuccessful()) {
                    // A missing body leaves the code at 0, which falls through to status 2.
                    int code = 0;
                    VerifyResponse body = response.body();
                    if (body != null) {
                        code = body.code;
                    }

                    if (code == 200) {
                        callback.onResult(1);
                    } else if (code == 1014) {
                        callback.onResult(3);
                    } else {
                        callback.onResult(2);
                    }
                } else {
                    callback.onResult(2);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<VerifyResponse> call, Throwable t) {
                callback.onResult(2);
            }
        });
    }
}
