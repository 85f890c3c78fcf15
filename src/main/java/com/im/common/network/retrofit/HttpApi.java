/*
 * Retrofit POST calls that return raw String bodies: one to a full caller-given URL, one to the
 * relative path api.
 */
package com.im.common.network.retrofit;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface HttpApi {
    @POST
    Observable<String> postJsonUrl(@Body RequestBody responseBodyData, @Url String url);

    @POST("api")
    Observable<String> postJson(@Body RequestBody responseBodyData);
}
