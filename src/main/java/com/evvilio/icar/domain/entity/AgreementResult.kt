/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package com.evvilio.icar.domain.entity

class AgreementResult {
}
