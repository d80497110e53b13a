/*
 * Declares no members; APIModule binds it to GrabAuthRepositoryImpl as a singleton.
 */
package com.pridatro.partner.sdk.api

interface GrabAuthRepository
