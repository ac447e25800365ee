package controlfile;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The receipt check of the app's server (made by ApiClient): posts a store purchase (its signed
 * JSON and signature) and answers with a status code.
 */
public interface VerifyService {
    @POST("iap/verify")
    Call<VerifyResponse> verify(@Query("type") int type, @Body Map<String, Object> params);
}
