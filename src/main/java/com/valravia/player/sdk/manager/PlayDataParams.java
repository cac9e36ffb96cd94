/*
 * Bundles the host's identity values in final fields fixed by the constructor; no defaults or
 * checks apply, so null arguments stay null.
 */
package com.valravia.player.sdk.manager;

import android.content.Context;

/**
 * The host's identity for the player SDK, given to VideoPlayer.init.
 */
public class PlayDataParams {
    /**
     * Held as given; the constructor does not swap it for the application context.
     */
    public final Context context;
    public final String token;
    public final String ver;
    public final String channel;
    public final String cid;
    public final String uuid;
    public final String apiHost;

    public PlayDataParams(Context context, String token, String ver, String channel, String cid,
                          String uuid, String apiHost) {
        this.context = context;
        this.token = token;
        this.ver = ver;
        this.channel = channel;
        this.cid = cid;
        this.uuid = uuid;
        this.apiHost = apiHost;
    }
}
