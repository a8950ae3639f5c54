/*
 * The contract the loaded core fulfils: FMAgent calls init once after loading it, then onEvent.
 */
package cn.zenbedex.android.shell.db.inter;

import android.content.Context;

/**
 * The SDK's core, loaded by AgentEnvironment.loadCore.
 */
public interface FMInter {

    void init(Context context, String partnerCode);

    /** The black box: the device facts and recorded errors as one opaque string. */
    String onEvent(Context context);
}
