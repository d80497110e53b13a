/*
 * Card content with a subject, description, image, call-to-action label and link; every field is
 * nullable.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCFeedCardActivityBean(
        val subject: String?,
        val des: String?,
        val imgUrl: String?,
        val cta: String?,
        val ctaLink: String?)
    : GCBaseBean()
