package cn.zenbedex.android.shell.db.core;

import android.content.Context;
import android.util.Base64;

import cn.zenbedex.android.shell.db.common.AgentEnvironment;
import cn.zenbedex.android.shell.db.common.CollectorError;
import cn.zenbedex.android.shell.db.inter.FMInter;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's separately shipped core (not available): the black box is the device
 * facts AgentEnvironment reads plus the recorded errors, as Base64 of a JSON object.
 */
public class FMCore implements FMInter {

    private String partnerCode;

    @Override
    public void init(Context context, String partnerCode) {
        this.partnerCode = partnerCode;
    }

    @Override
    public String onEvent(Context context) {
        JSONObject box = new JSONObject();
        try {
            box.put("partner_code", partnerCode);
            box.put("pkg_version", AgentEnvironment.getPackageVersion(context));
            box.put("signature_md5", AgentEnvironment.getSignatureMd5(context));
            box.put("process_name", AgentEnvironment.getProcessName(context));
            box.put("errors", CollectorError.getErrors());
        } catch (JSONException e) {
            // keys are never null
        }
        return Base64.encodeToString(box.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
