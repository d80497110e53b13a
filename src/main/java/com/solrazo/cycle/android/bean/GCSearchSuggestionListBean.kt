/*
 * The results list is nullable, so callers must handle null as well as empty.
 */
package com.solrazo.cycle.android.bean

import com.solrazo.cycle.android.libcommon.bean.GCBaseBean

data class GCSearchSuggestionListBean(val results: ArrayList<GCSearchSuggestionBean>?): GCBaseBean()
