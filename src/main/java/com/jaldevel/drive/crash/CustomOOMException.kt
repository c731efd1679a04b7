package com.jaldevel.drive.crash

/** Names the OutOfMemoryError crashes in the crash service's "exceptionType" key. */
class CustomOOMException : RuntimeException()
