package com.lordafen.aepssdk.data

import com.lordafen.aepssdk.util.config.AepsConfiguration
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import pelrevia.PelreVia
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The AEPS server calls of [PelreVia] for one retailer. Each call returns once the server has
 * replied; a reply whose statuscode is not TXN is thrown as an [AepsException] with the server's
 * status text.
 */
class AepsRepository(
    private val api: PelreVia,
    private val retailer: RetailerDetail
) {

    /** The banks the server offers (getbanksaepsdynamic). */
    suspend fun banks(): List<AepsBank> {
        val reply = suspendCoroutineUninterceptedOrReturn<String> { api.getBanks(credentials(), it) }
        val data = checkReply(reply).optJSONArray("data") ?: JSONArray()
        return (0 until data.length()).map {
            val bank = data.getJSONObject(it)
            AepsBank(bank.getString("bankname"), bank.getString("iin"))
        }
    }

    /** Opens a transaction of [type] (initiateaepsdynamic) and returns its txnid. */
    suspend fun initiate(
        type: String,
        amount: String,
        aadhaar: String,
        mobile: String,
        iin: String,
        latitude: String,
        longitude: String
    ): String {
        val params = credentials().apply {
            put("type", type)
            put("amount", amount)
            put("aadhaar", aadhaar)
            put("mobile", mobile)
            put("iin", iin)
            put("latitude", latitude)
            put("longitude", longitude)
        }
        val reply = suspendCoroutineUninterceptedOrReturn<String> { api.initiateDynamic(params, it) }
        return checkReply(reply).getJSONObject("data").getString("txnid")
    }

    /**
     * Sends [request] with the retailer's credentials for [type] (processaepsdynamic) and returns
     * the whole reply.
     */
    suspend fun process(request: ProcessAepsRequest, type: String): JSONObject {
        request.userid = retailer.userId
        request.userkey = retailer.userKey
        val reply = suspendCoroutineUninterceptedOrReturn<String> { api.processDynamic(request, type, it) }
        return checkReply(reply)
    }

    private fun credentials() = hashMapOf("userid" to retailer.userId, "userkey" to retailer.userKey)

    private fun checkReply(reply: String): JSONObject {
        val json = JSONObject(reply)
        if (json.optString("statuscode") != STATUS_OK) {
            throw AepsException(json.optString("status"))
        }
        return json
    }

    companion object {
        private const val STATUS_OK = "TXN"

        /** A repository on the configuration's base URL for its retailer. */
        fun create(config: AepsConfiguration): AepsRepository {
            val client = OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build()
            val api = Retrofit.Builder()
                .baseUrl(config.baseUrl())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PelreVia::class.java)
            return AepsRepository(api, config.retailerDetail)
        }
    }
}

/** A reply the server gave with a statuscode other than TXN; [message] is its status text. */
class AepsException(override val message: String) : Exception(message)
