/*
 * Empty class with no fields; instances differ only by identity, not by value.
 */
package com.evvilio.icar.event

class BindChangeEvent
