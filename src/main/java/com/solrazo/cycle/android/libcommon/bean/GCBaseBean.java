package com.solrazo.cycle.android.libcommon.bean;

import java.io.Serializable;

/**
 * Base of every reply bean. Serializable, so beans can travel in intents.
 */
public class GCBaseBean implements Serializable {
}
