/*
 * Stateless class; only its type carries meaning, and equality is by identity.
 */
package com.evvilio.icar.event

class LoginEvent
