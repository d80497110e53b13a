/*
 * Builds its lookup tables from the stored config when constructed and rebuilds them whenever
 * updateConfig gets different text that parses. Parsing fills temporary maps first and swaps them
 * in only after every entry succeeds, so a bad config leaves the previous mapping in place. After
 * each successful swap, the debug-log flag is recomputed from the level that "logs.debug" now
 * resolves to.
 */
package com.pridatro.scribe.internal.qos;

import android.util.Log;

import com.pridatro.scribe.internal.LogUtil;
import com.pridatro.scribe.internal.StringUtils;
import com.pridatro.scribe.internal.storage.SDKStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Maps event names to QoS levels from the "qos" object of the stored config: exact names first,
 * then "*" prefixes (the longest first), then built-in defaults.
 */
public class QosManagerImpl implements QosManager {

    /**
     * Exact event names mapped to their level.
     */
    private final Map<String, QoS> qosMapper = new HashMap<>();
    // Reverse order puts a longer prefix before any shorter prefix of it, so the lone "*" comes last.
    private final Map<String, QoS> qosPrefixMap = new TreeMap<>(Collections.reverseOrder());
    /**
     * False until a config parses, then set from the level that "logs.debug" resolves to.
     */
    private boolean debugLogEnable = false;
    private final SDKStorage sdkStorage;

    public QosManagerImpl(SDKStorage sdkStorage)
    {
        this.sdkStorage = sdkStorage;
        parseAndBuildQoSMapper(sdkStorage.getConfig());
    }

    @Override
    public boolean isDebugLogEnable()
    {
        return debugLogEnable;
    }

    /**
     * eventName must not be null: it reaches startsWith or the switch in getDefaultQoS, and both
     * throw on null.
     */
    @Override
    public QoS getQoSForEvent(String eventName)
    {
        // if event belongs to qosMapper return
        if (qosMapper.containsKey(eventName))
        {
            return qosMapper.get(eventName);
        }

        // if eventName starts with any prefix return qos for that prefix
        for (String key : qosPrefixMap.keySet())
        {
            // Given prefixes "pay" and "pay.card", the name "pay.card.ok" meets "pay.card" first
            // and takes its level; a bare "*" key leaves the empty prefix, which matches every
            // name, so the defaults below are then never reached.
            if (eventName.startsWith(key))
            {
                return qosPrefixMap.get(key);
            }
        }

        return getDefaultQoS(eventName);
    }

    /**
     * Fallback levels used when the config names neither the event nor a matching prefix; any name
     * not listed here gets Medium.
     */
    private QoS getDefaultQoS(String eventName)
    {
        switch (eventName) {
            case "logs.error":
                return QoS.High;
            case "logs.critical":
                return QoS.Critical;
            case "logs.warn":
                return QoS.Low;
            case "logs.debug":
            case "logs.info":
                return QoS.Ignore;
        }
        return QoS.Medium;
    }

    @Override
    public void updateConfig(String newConfig)
    {
        // An unchanged config is not reparsed, and a config that fails to parse is neither applied
        // nor stored; newConfig must be non-null for equals to run.
        if (!newConfig.equals(sdkStorage.getConfig()) && parseAndBuildQoSMapper(newConfig))
        {
            sdkStorage.setConfig(newConfig);
            Log.d("Scribe", "New QoS config parsed and saved: " + newConfig);
        }
    }

    private Boolean parseAndBuildQoSMapper(String config) {
        if (StringUtils.isEmpty(config))
        {
            return false;
        }
        try
        {
            Map<String, QoS> tempQoSMap = new HashMap<>();
            Map<String, QoS> tempQoSPrefixMap = new HashMap<>();
            JSONObject jsonObject = new JSONObject(config);
            jsonObject = jsonObject.getJSONObject("qos");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                int qosValue = jsonObject.getInt(key);
                // Levels are stored as enum ordinals; a number outside the enum's range throws,
                // which aborts the whole parse.
                QoS qos = QoS.values()[qosValue];
                if (key.endsWith("*"))
                {
                    // replace removes every asterisk, not only the last one: "a*b*" becomes the
                    // prefix "ab".
                    tempQoSPrefixMap.put(key.replace("*", ""), qos);
                }
                else
                {
                    tempQoSMap.put(key, qos);
                }
            }
            qosMapper.clear();
            qosMapper.putAll(tempQoSMap);

            qosPrefixMap.clear();
            // Copying into the TreeMap re-sorts the prefixes into reverse order.
            qosPrefixMap.putAll(tempQoSPrefixMap);

            // Read through getQoSForEvent after the swap, so it reflects the new tables; with no
            // entry covering "logs.debug", the default Ignore level is the one compared.
            debugLogEnable = getQoSForEvent("logs.debug").getIntValue() >= QoS.Low.getIntValue();
            return true;
        }
        catch (Exception exception)
        {
            // A missing "qos" object, non-numeric values and bad ordinals all end here, with the
            // old tables untouched.
            LogUtil.e("Exception parsing json" + exception.toString());
            return false;
        }
    }
}
