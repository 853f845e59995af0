/*
 * The single build channel yunnan, whose name can be compared with ChannelUtils.getChannel.
 */
package com.belvalin.android.module.config.constants;

/**
 * Build channels; the names are the values of the manifest meta-data "SD".
 */
public enum ChannelEnum {
    yunnan
}
