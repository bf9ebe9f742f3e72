/*
 * Retrofit interface with two GET calls, each with an absolute URL that overrides any base URL:
 * history quotes for one fixed symbol, and candles for a chosen instrument.
 */
package com.zenridex.app.model.api;

import com.zenridex.app.entity.candle.CandleResponse;
import com.zenridex.app.model.entity.response.BitcoinCandleResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Сетевой слой
 */
public interface Api {

    /**
     * count and interval become query parameters; the symbol is fixed in the URL.
     */
    @GET("https://gaterest.fxclub.com/Real/RestApi/Quotes/HistoryQuotes?symbol=BITCOIN")
    Call<BitcoinCandleResponse> getBitcoinCandles(@Query("count") Integer count,
                                                  @Query("interval") String interval);
    
    /**
     * auth is sent as the Authorization header as given, and instrument fills the path segment.
     */
    @GET("https://api-fxpractice.oanda.com/v3/instruments/{instrument}/candles")
    Call<CandleResponse> getCandles(@Header("Authorization") String auth,
                                    @Path("instrument") String instrument,
                                    @Query("count") Integer count,
                                    @Query("granularity") String granularity);
}
