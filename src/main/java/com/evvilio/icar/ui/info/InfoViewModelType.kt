/*
 * Captures the InfoViewModel generic type as a Kodein TypeReference so it can be used for
 * type-based lookups.
 */
package com.evvilio.icar.ui.info

import com.evvilio.icar.ui.home.InfoViewModel

import org.kodein.di.TypeReference

class InfoViewModelType : TypeReference<InfoViewModel>()
