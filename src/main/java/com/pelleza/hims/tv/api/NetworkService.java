/*
 * Builds one shared Retrofit and OkHttp client for the device API. Each request gets a bearer
 * token, and server 500s, 401s and lost connections are turned into automatic retries, a blocking
 * wait behind a waiting-network screen, or a token relogin. Four main-looper Handler timers poll
 * screen state, APK updates, the time zone and debug stats; each task reschedules itself and
 * defers its turn while reconnect flags are set or any call is in flight. Launches and Context
 * come from the activity registered through setActivityListener. getInstance must receive a
 * non-empty base URL before getHimsJSONApi is used, and initAllAutoRequests starts the timers that
 * stopAllAutoRequests and logout cancel.
 */
package com.pelleza.hims.tv.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.common.ClientWebSocket;
import com.common.DebugKeyEventManager;
import com.common.NetworkUtils;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.screens.ActivityHaveUpdates;
import com.pelleza.hims.tv.screens.ActivityWaitingNetwork;
import com.pelleza.hims.tv.screens.AdvertisingActivity;
import com.pelleza.hims.tv.screens.CustomMessageActivity;
import com.pelleza.hims.tv.screens.EmergencyActivity;
import com.pelleza.hims.tv.screens.MainActivity;
import com.pelleza.hims.tv.widgets.DebugStateWidget;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Used as a process-wide singleton reached through getInstance. Its instance fields are shared
 * between interceptors running on OkHttp threads, Retrofit callbacks, and Handler tasks on the
 * main looper, which is why the flags and token are volatile.
 */
public class NetworkService {

    private static final String TAG = "NetworkService";

    /**
     * The endpoint annotations below spell this prefix out literally instead of referencing the
     * constant, so editing it alone moves none of the requests.
     */
    public static final String APIPath = "/api/device/v5";

    public interface JSONHimsApi {
        @POST("/api/device/v5/auth/login")
        Call<InitLoginData.Credentials> login(@Body InitLoginData.LoginRequest login);

        @POST("/api/device/v5/auth/token")
        Call<InitLoginData.TokenRespond> token(@Body InitLoginData.TokenRequest token);

        @PUT("/api/device/v5/device")
        Call<InitLoginData.DeviceRespond> device(@Body InitLoginData.DeviceRequest deviceRequest);

        @POST("/api/device/v5/auth/check")
        Call<InitLoginData.CheckRespond> check(@Body InitLoginData.CheckRequest check);

        @GET("/api/device/v5/languages")
        Call<LanguageItem.LanguageItemArray> getLanguages();

        @PUT("/api/device/v5/languages")
        Call<CommonRespond> selectLanguage(@Body InitLoginData.SelectLanguageRequest lang);


        /**
         * Declared as a POST with no body. performGetScreenRecuest calls it every ten seconds
         * while a token is present.
         */
        @POST("/api/device/v5/screen")
        Call<ScreenInfo> getScreenInfo();



        @GET("/api/device/v5/apks")
        Call<APKsInfo.APKsInfoArray> getAPKs();

        @GET("/api/device/v5/system/datetime")
        Call<TimeZoneInfo> getTimeZone();


        @GET("/api/device/v5/auth/redirects")
        Call<RedirectsInfo> getRedirects();

        @GET("/api/device/v5/emergency")
        Call<EmergencyInfo> getEmergencyInfo();

        @GET("/api/device/v5/channels")
        Call<ChannelInfo.ChannelInfoArray> getChannelsInfos();


        @GET("/api/device/v5/introductions/welcome")
        Call<WelcomeInfo> getWelcomeInfo();

        @GET("/api/device/v5/introductions/benefits")
        Call<BenefisInfo> getBenefitsInfo();

        @GET("/api/device/v5/introductions/video")
        Call<IntroductionVideoInfo> getIntroductionVideo();

        @GET("/api/device/v5/flights")
        Call<FligthsInfo> getFligths(@Query("airport") String airport);



        @GET("/api/device/v5/wireless")
        Call<WirelessInfo> getWirelessInfo();

        @GET("/api/device/v5/library")
        Call<LibraryItemInfo.LibraryItemsArray> getLibraryInfos();



        /**
         * Returns raw text. The scalars converter is registered before Gson, so Retrofit picks it
         * for String and hands over the body untouched.
         */
        @GET("/api/device/v5/translations")
        Call<String> getTranslates();

        @GET("/api/device/v5/menus")
        Call<MenuInfo.MenuInfoArray> getMenuInfos();

        /**
         * Same endpoint as getMenuInfos; only the parentId query parameter distinguishes a submenu
         * request.
         */
        @GET("/api/device/v5/menus")
        Call<MenuInfo.MenuInfoArray> getSubMenuInfos(@Query("parentId") String parentId);

        @GET("/api/device/v5/areas")
        Call<AreaInfo.AreaInfoArray> getAreasGroup(@Query("groupId") String groupId);

        @GET("/api/device/v5/areas/{area_id}")
        Call<AreaInfo> getAreaInfo(@Path("area_id") String area_id);

        @GET("/api/device/v5/areas/{area_id}/items")
        Call<AreaItemsCategory.AreaItemsCategoryArray> getAreaItems(@Path("area_id") String area_id);

        @GET("/api/device/v5/layouts")
        Call<LayoutsInfo> getLayoutInfo();


        /**
         * The date is passed through as a preformatted string, so the caller decides its format.
         */
        @GET("/api/device/v5/channels/{channel}/epg")
        Call<EpgItem.EpgItemsArray> getChannelEpg(@Path("channel") String channel, @Query("date") String date);


        @GET("/api/device/v5/system/remote")
        Call<RemoteMapInfo.List> getRemoteMapInfo();


        @GET("/api/device/v5/pages/{page_id}")
        Call<PageInfo> getPageInfo(@Path("page_id") String page_id);

        /**
         * The page id goes into the path and the purchase parameters into the JSON body; the
         * shared CommonRespond carries the result.
         */
        @POST("/api/device/v5/pages/{page_id}/buy")
        Call<CommonRespond> sendBuyPage(@Path("page_id") String page_id, @Body BuyParams buyParams);

