/*
 * Builds the Retrofit client for the interactive-image service and downloads images as Bitmaps.
 * init must run once before interactiveImages is used, and only after PreferenceManager.init. It
 * installs an interceptor that adds device, locale and app details to every service call. It also
 * creates the typed InteractiveImages proxy, whose calls return RxJava streams. download works
 * apart from that client and needs no init.
 */
package com.midelor.iisdk.control

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import com.midelor.iisdk.control.mediainfo.MediaInfo
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.util.Locale
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

class API {
    companion object {
        val INSTANCE = API()
    }

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var interactiveImages: InteractiveImages

    fun init(context: Context) {
        val retrofitBuilder = Retrofit.Builder()
        // The system property lp.api.url points the app at another server, e.g. a local one
        retrofitBuilder.baseUrl(System.getProperty("lp.api.url", "https://api.interactive-images.example/api/"))
        // Adds the API key and device information to every request
        retrofitBuilder.client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            request.addHeader("Api-Key", "YOUR_API_KEY")
            request.addHeader("Accept", "application/json")
            // This runs on every request, so the device ID is read here, and created on first use,
            // from preferences. That needs PreferenceManager.init to have run.
            request.addHeader("X-LP-Device-ID", PreferenceManager.INSTANCE.getDeviceId())
            request.addHeader("X-LP-Language", Locale.getDefault().toString())
            request.addHeader("X-LP-Device-Manufacturer", Build.MANUFACTURER)
            request.addHeader("X-LP-Device-Model", Build.MODEL)
            request.addHeader("X-LP-OS", Build.VERSION.RELEASE)
            try {
                val packageName = context.packageName
                val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
                // For versionName 1.2, versionCode 12 and package com.example.app this gives
                // "Android 1.2 12 com.example.app".
                request.addHeader("X-LP-App-Version", String.format(Locale.US, "Android %s %d %s", packageInfo.versionName, packageInfo.versionCode, packageName))
            }
            catch (error: PackageManager.NameNotFoundException) {}
            chain.proceed(request.build())
        }.build())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Retrofit generates the implementation from the annotated interface below, with Gson
        // parsing the bodies and RxJava2 types as results.
        interactiveImages = retrofitBuilder.build().create(InteractiveImages::class.java)
    }

    interface InteractiveImages {
        /**
         * Emits the MediaInfo parsed from the response for the given media ID.
         */
        @GET("interactive_images/{mediaId}/state")
        fun state(@Path("mediaId") mediaId: String): Observable<MediaInfo>

        /**
         * Completes without a value when the tap request succeeds.
         */
        @POST("interactive_images/{mediaId}/buttons/{buttonId}/tap")
        fun tap(@Path("mediaId") mediaId: String, @Path("buttonId") buttonId: String): Completable
    }

    /**
     * Uses its own OkHttpClient, so none of the headers added above are sent. An error status, a
     * response without a body or one that is no image ends in an error. The result is emitted on
     * OkHttp's callback thread, not the subscriber's.
     */
    fun download(url: String): Single<Bitmap> {
        // Each subscription runs this block again, so every subscriber starts its own client and
        // request.
        return Single.wrap { result ->
            val client = OkHttpClient()
            val request = Request.Builder()
                .url(url)
                .build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: okhttp3.Call, e: IOException) {
                    result.onError(e)
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {
                    val inputStream = response.body()?.byteStream()
                    if (!response.isSuccessful || inputStream == null) {
                        response.close()
                        result.onError(Throwable("File cannot be downloaded"))
                        return
                    }

                    // The whole stream is decoded before the response is closed; decodeStream
                    // returns null for data it cannot read as an image.
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    response.close()
                    if (bitmap == null) result.onError(Throwable("File is not an image"))
                    else result.onSuccess(bitmap)
                }
            })
        }
    }
}
