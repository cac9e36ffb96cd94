package com.common.lib.model;

/**
 * Marker for models parsed from the server's JSON.
 */
public interface BaseModel {
}
