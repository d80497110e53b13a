/*
 * Holds the GrabSdkApi proxy that APIModule passes in; adds no methods.
 */
package com.pridatro.partner.sdk.api

import javax.inject.Inject

class GrabAuthRepositoryImpl @Inject constructor(private val grabSdkApi: GrabSdkApi) : GrabAuthRepository
