/*
 * Enumerates the operating-system platforms the check code distinguishes, with an UNKNOWN
 * fallback.
 */
package com.quaralia.check.common;

/**
 * 平台枚举
 *
 */
public enum PlatformEnum {

    WINDOWS,

    LINUX,

    MACOSX,

    UNKNOWN

}
