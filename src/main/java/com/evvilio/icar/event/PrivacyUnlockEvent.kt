/*
 * Empty class; carries nothing beyond its type, with identity-based equality.
 */
package com.evvilio.icar.event

class PrivacyUnlockEvent
