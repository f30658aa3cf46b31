/*
 * Empty class keeping the default identity-based equals and hashCode from Any.
 */
package com.evvilio.icar.event

class RefreshCurrentLocation
