// Stand-in for the safe-mode library's scenes: the scene a crash is reported in.
package com.mars.android.gaea.safemode

enum class SafeScene { APP_START }
