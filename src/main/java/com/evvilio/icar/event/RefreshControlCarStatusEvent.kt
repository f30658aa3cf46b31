/*
 * No fields or members; instances are told apart only by their type.
 */
package com.evvilio.icar.event

class RefreshControlCarStatusEvent
