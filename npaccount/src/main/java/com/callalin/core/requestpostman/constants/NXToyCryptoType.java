/*
 * The two cipher modes that NXCrypto.encrypt and decrypt switch on.
 */
package com.callalin.core.requestpostman.constants;

/**
 * How a Bolt body, its npparams header and its answer are enciphered. NONE passes bytes through;
 * AES is keyed by an npsn.
 */
public enum NXToyCryptoType {
    NONE,
    AES
}
