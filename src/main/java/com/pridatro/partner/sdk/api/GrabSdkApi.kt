package com.pridatro.partner.sdk.api

/** Retrofit interface of the sign-in service; no job of the SDK calls an endpoint yet. */
interface GrabSdkApi
