package com.soltetec.qianliexianform.utils.tool

import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.soltetec.qianliexianform.http.ServerException
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Reads the server's envelope {code, msg, data, message:{messageval, messagestr}}: code 200 is
 * success, any other code fails with a ServerException carrying msg (readable text).
 */
object RxUtils {
    private fun success(raw: String): JSONObject {
        val json = JSON.parseObject(raw)
        val code = json.getIntValue("code")
        if (code != 200) throw ServerException(code, json.getString("msg") ?: json.getJSONObject("message")?.getString("messagestr"))
        return json
    }

    /** data as T; an empty data (null) gives T parsed from {}. */
    fun <T> rxTranslate2Bean(clazz: Class<T>) = ObservableTransformer<String, T> { up ->
        up.map { JSON.parseObject(success(it).getString("data") ?: "{}", clazz) }
    }

    /** data, a JSON array, as a list of T; an empty data (null) gives an empty list. */
    fun <T> rxTranslate2List(clazz: Class<T>) = ObservableTransformer<String, ArrayList<T>> { up ->
        up.map { ArrayList(JSON.parseArray(success(it).getString("data") ?: "[]", clazz)) }
    }

    /** The message key (msg, the same as message.messageval) of a successful answer. */
    fun rxTranslateMsg() = ObservableTransformer<String, String> { up -> up.map { success(it).getString("msg") ?: "" } }

    fun <T> rxSchedulerHelper() = ObservableTransformer<T, T> { up ->
        up.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /** Disposes at the owner's matching lifecycle end; a null owner never disposes. */
    fun <T> bindLifecycleOwner(owner: LifecycleOwner?): AutoDisposeConverter<T> =
        AutoDispose.autoDisposable(if (owner == null) ScopeProvider.UNBOUND else AndroidLifecycleScopeProvider.from(owner))
}
