/*
 * Starts an SDK core that ships as an asset and forwards calls to it. init settles the partner
 * code, copies the asset into the private "fm_core" folder, loads it through
 * AgentEnvironment.loadCore and initialises it, and only then publishes it in core. onEvent reads
 * that field and answers null until an init has succeeded. When loading fails, the errors
 * CollectorError gathered go into the FMException message.
 */
package cn.zenbedex.android.shell.db;

import android.content.Context;
import android.text.TextUtils;

import cn.zenbedex.android.shell.db.common.AgentEnvironment;
import cn.zenbedex.android.shell.db.common.CollectorError;
import cn.zenbedex.android.shell.db.exception.FMException;
import cn.zenbedex.android.shell.db.inter.FMInter;
import cn.zenbedex.android.shell.db.settings.Constants;
import cn.zenbedex.android.shell.db.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SDK's entry point: loads the core shipped in assets and hands out its black box.
 */
public final class FMAgent {

    /**
     * Written only as the last step of a successful init. It is volatile so that onEvent on
     * another thread sees the initialised core.
     */
    private static volatile FMInter core;

    /**
     * An empty partner code falls back to the manifest's PARTNER_CODE_DB. The core asset is copied
     * into a private folder on every call, since loadCore deletes it once loaded.
     */
    public static synchronized void init(Context context, String partnerCode) throws FMException {
        if (TextUtils.isEmpty(partnerCode)) {
            partnerCode = AgentEnvironment.getPartnerCode(context);
        }
        if (TextUtils.isEmpty(partnerCode)) {
            throw new FMException("No partner code");
        }
        // getDir creates the folder when it is missing, so the copy below always has a place to
        // write.
        String dirPath = context.getDir("fm_core", Context.MODE_PRIVATE).getAbsolutePath();
        try {
            String name = new String(Constants.CLASSES_DEX, "utf-8");
            // A failed copy is only logged and not thrown. Whether a core can still be loaded is
            // left to loadCore, and a null result from it raises the exception below.
            copyAsset(context, name, new File(dirPath, name));
        } catch (IOException e) {
            LogUtil.e("Copy core: " + CollectorError.catchErr(e), e);
        }
        FMInter loaded = AgentEnvironment.loadCore(context, dirPath);
        if (loaded == null) {
            throw new FMException("Load core failed: " + CollectorError.getErrors());
        }
        // The core is initialised before it is stored, so onEvent never reaches an uninitialised
        // core. If init throws, core keeps its earlier value.
        loaded.init(context, partnerCode);
        core = loaded;
    }

    /** The core's black box, or null before a successful init. */
    public static String onEvent(Context context) {
        // The volatile field is read once, so the null check and the call use the same object.
        FMInter current = core;
        return current == null ? null : current.onEvent(context);
    }

    /**
     * FileOutputStream replaces any earlier file of that name. Both streams close through
     * try-with-resources, also when a read or write fails.
     */
    private static void copyAsset(Context context, String name, File target) throws IOException {
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(target)) {
            // Copies 8 KB at a time until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private FMAgent() {
    }
}
