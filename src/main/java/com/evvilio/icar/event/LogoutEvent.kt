/*
 * Class without fields; two separate instances are never equal to each other.
 */
package com.evvilio.icar.event

class LogoutEvent
