/*
 * Wraps Android logging behind one global switch, so every method returns without output unless
 * enabled is true, and it starts false until setEnabled is called. The one-argument overloads log
 * under the fixed tag through android.util.Log. The two-argument overloads take the caller's tag,
 * and some of them hand the message to the Orhanobut Logger instead. The @JvmStatic and @JvmField
 * annotations let Java callers write LogUtil.info(...) and LogUtil.enabled without going through
 * Companion.
 */
package com.belvalin.android.module.utils

import android.util.Log
import com.orhanobut.logger.Logger

class LogUtil {

    companion object {
        /**
         * Used only by the overloads that take no tag argument; each two-argument overload uses
         * its parameter instead, which shadows this name.
         */
        private const val tag = "HEALTH_CITY"

        @JvmField
        var enabled: Boolean = false

        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            // this.enabled names the companion property, so the parameter of the same name is
            // copied into it rather than assigned to itself.
            this.enabled = enabled
        }

        @JvmStatic
        fun error(msg: String) {
            if (enabled) {
                Log.e(tag, msg)
            }
        }

        @JvmStatic
        fun info(msg: String) {
            if (enabled) {
                Log.i(tag, msg)
            }
        }

        @JvmStatic
        fun verbose(msg: String) {
            if (enabled) {
                Log.v(tag, msg)
            }
        }

        @JvmStatic
        fun warn(msg: String) {
            if (enabled) {
                Log.w(tag, msg)
            }
        }

        @JvmStatic
        fun json(tag: String, msg: String) {
            if (enabled) {
                // The json, xml, wtf, debug2, error2, logDebug, logInfo and debugCollection
                // methods go through Logger.t(tag) rather than android.util.Log.
                Logger.t(tag).json(msg)
            }
        }

        @JvmStatic
        fun xml(tag: String, msg: String) {
            if (enabled) {
                // Logger's xml formats the string as XML before printing it under the given tag.
                Logger.t(tag).xml(msg)
            }
        }

        @JvmStatic
        fun verbose(tag: String, msg: String) {
            if (enabled) {
                Log.v(tag, msg)
            }
        }

        @JvmStatic
        fun wtf(tag: String, msg: String) {
            if (enabled) {
                // The empty spread array fills Logger's vararg format-arguments parameter.
                Logger.t(tag).wtf(msg, *arrayOf<Any>())
            }
        }

        @JvmStatic
        fun warn(tag: String, msg: String) {
            if (enabled) {
                Log.w(tag, msg)
            }
        }

        @JvmStatic
        fun debug2(tag: String, msg: String) {
            if (enabled) {
                Logger.t(tag).d(msg)
            }
        }

        @JvmStatic
        fun error2(tag: String, msg: String) {
            if (enabled) {
                Logger.t(tag).e(msg)
            }
        }

        @JvmStatic
        fun debug(msg: String) {
            if (enabled) {
                Log.d(tag, msg)
            }
        }

        @JvmStatic
        fun logDebug(tag: String, msg: String) {
            if (enabled) {
                Logger.t(tag).d(msg, *arrayOf<Any>())
            }
        }

        @JvmStatic
        fun error(tag: String, msg: String) {
            if (enabled) {
                Log.e(tag, msg)
            }
        }

        @JvmStatic
        fun logInfo(tag: String, msg: String) {
            if (enabled) {
                Logger.t(tag).i(msg, *arrayOf<Any>())
            }
        }

        @JvmStatic
        fun info(tag: String, msg: String) {
            if (enabled) {
                Log.i(tag, msg)
            }
        }

        @JvmStatic
        fun debug(tag: String, msg: String) {
            if (enabled) {
                Log.d(tag, msg)
            }
        }

        /**
         * Logger.d accepts any object, so the collection is passed whole and Logger renders it,
         * with no string joining here.
         */
        @JvmStatic
        fun debugCollection(tag: String, collection: Collection<*>) {
            if (enabled) {
                Logger.t(tag).d(collection)
            }
        }
    }

}
