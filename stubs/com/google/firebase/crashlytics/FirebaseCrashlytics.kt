// Stand-in for Firebase Crashlytics (a crash-reporting service): keeps the log lines and custom
// keys it is given in memory instead of sending them.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    val logs: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val customKeys: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    fun log(message: String) {
        logs.add(message)
    }

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        /**
         * No FirebaseApp is needed here, unlike Crashlytics, whose getInstance throws until one is
         * initialized.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}
