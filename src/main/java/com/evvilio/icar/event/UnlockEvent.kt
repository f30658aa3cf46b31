/*
 * Stateless class; equality and hashing come from Any, based on identity.
 */
package com.evvilio.icar.event

class UnlockEvent