        @POST("/api/device/v5/vods/{vod_id}/buy")
        Call<CommonRespond> sendBuyVod(@Path("vod_id") String vod_id);

        @POST("/api/device/v5/vods/{vod_id}/rating")
        Call<CommonRespond> sendVodRating(@Path("vod_id") String vod_id, @Body VodRatingRequest ratingRequest);


        @GET("/api/device/v5/layouts/widgets")
        Call<LayoutWidgetsInfo> getLayoutWidgetsInfo();

        @POST("/api/device/v5/areas/{area_id}/reserve")
        Call<CommonRespond> reserveArea(@Path("area_id") String area_id, @Body BuyParams buyParams);

        @POST("/api/device/v5/areas/{area_id}/buy")
        Call<CommonRespond> buyAreaItems(@Path("area_id") String area_id, @Body BuyParams buyParams);


        @POST("/api/device/v5/rooms/cleaning")
        Call<CommonRespond> orderCleaning(@Body BuyParams buyParams);

        @POST("/api/device/v5/system/pin")
        Call<CheckPinResult> checkPin(@Body CheckPinParams pin);


        @GET("/api/device/v5/vods/genres")
        Call<Genre.GenresArray> getVodsGenres();

        @GET("/api/device/v5/vods")
        Call<VodInfo.VodInfoArray> getVods();

        @GET("/api/device/v5/vods/{vod_id}/recommend")
        Call<VodInfo.VodInfoArray> getVodRecommend(@Path("vod_id") String vod_id, @Query("limit") long limit);

        @GET("/api/device/v5/channels/{channel}/catchup")
        Call<StreamInfo.CatchupInfoArray> getCatchupStream(@Path("channel") String channel, @Query("timestart") long timestart);

        @GET("/api/device/v5/vods/{vod_id}")
        Call<VodInfo> getVodInfo(@Path("vod_id") String vod_id);

        @GET("/api/device/v5/channels/genres")
        Call<Genre.GenresArray> getChannelsGenres();


        @POST("/api/device/v5/applications")
        Call<CommonRespond> sendApplications(@Body ApplicationInfo.ApplicationInfoArray applications);

        @GET("/api/device/v5/applications")
        Call<ApplicationInfo.ApplicationInfoArray> getApplications();


        @GET("/api/device/v5/sights")
        Call<SightInfo.SightInfoArray> getSights();


        @POST("/api/device/v5/rooms/checkout")
        Call<CommonRespond> expressCheckout(@Body RatingInfo ratingInfo);

        @GET("/api/device/v5/auth")
        Call<AuthType> getAuthType();


        @GET("/api/device/v5/billing/simple")
        Call<BillingData> getBillingSimple();

        @GET("/api/device/v5/billing/detail")
        Call<BillingData> getBillingDetail();
    }


    /**
     * Generic status reply for write operations. Gson builds it through the implicit no-arg
     * constructor, so fields absent from the JSON keep their defaults, 0 and null.
     */
    public static class CommonRespond{
        public int statusCode = 0;
        public String message = null;
    }

    /**
     * Serialized by Gson as a JSON object with a single "pin" field for the checkPin call.
     */
    public static class CheckPinParams{
        public String pin;

        public CheckPinParams(String pin) {
            this.pin = pin;
        }
    }

    public static class CheckPinResult{
        public int statusCode = 0;
        public String message = null;
    }


    /**
     * Volatile because authInterceptor reads it on OkHttp worker threads, while setToken, the
     * relogin callback and the polling checks use it from other threads.
     */
    private volatile String token;
    public void setToken(String token) {
        this.token = token;
    }
    public String getToken(){
        return token;
    }

    private static NetworkService mInstance;
    private Retrofit mRetrofit;

