/*
 * Stateless class; any two instances are interchangeable except under identity checks.
 */
package com.evvilio.icar.event

class RefreshPersonalInformation
