/*
 * Retrofit service declaring three POST endpoints, each in suspend-function form with a trailing
 * Continuation that receives the response body as a String.
 */
package pelrevia;

import com.lordafen.aepssdk.data.ProcessAepsRequest;

import kotlin.coroutines.Continuation;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PelreVia {
    @FormUrlEncoded
    @POST("initiateaepsdynamic")
    @Headers({"Accept: application/json"})
    Object initiateDynamic(@FieldMap Map<String, String> fields, Continuation<? super String> continuation);

    @FormUrlEncoded
    @POST("getbanksaepsdynamic")
    @Headers({"Accept: application/json"})
    Object getBanks(@FieldMap HashMap<String, String> fields, Continuation<? super String> continuation);

    /**
     * Sends the request as a JSON body rather than form fields, and appends type to the query
     * string beside format=json.
     */
    @POST("processaepsdynamic?format=json")
    @Headers({"Content-Type: application/json"})
    Object processDynamic(@Body ProcessAepsRequest request, @Query("type") String type, Continuation<? super String> continuation);
}