    /**
     * The three interceptors are added in a fixed order: failure handling, then logging, then
     * authorization. Because the failure interceptor is outermost, each chain.proceed it repeats
     * passes through logging and authorization again, so retries carry whatever token is current
     * at that moment.
     */
    private NetworkService(String baseUrl) {
        // Reads the token at send time instead of capturing it, so a token refreshed during
        // relogin applies to the retried request. While no token is set, the header reads "Bearer
        // null".
        Interceptor authInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request newRequest = originalRequest.newBuilder().addHeader("Authorization", "Bearer " + getToken()).build();
                return chain.proceed(newRequest);
            }
        };

        // Decides the outcome of every call: normal responses pass through; 500 and most 401
        // responses are replaced by a retried response; connection failures end either in a retry
        // or in a synthetic empty 404.
        Interceptor networkFailInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = null;
                Response response = null;
                Throwable netError = null;

                try {
                    request = chain.request();
                    response = chain.proceed(request);

                    // A 500 is treated like a lost connection: the reconnect and waiting-screen
                    // path replaces the error with whatever the retried request returns.
                    if (response.code() == 500){
                        return waitingRespondAfterReconnect(chain, response);
                    } else if(response.code() == 401 && !request.url().encodedPath().endsWith("/auth/token")){
                        // A refused token request is the relogin's own answer, not a reason for another one
                        return waitingReloginWithCurrentLoginPass(chain, response);
                    }

                    // Any other status, including other 4xx codes, counts as the server being
                    // reachable, so the reconnecting flag is cleared and the timers resume
                    // polling.
                    isReconnectingState = false;
                    return response;
                }
                catch (SocketTimeoutException e) {
                    Log.e(TAG, "networkFailInterceptor1: " + e.toString());
                    netError = e;
                } catch (ConnectException e) {
                    Log.e(TAG, "networkFailInterceptor3: " + e.toString());
                    netError = e;
                } catch (UnknownHostException e) {
                    Log.e(TAG, "networkFailInterceptor4: " + e.toString());
                    netError = e;
                } catch (Throwable t){
                    Context context = null;
                    if(null != currentActivity){
                        context = currentActivity.get();
                    }

                    if(null == context || NetworkUtils.isOnline(context)){
                        Log.e(TAG, "networkFailInterceptor2: " + t.toString());
                        t.printStackTrace();
                        throw t;
                    }

                    Log.e(TAG, "networkFailInterceptor5: " + t.toString());
                    netError = t;

                } finally {
                    // netError is set only by the catch blocks above, so normal returns and the
                    // rethrow path skip this block. Returning from finally replaces the caught
                    // exception with a response.
                    if(null != netError){
                        // Only the first failing request opens the waiting flow. Here response is
                        // still null, so when no activity is registered
                        // waitingRespondAfterReconnect returns that null, and the request gets a
                        // synthetic 404 with an empty JSON body and the exception message.
                        if(!isWaitingNetworkWindowRunned){
                            Response replaceResponse = waitingRespondAfterReconnect(chain, response);
                            if(null == replaceResponse){
                                replaceResponse = new Response.Builder()
                                        .protocol(Protocol.get("http/1.0"))
                                        .body(
                                                ResponseBody.create(MediaType.parse("application/json; charset=utf-8"),
                                                        "")
                                        )
                                        .request(request)
                                        .message(netError.getMessage())
                                        .code(404)//or other number
                                        .build();
                            }

                            return replaceResponse;
                        } else {
                            // While another request already holds the waiting screen, this request
                            // fails fast with the same synthetic 404, so Retrofit reports a
                            // non-success response with a null body rather than a failure.
                            return new Response.Builder()
                                    .protocol(Protocol.get("http/1.0"))
                                    .body(
                                            ResponseBody.create(MediaType.parse("application/json; charset=utf-8"),
                                                    "")
                                    )
                                    .request(request)
                                    .message(netError.getMessage())
                                    .code(404)//or other number
                                    .build();
                        }
                    }
                }

                //never should come here
                return response;
            }
        };


        // Body logging is switched by AppDecisionConfig.logApiRequests; NONE keeps requests and
        // bodies out of the log.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(AppDecisionConfig.logApiRequests ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Kept in a field so the polling tasks can check runningCalls() and skip their turn while
        // any call on this client is in flight.
        dispatcher = new Dispatcher();

        OkHttpClient.Builder httpClient;
        // The test is a substring match anywhere in the URL. A URL containing "https" takes the
        // builder from UnsafeOkHttpClient; any other gets a plain builder. Both get the same
        // dispatcher, no cache and the same interceptors in the same order.
        if(baseUrl != null && baseUrl.contains("https")){
            httpClient = UnsafeOkHttpClient.getUnsafeOkHttpClientBuilder().dispatcher(dispatcher).cache(null)
                    .addInterceptor(networkFailInterceptor)
            .addInterceptor(logging)
            .addInterceptor(authInterceptor);
        } else {
            httpClient = new OkHttpClient.Builder().cache(null)
                    .dispatcher(dispatcher)
                    .addInterceptor(networkFailInterceptor)
                    .addInterceptor(logging)
                    .addInterceptor(authInterceptor);
        }

        // With no base URL, mRetrofit stays null and getHimsJSONApi cannot be used. getInstance
        // rebuilds such an instance as soon as it receives a non-empty URL.
        if(baseUrl == null || baseUrl.isEmpty()){
            return;
        }
        mRetrofit = new Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

    }

    /**
     * Set by the reconnect and waiting paths on OkHttp threads. Read by every polling task, which
     * postpones its request while either flag is true.
     */
    volatile public boolean isReconnectingState = false;
    volatile public boolean isWaitingNetworkWindowRunned = false;

    /**
     * Held weakly so a finished activity can still be collected. Every use checks get() for null,
     * because the reference can clear at any time.
     */
    WeakReference<Activity> currentActivity;

    /**
     * Runs on the OkHttp thread of the failing call and blocks it. It first retries silently a
     * configured number of times. It then opens ActivityWaitingNetwork and waits for a response or
     * a cancel placed in StaticMemory, returning the response or throwing IOException.
     */
    Response waitingRespondAfterReconnect(Interceptor.Chain requestChain, Response errorResponse) throws IOException {
        Log.i(TAG, "waitingRespondAfterReconnect0");
        // Without a live activity there is nothing to show a screen on, so the original error
        // response, which may be null, is returned as is.
        if(null == currentActivity || null == currentActivity.get()){
            return errorResponse;
        }
        // The error response is closed before the chain is proceeded again, so its body and
        // connection are released.
        if(null != errorResponse){
            errorResponse.close();
        }
        // Raised before retrying so the polling timers stop adding requests while this one is
        // being recovered.
        isReconnectingState = true;

        //At first let we automatically try reconnect some time
        for (int i = 0; i < AppDecisionConfig.reconnectAttemptsBeforeShowWaitingNetwork; i++) {
            Request newRequest = requestChain.request();
            Response newErrorResponse = null;
            try{
                newErrorResponse = requestChain.proceed(newRequest);
            } catch (Throwable t){
                Log.i(TAG, "waitingRespondAfterReconnect1: " + t.toString());
            }

            if (newErrorResponse != null) {
                isReconnectingState = false;
                return newErrorResponse;
            }
            try {
                Thread.sleep(AppDecisionConfig.reconnectAttemptsDelay);
            } catch (Throwable t){
                Log.i(TAG, "waitingRespondAfterReconnect2: " + t.toString());
            }
        }

        // The chain is parked in StaticMemory for the waiting screen, and the cancel flag is
        // cleared before launch so a cancel left from an earlier wait does not end this one at
        // once.
        final Activity activity = currentActivity.get();
        StaticMemory.instance().requestChain = requestChain;
        StaticMemory.instance().waitingResposeCanceled = false;
        activity.startActivity(new Intent(activity, ActivityWaitingNetwork.class));
        isWaitingNetworkWindowRunned = true;

        Log.i(TAG, "waitingRespondAfterReconnect01");
        // Checks every two seconds with no time limit. Cancel is tested before the response, so if
        // both are set the call fails and the stored response stays in StaticMemory.
        while(true){
            Response waitingRespose = StaticMemory.instance().waitingRespose;
            if(StaticMemory.instance().waitingResposeCanceled){
                break;
            }
            if(waitingRespose != null){
                StaticMemory.instance().waitingRespose = null;
                isReconnectingState = false;
                isWaitingNetworkWindowRunned = false;
                return waitingRespose;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cancel path: the flag is cleared so the next failing request can open the screen again.
        // The IOException makes Retrofit report onFailure for this call.
        isWaitingNetworkWindowRunned = false;
        throw new IOException("User canceled request or time up for trying last request, during waiting connection");
    }

    /**
     * Handles a 401 by fetching a new token with the saved credentials and replaying the original
     * request once. The OkHttp thread of the refused request sleeps in two-second steps until the
     * replay produces a response or a failure is flagged.
     */
    Response waitingReloginWithCurrentLoginPass(final Interceptor.Chain requestChain, Response errorResponse) throws IOException {
        if(null == currentActivity || null == currentActivity.get()){
            return errorResponse;
        }
        final Context context = currentActivity.get();
        // Closed before the request is replayed, so the refused response does not hold its
        // connection while waiting.
        errorResponse.close();

        // This request's own slots: other requests may wait for their relogin or reconnect meanwhile
        final AtomicReference<Response> retriedResponse = new AtomicReference<>();
        // Set by any failure: no token body, a token call failure, or a replay that threw. The
        // waiting loop turns it into an IOException.
        final AtomicBoolean reloginCanceled = new AtomicBoolean(false);

        InitLoginData.Credentials creds = PrefUtils.getCredentials(context);
        // The token call goes through this same client and its interceptors. Its own 401 is
        // excluded by the path check above, so a refused relogin cannot start another relogin.
        getHimsJSONApi().token(new InitLoginData.TokenRequest(
                creds.username,
                creds.password
        ))
                .enqueue(new Callback<InitLoginData.TokenRespond>() {
                    @Override
                    public void onResponse(Call<InitLoginData.TokenRespond> call, retrofit2.Response<InitLoginData.TokenRespond> tokenResponse) {
                        InitLoginData.TokenRespond tokenRespond = tokenResponse.body();

                        if(null == tokenRespond){
                            reloginCanceled.set(true);
                        } else {
                            // The new token is saved to preferences and set in memory before the
                            // replay starts, so authInterceptor adds it to the repeated request.
                            if(null != currentActivity && null != currentActivity.get()) {
                                PrefUtils.saveRoomNumber(currentActivity.get(), tokenRespond.roomNumber);
                            }
                            PrefUtils.saveToken(context, tokenRespond.accessToken);
                            setToken(tokenRespond.accessToken);

                            // The replay runs on a new thread because Retrofit on Android delivers
                            // callbacks on the main thread, where network I/O is not allowed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Request request = requestChain.request();
                                    Response response = null;
                                    try {
                                        response = requestChain.proceed(request);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // A null response means proceed threw, so the wait is ended as
                                    // a failed login instead of spinning forever.
                                    if(null != response){
                                        retriedResponse.set(response);
                                    } else {
                                        reloginCanceled.set(true);
                                    }
                                }
                            }).start();

                        }
                    }

                    @Override
                    public void onFailure(Call<InitLoginData.TokenRespond> call, Throwable t) {
                        reloginCanceled.set(true);
                    }
                });

        //Act like waitingRespondAfterReconnect but with another waiting loop, until the relogin ends
        while (true) {

            // There is no timeout here. The loop ends only when the token callback or the replay
            // thread sets one of the two slots, and a failure flag wins over a stored response.
            Response waitingRespose = retriedResponse.get();
            if(reloginCanceled.get()){
                throw new IOException("Login failed");
            }
            if(waitingRespose != null){
                return waitingRespose;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each screen that should receive launched activities and supply a Context must register
     * itself. The latest call replaces the previous activity.
     */
    public void setActivityListener(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    String addressForIOSocket = null;

    public static NetworkService getInstance(String baseUrl) {
        if (mInstance == null) {
            mInstance = new NetworkService(baseUrl);
            mInstance.addressForIOSocket = baseUrl;
        } else {
            if (mInstance.mRetrofit == null && baseUrl != null && !baseUrl.isEmpty()) {
                mInstance.stopAllAutoRequests();
                mInstance = new NetworkService(baseUrl);
                mInstance.addressForIOSocket = baseUrl;
            } else {
                if (mInstance.addressForIOSocket != null && !mInstance.addressForIOSocket.equals(baseUrl)) {
                    mInstance.stopAllAutoRequests();
                    mInstance = new NetworkService(baseUrl);
                    mInstance.addressForIOSocket = baseUrl;
                }
            }
        }
        return mInstance;
    }

    /**
     * Creates a fresh proxy on each call. It needs mRetrofit, which exists only when the instance
     * was built with a non-empty base URL.
     */
    public JSONHimsApi getHimsJSONApi() {
        return mRetrofit.create(JSONHimsApi.class);
    }

    /* *
     * Regular update information block
     * */

    //Base methods
    public void initAllAutoRequests() {
        // Each *TimerInit removes its pending task before posting, so calling this twice still
        // leaves a single pending run per timer.
        updateScreenTimerInit();
        checkUpdatesTimerInit();
        updateTimeZoneTimerInit();
        sendDebugInfoTimerInit();
    }

    /**
     * Only cancels pending Handler runs. Calls already enqueued still complete, and their
     * callbacks reschedule their timers.
     */
    public void stopAllAutoRequests() {
        updateScreenTimerStop();
        checkUpdatesTimerStop();
        updateTimeZoneTimerStop();
        sendDebugInfoTimerStop();
    }

    private Dispatcher dispatcher;

    //==========================================
    //Start
    //==========================================
    //Start/performing/resetting the timer for the operation of the screen information update method.
    //==========================================
    long updateScreenDelay = 10 * 1000;//10sec

    /**
     * Bound to the main looper, so the task and the rescheduling run on the main thread; the
     * network work itself is enqueued asynchronously.
     */
    volatile Handler updateScreenHandler = new Handler(Looper.getMainLooper());
    /**
     * On the normal path the Retrofit callbacks reschedule the timer. This catch reschedules only
     * when the request setup itself throws, so the poll keeps going.
     */
    volatile Runnable updateScreenTask = new Runnable() {
        @Override
        public void run() {
            try {
                performGetScreenRecuest();
            } catch (Throwable t){
                //If someone made a mistake at the checking stage, the main thing is that the next time the timer is started, it will not twist again
                updateScreenTimerInit();
            }
        }
    };

    /**
     * The interval is measured from this call, not from a fixed schedule: if a response takes
     * three seconds, the next poll starts about thirteen seconds after the previous send.
     */
    private void updateScreenTimerInit(){
        updateScreenHandler.removeCallbacks(updateScreenTask);
        updateScreenHandler.postDelayed(updateScreenTask, updateScreenDelay);
    }

    private void updateScreenTimerStop(){
        updateScreenHandler.removeCallbacks(updateScreenTask);
    }

    /**
     * Defers itself by ten seconds while recovery is in progress, while any call is running on the
     * shared dispatcher, or while there is no token. Otherwise it fetches ScreenInfo and decides
     * which screen to show.
     */
    void performGetScreenRecuest(){
        if (isReconnectingState || isWaitingNetworkWindowRunned){
            //If a problem occurs, it goes to a state of waiting for an Internet connection, then wait for the connection to be restored
            updateScreenTimerInit();
            return;
        } else {
            // Any in-flight call, including a login or a blocked retry, pushes the poll back, so
            // polls never pile on top of other traffic.
            if (dispatcher.runningCalls().size() > 0) {
                updateScreenTimerInit();
                return;
            }

            //If there is no authorization, wait for the start of the authorization procedure
            if(token == null || token.isEmpty()) {
                updateScreenTimerInit();
                return;
            }
            // Non-success codes, including the synthetic 404 from networkFailInterceptor, arrive
            // here with a null body and only reschedule.
            getHimsJSONApi().getScreenInfo().enqueue(new Callback<ScreenInfo>() {
                @Override
                public void onResponse(Call<ScreenInfo> call, retrofit2.Response<ScreenInfo> response) {
                    ScreenInfo screen = response.body();

                    if(null == screen){
                        updateScreenTimerInit();
                        return;
                    }

                    // A missing debug block switches off stats sending, key-event display and the
                    // device-info widget, so each poll resets these flags to the server state.
                    if(null == screen.debug){
                        useDebugSendStat = false;
                        DebugKeyEventManager.showEvents = false;
                        DebugStateWidget.showDebugInfoWidget = false;
                    } else {
                        useDebugSendStat = screen.debug.sendStatistics;
                        DebugKeyEventManager.showEvents = screen.debug.showButtonPressed;
                        DebugStateWidget.showDebugInfoWidget = screen.debug.showDeviceInfo;
                    }

                    // The update screen being in front blocks message and advertising launches,
                    // but not the emergency check.
                    boolean showUpdateLocker = false;
                    if(null != currentActivity && null != currentActivity.get()){
                        Activity curActivity = currentActivity.get();

                        if(curActivity instanceof ActivityHaveUpdates){
                            showUpdateLocker = true;
                        }
                    }

                    //Emergency has priority; while updates are shown, nothing else is started
                    if(runEmergencyScreenIfNeedAndPossible(screen)) {
                    } else {
                        // Messages take precedence over advertising: the advertising screen is
                        // tried only when runMessageIfNeedAndPossible reports that no message was
                        // handled.
                        if(showUpdateLocker){

                        } else {
                            if(runMessageIfNeedAndPossible(screen)){

                            } else {
                                runAdvertisingsScreenIfNeedAndPossible(screen);
                            }
                        }
                    }

                    // Rescheduled after the launches above, so a slow or failing launch check
                    // delays the next poll only by its own duration.
                    updateScreenTimerInit();
                }

                @Override
                public void onFailure(Call<ScreenInfo> call, Throwable throwable) {
                    // Failures, including the IOException thrown when the waiting screen is
                    // cancelled, only reschedule; no state changes here.
                    updateScreenTimerInit();
                    //timeout or other screen error to download current info from server
                }
            });
        }
    }
    //==========================================
    //Finish
    //==========================================
    //Start/performing/resetting the timer for the operation of the screen information update method.
    //==========================================

    //==========================================
    //Start
    //==========================================
    //Start/performing/resetting the timer for the operation of the checking apk update information method.
    //==========================================
    long checkUpdatesDelay = 5 * 60 * 1000;//5min

    /**
     * Same self-rescheduling pattern as the screen timer, with a five-minute interval.
     */
    volatile Handler checkUpdatesHandler = new Handler(Looper.getMainLooper());
    volatile Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                performCheckUpdatesRequest();
            } catch (Throwable t){
                //If someone made a mistake at the checking stage, the main thing is that the next time the timer is started, it will not twist again
                checkUpdatesTimerInit();
            }
        }
    };

    /**
     * The next check is always a full five minutes after this call, including after a deferral.
     */
    private void checkUpdatesTimerInit(){
        checkUpdatesHandler.removeCallbacks(checkUpdateTask);
        checkUpdatesHandler.postDelayed(checkUpdateTask, checkUpdatesDelay);
    }

    private void checkUpdatesTimerStop(){
        checkUpdatesHandler.removeCallbacks(checkUpdateTask);
    }

    /**
     * Disabled entirely, without rescheduling, when tryToUpdateApkByTimerInNetworkService is
     * false. It is also deferred while recovery runs, while calls are in flight, without an
     * activity, or while the update or emergency screen is in front.
     */
    public void performCheckUpdatesRequest(){
        if(!AppDecisionConfig.tryToUpdateApkByTimerInNetworkService){
            return;
        }

        if (isReconnectingState || isWaitingNetworkWindowRunned){
            //If a problem occurs, it goes to a state of waiting for an Internet connection, then wait for the connection to be restored
            checkUpdatesTimerInit();
            return;
        } else {
            if (dispatcher.runningCalls().size() > 0) {
                checkUpdatesTimerInit();
                return;
            }

            if(null == currentActivity || null == currentActivity.get()){
                checkUpdatesTimerInit();
                return;
            }

            if(currentActivity.get() instanceof ActivityHaveUpdates){
                checkUpdatesTimerInit();
                return;
            } else if(currentActivity.get() instanceof  EmergencyActivity){
                checkUpdatesTimerInit();
                return;
            }

            getHimsJSONApi().getAPKs().enqueue(new Callback<APKsInfo.APKsInfoArray>() {
                @Override
                public void onResponse(Call<APKsInfo.APKsInfoArray> call, retrofit2.Response<APKsInfo.APKsInfoArray> response) {
                    APKsInfo.APKsInfoArray apkInfo = response.body();

                    // A null body, from any non-success reply, just waits for the next five-minute
                    // check.
                    if(null == apkInfo){
                        checkUpdatesTimerInit();
                        return;
                    }

                    //Save updates meta for every download request
                    StaticMemory.instance().updatesMetta = apkInfo;

                    //First check whether this application itself needs an update
                    boolean isMainAPKApdateMatch = CommonRequest.checkForNeedUpdate(apkInfo);
                    // The update for this application itself is handled first. Other applications
                    // are looked for only when this one needs none, and both cases open the same
                    // install screen.
                    if(isMainAPKApdateMatch){
                        if(null != currentActivity && null != currentActivity.get()){
                            CommonRequest.runInstallApplicationActivity(currentActivity.get());
                        }
                    } else {
                        //find any another apk app for update, except current application
                        if(null != CommonRequest.findSecondSideApplicationForUpdate(apkInfo, currentActivity.get())){
                            //if we have found appropriate update - run common ActivityInstallApplication and all static updates info will be processed by it
                            CommonRequest.runInstallApplicationActivity(currentActivity.get());
                        }
                    }


                    // Rescheduled even after launching the install screen; the next run then skips
                    // while ActivityHaveUpdates is in front.
                    checkUpdatesTimerInit();
                }

                @Override
                public void onFailure(Call<APKsInfo.APKsInfoArray> call, Throwable t) {
                    checkUpdatesTimerInit();
                }
            });
        }
    }
    //==========================================
    //End
    //==========================================
    //Start/performing/resetting the timer for the operation of the checking apk update information method.
    //==========================================

    //==========================================
    //Start
    //==========================================
    //Start/performing/resetting the timer for the operation of the time zone update method.
    //==========================================
    long updateTimeZoneUpdatesDelay = 60 * 60 * 1000;//60min

    /**
     * Hourly time-zone refresh on the main looper, with shorter ten-second deferrals while other
     * work blocks it.
     */
    volatile Handler updateTimeZoneHandler = new Handler(Looper.getMainLooper());
    volatile Runnable updateTimeZoneTask = new Runnable() {
        @Override
        public void run() {
            try {
                performUpdateTimeZoneRequest();
            } catch (Throwable t){
                //If someone made a mistake at the checking stage, the main thing is that the next time the timer is started, it will not twist again
                updateTimeZoneTimerInit();
            }
        }
    };

    /**
     * Lets deferrals use a short delay while normal runs use the hourly interval.
     */
    private void updateTimeZoneTimerInit(long delay){
        updateTimeZoneHandler.removeCallbacks(updateTimeZoneTask);
        updateTimeZoneHandler.postDelayed(updateTimeZoneTask, delay);
    }

    private void updateTimeZoneTimerInit(){
        updateTimeZoneTimerInit(updateTimeZoneUpdatesDelay);
    }

    private void updateTimeZoneTimerStop(){
        updateTimeZoneHandler.removeCallbacks(updateTimeZoneTask);
    }

    /**
     * Returns without rescheduling when regularUpdateTimeZoneFromNetworkService is false. When
     * blocked it retries in ten seconds; otherwise CommonRequest does the update and the hourly
     * timer is rearmed from its completion runnable.
     */
    public void performUpdateTimeZoneRequest(){
        if(!AppDecisionConfig.regularUpdateTimeZoneFromNetworkService){
            return;
        }

        if (isReconnectingState || isWaitingNetworkWindowRunned){
            //If a problem occurs, it goes to a state of waiting for an Internet connection, then wait for the connection to be restored
            updateTimeZoneTimerInit(10 * 1000);//10 sec
            return;
        } else {
            if (dispatcher.runningCalls().size() > 0) {
                updateTimeZoneTimerInit(10 * 1000);//10 sec
                return;
            }

            if(null == currentActivity || null == currentActivity.get()){
                updateTimeZoneTimerInit(10 * 1000);//10 sec
                return;
            }

            CommonRequest.runTimeZoneUpdate(currentActivity.get(), new Runnable() {
                @Override
                public void run() {
                    // Rescheduling happens only from this completion runnable, so the next hourly
                    // run depends on runTimeZoneUpdate invoking it.
                    updateTimeZoneTimerInit();
                }
            });
        }
    }
    //==========================================
    //End
    //==========================================
    //Start/performing/resetting the timer for the operation of the time zone update method.
    //==========================================

    /* *
     * DEBUG only TimerBlock
     * */

    volatile boolean useDebugSendStat = false;

    //==========================================
    //Start
    //==========================================
    //Start/performing/resetting the timer for the operation of the sending debug information method.
    //==========================================
    long sendDebugInfoDelay = 2000;//2sec

    /**
     * Runs every two seconds. useDebugSendStat is set from the debug block of each screen poll.
     */
    volatile Handler sendDebugInfoHandler = new Handler(Looper.getMainLooper());
    volatile Runnable sendDebugInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With stats on, work moves to a new thread because socket operations must stay
                // off the main thread. Success reschedules inside the send method, while a false
                // result or a throw reschedules here, so exactly one path rearms the timer.
                if(useDebugSendStat) {
                    //all socket io operations must be in no main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(!performSendingDebugStatsInfoViaSocketIO()){
                                    sendDebugInfoTimerInit();
                                }
                            } catch (Throwable t){
                                sendDebugInfoTimerInit();
                            }
                        }
                    }).start();
                } else {
                    // With stats off, the socket is still kept connected, and the timer is rearmed
                    // every two seconds from the main thread.
                    justKeepSocketIOConnected();
                    sendDebugInfoTimerInit();
                }
            } catch (Throwable t){
                //If someone made a mistake at the checking stage, the main thing is that the next time the timer is started, it will not twist again
                sendDebugInfoTimerInit();
            }
        }
    };

    /**
     * postDelayed on a main-looper Handler may be called from the stats thread; the task still
     * runs on the main thread.
     */
    private void sendDebugInfoTimerInit(){
        sendDebugInfoHandler.removeCallbacks(sendDebugInfoTask);
        sendDebugInfoHandler.postDelayed(sendDebugInfoTask, sendDebugInfoDelay);
    }

    private void sendDebugInfoTimerStop(){
        sendDebugInfoHandler.removeCallbacks(sendDebugInfoTask);
    }
    //==========================================
    //End
    //==========================================
    //Start/performing/resetting the timer for the operation of the sending debug information method.
    //==========================================


    private void justKeepSocketIOConnected(){
        // Errors are discarded because the next two-second tick simply tries again.
        try{
            connectSocketIfNeed();
        } catch (Throwable t){

        }
    }


    Socket mSocketIO;
    void connectSocketIfNeed() throws URISyntaxException {
        boolean needToConnect = false;
        if(null == mSocketIO){
            needToConnect = true;
        } else {
            if(!mSocketIO.connected()){
                needToConnect = true;
            }
        }

        if(needToConnect){
            try {
                // A connection of its own, closed when replaced: IO otherwise hands back its cached
                // one, whose query still holds the token of its first connect.
                if(null != mSocketIO){
                    mSocketIO.close();
                }
                IO.Options options = new IO.Options();
                options.forceNew = true;
                // The token goes in the connection query, so the server receives the token as it
                // stood at this connect.
                options.query = "token=" + token;
                options.path = "/api/events";
                options.transports = new String[] { "websocket" };
                String address = AppDecisionConfig.DefaultIPForLoginCheckRequest + "/api/events";
                if(null != addressForIOSocket && !addressForIOSocket.isEmpty()){
                    address = addressForIOSocket + "/api/events";
                }

                mSocketIO = IO.socket(address, options);
                mSocketIO.connect();

                Log.i("mSocketIO", "Connect to " + address);

            } catch (Exception e) {
                Log.e("mSocketIO_EX", e.getMessage());
            }
        }
    }

    /**
     * Returns false without rescheduling when there is no activity or any step throws, leaving the
     * rearm to the calling thread. On success it rearms the timer itself and returns true.
     */
    private boolean performSendingDebugStatsInfoViaSocketIO(){
        if(null == currentActivity){
            return false;
        }
        if(null == currentActivity.get()){
            return false;
        }
        final Context context = currentActivity.get();
        try{
            connectSocketIfNeed();

            // The performance snapshot is collected with the registered activity as Context and
            // sent as a "stats" event.
            String debugStatsJSON = SystemUtils.collectDevicePerformance(context);
            mSocketIO.emit("stats", debugStatsJSON);
        } catch (URISyntaxException e){
            return false;
        } catch (Throwable t){
            t.printStackTrace();
            return false;
        }

        sendDebugInfoTimerInit();
        return true;
    }

    private boolean performSendingDebugStatsInfoViaWebSocket(){
        if(null == currentActivity){
            return false;
        }
        if(null == currentActivity.get()){
            return false;
        }
        final Context context = currentActivity.get();
        ClientWebSocket.MessageListener listener = new ClientWebSocket.MessageListener() {
            @Override
            public void onSocketMessage(String message) {
                Log.d("ClientWebSocket", message);
            }

            @Override
            public void onSocketConnectStatus(ClientWebSocket.socketConnectStatus status, int error, String description) {
                Log.d("ClientWebSocket", status + "  error = " + error + "  " + description);
            }
        };

        ClientWebSocket socket = new ClientWebSocket(listener, "_web_socket_address_", token);
        socket.connect();

        String debugStatsJSON = SystemUtils.collectDevicePerformance(context);
        socket.send_string(debugStatsJSON);

        return true;
    }


    /*
        Screen info methods
     */

    private boolean runMessageIfNeedAndPossible(ScreenInfo screenInfo){
        //if message exist show it (if can), and return and await next time for it ends or all other conditions ends
        if(screenInfo.message == null){
            // No message in the reply means the next candidate, advertising, may be shown.
            return false;
        }

        if(null == currentActivity.get()){
            return false;
        }
        Activity activity = currentActivity.get();

        // Returns true even when the message screen is already in front, so advertising stays
        // suppressed as long as the server keeps sending a message.
        if(activity instanceof CustomMessageActivity){
            //already shown
        } else {
            Intent customActivity = new Intent(activity, CustomMessageActivity.class);
            Bundle parameters = new Bundle();
            // The title and text are passed as extras under "arg_title" and "arg_message", and
            // CustomMessageActivity reads them under those keys.
            parameters.putString("arg_title", screenInfo.message.title);
            parameters.putString("arg_message", screenInfo.message.message);
            customActivity.putExtras(parameters);
            activity.startActivity(customActivity);
        }
        return true;
    }
    int countForTestEmegrency = 0;

    private boolean runEmergencyScreenIfNeedAndPossible(ScreenInfo screenInfo){
        if(countForTestEmegrency > 3){
            screenInfo.isEmergency = true;
        }

        if(countForTestEmegrency > 8){
            screenInfo.isEmergency = false;
        }

        // Stored before the early returns, so StaticMemory reflects the server state even when no
        // activity is available to show it.
        StaticMemory.instance().emergencyInfo.status = screenInfo.isEmergency;

        if(!screenInfo.isEmergency){
            return false;
        }

        if(null == currentActivity.get()){
            return false;
        }
        Activity activity = currentActivity.get();

        // The main screen shows the emergency in place, and this call repeats on every ten-second
        // poll while the emergency lasts. Other screens launch EmergencyActivity unless it is
        // already in front.
        if(activity instanceof MainActivity){
            MainActivity main = (MainActivity) activity;
            main.showEmergency();
        } else {
            if(activity instanceof EmergencyActivity){
                //already shown
            } else {
                Intent customActivity = new Intent(activity, EmergencyActivity.class);
                activity.startActivity(customActivity);
            }
        }
        return true;
    }

    private boolean runAdvertisingsScreenIfNeedAndPossible(ScreenInfo screenInfo){
        if(!AppDecisionConfig.showAdFromScreenInfo){
            return false;
        }

        // Without an ad set nothing changes in StaticMemory, so the previously stored advertising
        // stays.
        if(screenInfo.adSet == null){
            return false;
        }

        // Stored before the activity checks so AdvertisingActivity can read the latest set
        // whenever it starts.
        StaticMemory.instance().advertising = screenInfo.adSet;

        if(null == currentActivity){
            return false;
        }
        if(null == currentActivity.get()){
            return false;
        }
        Activity activity = currentActivity.get();

        if(activity instanceof AdvertisingActivity){
            //already shown
        } else {
            Intent customActivity = new Intent(activity, AdvertisingActivity.class);
            activity.startActivity(customActivity);
        }
        return true;
    }

    
    /*
        Login process methods
     */

    static public interface LoginProcessListener {
        /**
         * Invoked from Retrofit callbacks, so on Android the listener runs on the main thread.
         * Exactly one of onError or the success method is called per request.
         */
        public void onDeviceInfoSended();
        public void onTokenGetted(final String token, final InitLoginData.Credentials loginRespond);
        public void onError(final String errorMessage);
    }

    
    /**
     * Two-step login: login sends the given names, the device id and both MAC addresses; the
     * returned credentials then feed runTokenRequest. The token reaches only the listener, so the
     * caller must store it and call setToken.
     */
    public void runLoginProcess(final Context context, final String himsUrlForLogin , final String username, final String lastname, final LoginProcessListener actionListener){
        JSONHimsApi api = getHimsJSONApi();

        String ethernetMac = NetworkUtils.getEthernetMacAddress(context);
        String wifiMac = NetworkUtils.getWifiMacAddress(context);
        String tvDeviceId = SystemUtils.getDeviceID(context);

        api.login(new InitLoginData.LoginRequest(
                username,
                lastname,
                tvDeviceId,
                ethernetMac,
                wifiMac
        ))
        .enqueue(new Callback<InitLoginData.Credentials>() {
            @Override
            public void onResponse(Call<InitLoginData.Credentials> call, retrofit2.Response<InitLoginData.Credentials> response) {
                InitLoginData.Credentials loginRespond = response.body();

                if(null == loginRespond){
                    // A non-success reply has no body; the error text comes from the HTTP status
                    // instead.
                    actionListener.onError(formatError(response));
                    return;
                }

                runTokenRequest(loginRespond, actionListener);
            }

            @Override
            public void onFailure(Call<InitLoginData.Credentials> call, Throwable t) {
                actionListener.onError(t.getMessage());
            }
        });
    }

    /**
     * Example: a 500 reply with message "Internal Server Error" gives "code: 500 message: Internal
     * Server Error". For the synthetic 404, the message is the network exception text.
     */
    static public String formatError(retrofit2.Response<?> response){
        StringBuilder sb = new StringBuilder();
        sb.append("code: " + response.code());
        sb.append(" message: " + response.message());
        return sb.toString();
    }

    
    /**
     * Exchanges the credentials for an access token. Only the room number is saved here; the token
     * and credentials go to onTokenGetted for the caller to keep.
     */
    public void runTokenRequest(final InitLoginData.Credentials loginRespond, final LoginProcessListener actionListener){
        JSONHimsApi api = getHimsJSONApi();

        api.token(new InitLoginData.TokenRequest(
                loginRespond.username,
                loginRespond.password
        ))
        .enqueue(new Callback<InitLoginData.TokenRespond>() {
            @Override
            public void onResponse(Call<InitLoginData.TokenRespond> call, retrofit2.Response<InitLoginData.TokenRespond> response) {
                InitLoginData.TokenRespond tokenRespond = response.body();

                if(null == tokenRespond){
                    actionListener.onError(formatError(response));
                    return;
                }

                // The room number is saved only while an activity is registered, since it needs a
                // Context.
                if(null != currentActivity && null != currentActivity.get()) {
                    PrefUtils.saveRoomNumber(currentActivity.get(), tokenRespond.roomNumber);
                }

                actionListener.onTokenGetted(tokenRespond.accessToken, loginRespond);
            }

            @Override
            public void onFailure(Call<InitLoginData.TokenRespond> call, Throwable t) {
                actionListener.onError(t.getMessage());
            }
        });
    }

    
    /**
     * Sends the collected device description with PUT. The reply is only logged; a non-empty body
     * is what counts as success.
     */
    public void runDeviceInfosProccess(final Activity activity, final LoginProcessListener actionListener){
        JSONHimsApi api = getHimsJSONApi();

        InitLoginData.DeviceRequest deviceRequest = new InitLoginData.DeviceRequest();
        SystemUtils.collectDeviceInfo(activity, deviceRequest);

        api.device(deviceRequest)
                .enqueue(new Callback<InitLoginData.DeviceRespond>() {
                    @Override
                    public void onResponse(Call<InitLoginData.DeviceRespond> call, retrofit2.Response<InitLoginData.DeviceRespond> response) {
                        if(response.body() == null){
                            actionListener.onError(formatError(response));
                            return;
                        }

                        InitLoginData.DeviceRespond deviceRespond = response.body();
                        Log.i("TAG", deviceRespond.toString());

                        actionListener.onDeviceInfoSended();
                    }

                    @Override
                    public void onFailure(Call<InitLoginData.DeviceRespond> call, Throwable t) {
                        actionListener.onError(t.getMessage());
                    }
                });
    }

    
    /**
     * Stops the old instance's timers, clears the saved token, credentials and address, and drops
     * the singleton. The next getInstance then builds a new client with no token.
     */
    static public void logout(final Context context){
        if(null != NetworkService.mInstance){
            NetworkService.mInstance.stopAllAutoRequests();
        }

        PrefUtils.saveToken(context, "");
        PrefUtils.saveCredentials(context, null);
        PrefUtils.saveIpAddress(context, "");
        // Replaced with an empty list so remote-key mappings from the previous session no longer
        // apply.
        StaticMemory.instance().customRemoteMap = new RemoteMapInfo.List();

        NetworkService.mInstance = null;
    }
}
