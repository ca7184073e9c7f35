package workout.fitness.health.retrofit

import android.content.Context
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Answers each request from the bundled asset "api/<path segments>.json" (404 when there is no
 * such asset) when fromAssets is true; the base URL names no real host.
 */
class CacheInterceptor(private val context: Context, private val fromAssets: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!fromAssets) return chain.proceed(request)
        val path = "api/" + request.url().pathSegments().joinToString("/") + ".json"
        val body = try {
            context.assets.open(path).use { it.readBytes() }
        } catch (e: IOException) {
            null
        }
        return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(if (body != null) 200 else 404)
                .message(if (body != null) "OK" else "Not Found")
                .body(ResponseBody.create(MediaType.parse("application/json"), body ?: ByteArray(0)))
                .build()
    }
}
