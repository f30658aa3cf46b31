package com.evrivik.baselibrary.baselib.http

/**
 * Posted on EventBus when a reply has the token error status; the type alone is the signal.
 */
class TokenErrorEvent
