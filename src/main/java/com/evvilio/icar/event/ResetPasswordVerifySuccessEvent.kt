/*
 * Field-less class; its default toString shows only class name and hash.
 */
package com.evvilio.icar.event

class ResetPasswordVerifySuccessEvent
