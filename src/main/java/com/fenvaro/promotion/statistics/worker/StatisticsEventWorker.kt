/*
 * Runs as a WorkManager task that uploads queued statistics events, grouped by event name, for the
 * first stored user. It deletes them from the local database only after the server's head code is
 * 200. With several names it sends one request carrying a JSON map of name to event count; with
 * one name it sends that name and its count. A missing user or "app_name" yields retry and an
 * empty queue yields success, while a rejected response or an exception yields failure and leaves
 * the events stored.
 */
package com.fenvaro.promotion.statistics.worker

import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvaro.promotion.statistics.db.StatisticsDatabase
import com.fenvaro.promotion.statistics.po.Event
import com.fenvaro.promotion.statistics.po.EventResult
import com.squareup.moshi.Moshi
import json.AdapterFactory
import network.ApiClient
import utils.AppUtils

/**
 * Uploads the pending statistics events and removes the uploaded ones from the database.
 */
internal class StatisticsEventWorker(
    private val appContext: Context,
    private val workerParameters: WorkerParameters
) : Worker(appContext, workerParameters) {

    private val database by lazy { StatisticsDatabase.getInstance(appContext) }

    override fun doWork(): Result {
        val userList = database.statisticsDao().queryUsers()
        if (userList.isEmpty()) {
            // Without a stored user there is no "uu" value to send, so WorkManager reschedules the
            // run instead of failing it.
            return Result.retry()
        }
        val user = userList[0]
        val eventMap = database.statisticsDao().queryEventMap()
        if (eventMap.isEmpty()) {
            return Result.success()
        }
        // "app_name" must be put in the input Data when the work request is built; an absent or
        // empty value makes the run retry.
        val appName = workerParameters.inputData.getString("app_name")
        if (appName == null || TextUtils.isEmpty(appName)) {
            return Result.retry()
        }
        val appVersion = AppUtils.getVersionName(appContext)
        val headers = hashMapOf(
            "Content-Type" to "application/x-www-form-urlencoded",
            "Accept" to "application/json"
        )
        // Two or more distinct names go to statisticsEventList as one batch; exactly one name goes
        // to statisticsEvent.
        if (eventMap.size > 1) {
            return try {
                val dataMap = mutableMapOf<String, Int>()
                // Names with empty lists are left out, e.g. {"open": 3 events, "click": 1 event,
                // "x": none} becomes {"open": 3, "click": 1}.
                eventMap.forEach { (key, value) ->
                    if (value.isNotEmpty()) {
                        dataMap[key] = value.size
                    }
                }
                val dataJson = Moshi.Builder()
                    .add(AdapterFactory())
                    .build()
                    .adapter(
                        Map::class.java
                    ).toJson(dataMap)
                val fieldMap = hashMapOf(
                    "uu" to user.id,
                    "ii" to appName,
                    "app_ver" to appVersion,
                    "data" to dataJson
                )
                val result = ApiClient.newInstance(context = appContext)
                    .statisticsEventList(headers, fieldMap)
                    .a()
                if (result.d()) {
                    val eventResult = result.a() as EventResult?
                    if (eventResult != null) {
                        if (eventResult.head.code == 200) {
                            // Deletes the lists of every name read at the start, including names
                            // left out of the payload.
                            eventMap.filter { true }.forEach {
                                database.statisticsDao().deleteEvents(it.value)
                            }
                            Result.success()
                        } else {
                            Result.failure()
                        }
                    } else {
                        Result.failure()
                    }
                } else {
                    Result.failure()
                }
            } catch (e: Exception) {
                // Network or parsing errors end as failure, so WorkManager does not retry this run
                // and the events stay in the database.
                e.printStackTrace()
                Result.failure()
            }
        } else {
            var eventName = ""
            var list = listOf<Event>()
            // With exactly one map entry, this loop runs once and captures that entry's name and
            // events.
            eventMap.forEach { (name, allSingalEvents) ->
                list = allSingalEvents
                eventName = name
            }
            if (list.isEmpty()) {
                return Result.success()
            }
            try {
                // The first event's own userId is sent when set; otherwise the stored user's id is
                // sent.
                val userId = if (TextUtils.isEmpty(list[0].userId)) user.id else list[0].userId
                // "val" carries the count as text, e.g. two queued events give "2".
                val fieldMap = hashMapOf(
                    "uu" to userId,
                    "evn" to eventName,
                    "ii" to appName,
                    "app_ver" to appVersion,
                    "val" to list.size.toString()
                )
                val result = ApiClient.newInstance(context = appContext)
                    .statisticsEvent(headers, fieldMap)
                    .a()
                if (result.d()) {
                    val eventResult = result.a() as EventResult?
                    if (eventResult != null) {
                        if (eventResult.head.code == 200) {
                            database.statisticsDao().deleteEvents(list)
                            return Result.success()
                        } else {
                            return Result.failure()
                        }
                    } else {
                        return Result.failure()
                    }
                } else {
                    return Result.failure()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return Result.failure()
            }
        }
    }
}
