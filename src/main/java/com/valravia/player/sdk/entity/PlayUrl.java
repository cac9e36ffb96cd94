/*
 * VideoPlayer treats a null or empty main_url as a missing definition.
 */
package com.valravia.player.sdk.entity;

public class PlayUrl {
    public String main_url;
}
