/*
 * An open base class for push-order handlers; its log-report hook does nothing until a subclass
 * overrides it.
 */
package com.jaldevel.drive

import org.json.JSONObject

/** Handles the orders of the server's push channel; an order kind a handler does not know is ignored. */
open class OrderHandler {
    open fun reportLogOrder(orderData: JSONObject) {}
}
