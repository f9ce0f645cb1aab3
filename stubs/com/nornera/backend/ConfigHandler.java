// Part of the replacement for the NorneRa backend (see NorneRaServer): the SDK-config endpoint. POST config with a
// protobuf RequestInfo; an identifier that is no registered app is refused (403). The answer, a protobuf
// SdkConfigMessage, merges in order every entry of sdk_config.json whose "platform" and "min_sdk_code" (each
// optional) fit the request; an entry's "config" names the message's fields as in remote_config.proto.
package com.nornera.backend;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.nornera.android.private_.RemoteConfig;
import com.nornera.android.private_.RequestProto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

public class ConfigHandler extends Endpoint {

    public static final File DATA_FILE = new File(NorneRaServer.DATA_DIR, "sdk_config.json");

    @Override
    public String getPath() {
        return "config";
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        RequestProto.RequestInfo info = RequestProto.RequestInfo.parseFrom(request.body);
        if (!server.isRegistered(info.getIdentifier())) {
            return Reply.error(403, "Unknown app id: " + info.getIdentifier());
        }
        JSONArray entries = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), "UTF-8"))
                .getJSONArray("configs");
        RemoteConfig.SdkConfigMessage.Builder config = RemoteConfig.SdkConfigMessage.newBuilder();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.optString("platform", info.getPlatform().name()).equals(info.getPlatform().name())
                    && entry.optInt("min_sdk_code", 0) <= info.getSdkCode()) {
                merge(config, entry.getJSONObject("config"));
            }
        }
        return Reply.ok("application/x-protobuf", config.build().toByteArray());
    }

    /** Sets the builder's fields named in the JSON; nested objects merge into the nested messages. */
    private static void merge(Message.Builder builder, JSONObject json) throws JSONException {
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            FieldDescriptor field = builder.getDescriptorForType().findFieldByName(name);
            if (field == null) {
                throw new JSONException("No field " + name + " in " + builder.getDescriptorForType().getName());
            }
            switch (field.getJavaType()) {
                case MESSAGE:
                    merge(builder.getFieldBuilder(field), json.getJSONObject(name));
                    break;
                case LONG:
                    builder.setField(field, json.getLong(name));
                    break;
                case INT:
                    builder.setField(field, json.getInt(name));
                    break;
                case BOOLEAN:
                    builder.setField(field, json.getBoolean(name));
                    break;
                default:
                    builder.setField(field, json.get(name));
            }
        }
    }
}
