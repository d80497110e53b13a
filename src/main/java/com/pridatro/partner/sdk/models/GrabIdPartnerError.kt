/*
 * Carries the throwable behind a failure, such as login's ActivityNotFoundException.
 */
package com.pridatro.partner.sdk.models

class GrabIdPartnerError(val cause: Throwable)
