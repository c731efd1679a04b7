// Stand-in for the core library's DevelopException: re-raises a swallowed crash in dev builds.
package com.mars.united.core.debug

class DevelopException(cause: Throwable) : RuntimeException(cause) {
    fun raise(): Nothing = throw this
}
