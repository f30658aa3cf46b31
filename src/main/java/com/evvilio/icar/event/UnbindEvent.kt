/*
 * Empty class; no constructor parameters, so no data travels with it.
 */
package com.evvilio.icar.event

class UnbindEvent
