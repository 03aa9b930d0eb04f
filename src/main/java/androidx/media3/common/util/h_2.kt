/*
 * Each branch casts target and payload to the types it needs, so pairing a kind with the wrong
 * objects throws ClassCastException when run. Kind 0 walks a set of holders, kind 1 delivers a
 * result under a key found by index, and kind 2 wraps a SendIntentException in an Intent passed on
 * with index and 0. Kind 3 and every other value each forward index and payload in a single call.
 */
package androidx.media3.common.util

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle

import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet

// 按 kind 分派到不同任务的 Runnable
class h_2(
    @JvmField val target: Any,
    @JvmField val index: Int,
    @JvmField val payload: Any,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as CopyOnWriteArraySet<k_2>).forEach { holder: k_2 ->
                    if (!holder.d) {
                        // Holders whose d is true were skipped above; for the rest, an index of -1
                        // skips only the call on b, and the holder is still marked c and passed to
                        // payload.
                        if (index != -1) {
                            holder.b.b(index)
                        }
                        holder.c = true
                        (payload as i_2).a(holder.a)
                    }
                }
            }
            1 -> {
                val result = (payload as h.a_2).a
                val registry: g.h_2 = target as e.j
                val key: String? = registry.a[index]
                if (key != null) {
                    val entry: g.e_2? = registry.e[key] as g.e_2?
                    if (entry != null && entry.a != null) {
                        val callback = entry.a
                        // The callback runs only if the key was still in d, so a second delivery
                        // for the same key does nothing.
                        if (registry.d.remove(key)) {
                            callback.a(result)
                        }
                    } else {
                        // With no entry or no callback, the result is kept in f under the key
                        // instead of being lost.
                        registry.g.remove(key)
                        registry.f[key] = result
                    }
                }
            }
            2 -> {
                val intent: Intent =
                    Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra(
                        "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                        payload as IntentSender.SendIntentException,
                    )
                (target as e.j).a(index, 0, intent)
            }
            3 -> (target as k1.a_2).b.h(index, payload as Serializable)
            else -> (target as s.s_2).onGreatestScrollPercentageIncreased(index, payload as Bundle)
        }
    }
}
