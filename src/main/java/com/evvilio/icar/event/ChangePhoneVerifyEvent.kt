/*
 * Class with no fields; equality falls back to object identity from Any.
 */
package com.evvilio.icar.event

class ChangePhoneVerifyEvent
