/*
 * Stand-in for the sign-in plugins' common type (sign-in services can't be had here). The library
 * only registers plugins under this type and hands them back by login type.
 */
package kr.co.callalin.android.sns;

public class NPAuthPlugin {
}
