package cn.zenbedex.android.shell.db;

import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.zenbedex.android.shell.db.exception.FMException;
import cn.zenbedex.android.shell.db.utils.LogUtil;

public class FMJsExport {

    Context mContext;

    public FMJsExport(Context context) {
        this.mContext = context;
    }

    @JavascriptInterface
    public void init(String partnerCode) {
        try {
            FMAgent.init(mContext, partnerCode);
            LogUtil.info("JavaScript invoke init success");
        } catch (FMException e) {
            LogUtil.err("JavaScript invoke init failed");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String onEvent() {
        String blackBox = FMAgent.onEvent(mContext);
        LogUtil.info("JavaScript invoke onEvent success");
        return blackBox;
    }
}
